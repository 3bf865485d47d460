/*
 * Exercises the tag template helpers: replaceData fills <#=name#> tags from a Hashtable and leaves
 * unknown tags empty, replaceLoop repeats a loop body once per entry of a nested table, and
 * getBoiledData with compareTags checks that a translation keeps every tag of the default text.
 */
package com.ixtador.mfl;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class MflTest {

	@Test
	public void tagsAreFilledAndLoopsRepeated() {
		Hashtable data = new Hashtable();
		data.put("name", "Ann");
		Hashtable other = new Hashtable();
		other.put("node", "n1");
		data.put("otherinfo", other);
		assertEquals("Dear Ann, ", Mfl.replaceData("Dear <#=name#>, <#=missing#>", data));
		// Inside the loop, key and value come from the nested entry, while name still resolves
		// from the outer table.
		assertEquals("Ann: [node=n1 Ann]", Mfl.replaceLoop("<#=name#>: <#loop=otherinfo#>[<#=key#>=<#=value#> <#=name#>]<#/loop#>", data));
		assertEquals("Ann: ", Mfl.replaceLoop("<#=name#>: <#loop=nothing#>x<#/loop#>", data));
	}

	@Test
	public void aTranslationMustKeepTheDefaultTags() {
		String boiled = Mfl.getBoiledData("Hi <#=name#>, see <#=url#>.");
		assertEquals("<#=name#><#=url#>", boiled);
		assertEquals("true", Mfl.compareTags(boiled, Mfl.getBoiledData("Salut <#=url#> <#=name#>")).get("mfltagspresent"));
		Hashtable result = Mfl.compareTags(boiled, Mfl.getBoiledData("Salut <#=name#>"));
		assertEquals("false", result.get("mfltagspresent"));
		assertEquals(new Vector(Arrays.asList("=url")), result.get("error"));
	}
}

/*
 * Round-trips nested Hashtables and Vectors through InteropConverter's XML form, including an
 * empty string and characters that XML must escape. It also checks that XML written for a Vector
 * is refused when read back as a Hashtable.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.error.ConversionException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class InteropConverterTest {

	@Test
	public void nestedTablesAndVectorsRoundTrip() throws Exception {
		Hashtable inner = new Hashtable();
		inner.put("k", "v");
		Vector list = new Vector(Arrays.asList("a", "", inner));
		Hashtable h = new Hashtable();
		// The ampersand, angle brackets and accented letter must survive escaping.
		h.put("name", "Zoë & <co>");
		h.put("list", list);
		h.put("inner", inner);
		assertEquals(h, InteropConverter.getHashtableFromXML(InteropConverter.getXMLFromHashtable(h)));
		assertEquals(list, InteropConverter.getVectorFromXML(InteropConverter.getXMLFromVector(list)));
	}

	@Test(expected = ConversionException.class)
	public void aVectorIsNotReadAsAHashtable() throws Exception {
		InteropConverter.getHashtableFromXML(InteropConverter.getXMLFromVector(new Vector(Arrays.asList("a"))));
	}
}

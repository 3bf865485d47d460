/*
 * Checks the owner rules of Call: setValue sets DBOWNER only once, setDbOwner replaces it only
 * when the first argument is the current owner, and clones keep the first owner after removal or
 * take a given one.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.error.IxtaDorException;

import org.junit.Test;

public class CallTest {

	@Test
	public void theOwnerIsSetOnceAndReplacedOnlyByTheFirstOwner() throws Exception {
		Call call = new Call();
		call.setValue(Call.DBOWNER, "first");
		try {
			call.setValue(Call.DBOWNER, "second");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("dbOwner already set", e.getMessage());
		}
		call.setDbOwner("other", "x");
		assertEquals("first", call.getString(Call.DBOWNER));
		call.setDbOwner("first", "second");
		assertEquals("second", call.getString(Call.DBOWNER));
		call.removeValue(Call.DBOWNER);
		assertEquals("first", call.getClonedObj().getString(Call.DBOWNER));
		assertEquals("task", call.getClonedObj("task").getString(Call.DBOWNER));
		assertEquals(-9999, call.getInt("missing"));
	}
}

/*
 * Checks PoolManager using a pool named after StringBuilder. While an object is handed out it is
 * listed in getCallingMethods with the method name given. A returned object is handed out again,
 * and refreshPool makes the pool hand out a different one. An unknown class name or a null pool
 * name raises SystemException; the first carries PoolManager as its class name.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.error.SystemException;

import java.util.Hashtable;

import org.junit.Test;

public class PoolManagerTest {

	@Test
	public void anObjectIsListedWhileOutAndHandedOutAgainOnceReturned() throws Exception {
		String pool = StringBuilder.class.getName();
		Object first = PoolManager.getConnection(pool, "Caller", "use");
		assertEquals("use", ((Hashtable) PoolManager.getCallingMethods(pool).get(first)).get("methodname"));
		// The first object is still out, so a different one is handed out. That second object is
		// never returned.
		assertNotSame(first, PoolManager.getConnection(pool, "Caller", "second"));
		PoolManager.closeConnection(pool, first);
		assertFalse(PoolManager.getCallingMethods(pool).containsKey(first));
		assertSame(first, PoolManager.getConnection(pool, "Caller", "again"));
		PoolManager.closeConnection(pool, first);
		PoolManager.refreshPool(pool);
		// After refreshPool, the object returned earlier is no longer handed out.
		assertNotSame(first, PoolManager.getConnection(pool, "Caller", "fresh"));
	}

	@Test
	public void aPoolThatCannotBeMadeIsReportedByPoolManager() throws Exception {
		try {
			PoolManager.getConnection("no.such.Pooled", "Caller", "use");
			fail();
		} catch (SystemException e) {
			assertEquals(PoolManager.class.getName(), e.getClassName());
		}
		try {
			PoolManager.getConnection(null, "Caller", "use");
			fail();
		} catch (SystemException e) {
			assertEquals("PoolName Can't be null during getConnection", e.getMessage());
		}
	}
}

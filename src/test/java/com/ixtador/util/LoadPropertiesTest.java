/*
 * Checks LoadProperties lookups: a full name, a made-up prefix whose last part still finds the
 * settings holding DB_URL, and a missing name raising a SystemException at fatal level.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.error.SystemException;

import org.junit.Test;

public class LoadPropertiesTest {

	@Test
	public void theNameAfterTheLastDotIsTriedBeforeTheFullName() throws Exception {
		assertNotNull(LoadProperties.getProperty("com.ixtador.cron.cronRunList"));
		assertTrue(LoadProperties.getProperty("any.where.settings").containsKey("DB_URL"));
		try {
			LoadProperties.getProperty("com.ixtador.missing");
			fail();
		} catch (SystemException e) {
			assertEquals("fatal", e.getLogLevel());
		}
	}
}

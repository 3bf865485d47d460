/*
 * Checks that IxtaDorException and its subclasses survive a round trip through their message text,
 * and how getException maps other throwables.
 */
package com.ixtador.error;

import static org.junit.Assert.*;

import org.junit.Test;

public class IxtaDorExceptionTest {

	@Test
	public void theWireFormatKeepsTypeClassMessageAndLevel() {
		IxtaDorException[] sent = {
			new ValidationException("com.x.Biz", "bad input", "warn"),
			new SqlException("com.x.Dao", "a # b ~ c", "error"),
			new IxtaDorException("com.x.Biz", "plain", "info")};
		for (IxtaDorException e : sent) {
			String text = e.getMessage();
			// constructMessage rewrites getMessage into the wire form, and instantiateException
			// parses it back to the same subclass, class name, text and level, even when the text
			// holds # and ~.
			e.constructMessage();
			IxtaDorException back = IxtaDorException.instantiateException(e.getMessage());
			assertSame(e.getClass(), back.getClass());
			assertEquals(e.getClassName(), back.getClassName());
			assertEquals(text, back.getMessage());
			assertEquals(e.getLogLevel(), back.getLogLevel());
		}
		// Text not in the wire form comes back as a plain message.
		assertEquals("just text", IxtaDorException.instantiateException("just text").getMessage());
	}

	@Test
	public void getExceptionUnwrapsAndWraps() {
		assertTrue(IxtaDorException.getException(getClass(), new java.sql.SQLException("db down"), "error") instanceof SqlException);
		IxtaDorException e = IxtaDorException.getException(getClass(),
				new java.lang.reflect.InvocationTargetException(new ServiceException("c", "inner", "warn")), "error");
		assertEquals("inner", e.getMessage());
		assertEquals("NullPointerException", IxtaDorException.getException(getClass(), null, "error").getMessage());
	}
}

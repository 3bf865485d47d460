/*
 * Checks that Logger sets levels for all known categories and for named ones, and that it writes
 * an exception without a message together with its stack trace. It also checks that LBThreadLocal
 * gives a thread started from this one an ID prefixed with this thread's ID.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.error.InvalidArgumentException;

import java.io.StringWriter;
import java.util.Hashtable;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.Test;

public class LoggerTest {

	@Test
	public void levelsAreSetForEveryCategoryOrForTheNamedOnes() throws Exception {
		// Creating the logger makes sure this class's category is among those listed below.
		new Logger(LoggerTest.class.getName());
		String before = Logger.getDefaultLogLevel();
		try {
			// The level for all categories is set first, then one category is overridden. The
			// finally restores the former default.
			Logger.setLogLevel("error");
			Logger.setLogLevel(new String[] {LoggerTest.class.getName()}, "debug");
			Hashtable list = Logger.listCategory();
			int categories = Integer.parseInt((String) list.get("recsindb"));
			assertTrue(categories > 1);
			for (int i = 1; i <= categories; i++) {
				Hashtable category = (Hashtable) list.get(String.valueOf(i));
				assertEquals(LoggerTest.class.getName().equals(category.get("category")) ? "debug" : "error", category.get("loglevel"));
			}
		} finally {
			Logger.setLogLevel(before);
		}
		try {
			Logger.setLogLevel("loud");
			fail();
		} catch (InvalidArgumentException e) {
			assertEquals("Invalid value for level loud", e.getMessage());
		}
	}

	@Test
	public void anExceptionWithoutAMessageIsLoggedWithItsTrace() {
		String name = LoggerTest.class.getName() + ".trace";
		Logger log = new Logger(name);
		StringWriter text = new StringWriter();
		// Sends this category's output to the StringWriter through log4j so the text can be
		// checked.
		org.apache.log4j.Logger.getLogger(name).addAppender(new WriterAppender(new SimpleLayout(), text));
		log.log("error", "lookup failed", new NullPointerException());
		assertTrue(text.toString(), text.toString().contains("lookup failed : java.lang.NullPointerException"));
		assertTrue(text.toString().contains("\tat com.ixtador.util.LoggerTest.anExceptionWithoutAMessageIsLoggedWithItsTrace"));
	}

	@Test
	public void aThreadStartedHereCarriesThisThreadsIdAndItsOwn() throws Exception {
		String parent = LBThreadLocal.get();
		String[] child = new String[1];
		Thread t = new Thread(() -> child[0] = LBThreadLocal.get());
		t.start();
		t.join();
		assertTrue(child[0].startsWith(parent + "-"));
		// The child ID adds a non-empty suffix after a dash, and the parent's own ID is unchanged.
		assertTrue(child[0].length() > parent.length() + 1);
		assertEquals(parent, LBThreadLocal.get());
	}
}

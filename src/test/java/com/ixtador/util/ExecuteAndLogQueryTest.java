/*
 * Checks that ExecuteAndLogQuery runs a semicolon-separated batch against the database and appends
 * it to the file named by QUERY_LOG_FILE_PATH, between a start marker and an end marker. It also
 * checks that a batch without a final semicolon is refused, and that nothing is kept of a batch in
 * which one statement fails.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ExecuteAndLogQueryTest {

	/**
	 * Reloads the properties after each test so that the log path changed below does not leak into
	 * other tests.
	 */
	@After
	public void reload() throws Exception {
		ApplicationProperties.initilizeProperties();
	}

	@Test
	public void statementsRunInOneTransactionAndAreLogged() throws Exception {
		Database db = TestSupport.db("logquery");
		// Clears rows left by earlier runs so that the inserts below do not fail on their key.
		db.executeUpdate("delete from execution_lock where lockname like 'logged%'");
		db.commit();
		File log = File.createTempFile("queries", ".sql");
		ApplicationProperties.reSetProperty("QUERY_LOG_FILE_PATH", log.getPath());
		String first = "insert into execution_lock (entityid, lockname) values (1, 'logged one')";
		String second = "insert into execution_lock (entityid, lockname) values (2, 'logged two')";
		new ExecuteAndLogQuery().logQuery(first + ";\n" + second + "; ");
		assertTrue(Lock.lockExists(db, "logged one"));
		assertTrue(Lock.lockExists(db, "logged two"));
		String text = new String(Files.readAllBytes(log.toPath()));
		// The parentheses are escaped because the SQL text becomes part of a regular expression.
		// The trailing space after the last semicolon does not appear in the log.
		assertTrue(text, text.matches("-- Started at .*\n" + first.replace("(", "\\(").replace(")", "\\)") + ";\n"
			+ second.replace("(", "\\(").replace(")", "\\)") + ";\n-- Ended at .*\n\n"));
		try {
			new ExecuteAndLogQuery().logQuery("delete from execution_lock where lockname like 'logged%'");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Semicolon missing at the end of query.", e.getMessage());
		}
		String third = "insert into execution_lock (entityid, lockname) values (3, 'logged three')";
		try {
			// The second statement repeats the first insert and fails on its key. The check after
			// the catch shows that the third row, inserted before it in the same batch, was rolled
			// back too.
			new ExecuteAndLogQuery().logQuery(third + ";" + first + ";");
			fail();
		} catch (IxtaDorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("duplicate key"));
		}
		assertFalse(Lock.lockExists(db, "logged three"));
		db.close();
	}
}

/*
 * Checks Database against PostgreSQL through TestSupport, using a scratch table database_test that
 * table creates once and clears of positive ids. Each test inserts its own ids and opens Databases
 * under its own owner names, so active can find that test's connection in the static
 * Database.getActiveConnections map. count reads through a separate Database, which shows whether
 * a change was committed. reload runs after each test so properties changed with reSetProperty do
 * not carry into the next test.
 */
package com.ixtador.core.database;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.QueryBuilder;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {

	@BeforeClass
	public static void table() throws Exception {
		Database db = TestSupport.db("setup");
		db.executeUpdate("create table if not exists database_test (id int, name text)");
		// Rows from earlier runs are removed; every id the tests insert is above zero.
		db.executeUpdate("delete from database_test where id > 0");
		db.commit();
		db.close();
	}

	@After
	public void reload() throws Exception {
		ApplicationProperties.initilizeProperties();
	}

	static int count(String where) throws Exception {
		// A fresh Database under the owner counter, so a change still pending on a test's own
		// Database is expected not to show here.
		Database db = TestSupport.db("counter");
		ResultSet rs = db.executeQuery("select count(*) from database_test where " + where);
		rs.next();
		int n = rs.getInt(1);
		db.close();
		return n;
	}

	/** The activeConnections entry of the connection the given owner holds, or null. */
	static Hashtable active(String owner) {
		// Compares the owner given to TestSupport.db with each entry's classname value. The first
		// match wins, and no match means that owner holds no tracked connection at present.
		for (Iterator i = Database.getActiveConnections().values().iterator(); i.hasNext();) {
			Hashtable details = (Hashtable) i.next();
			if (owner.equals(details.get("classname"))) {
				return details;
			}
		}
		return null;
	}

	@Test
	public void aCommittedRowIsSeenByAnotherDatabaseAndAClosedOneRefusesWork() throws Exception {
		Database db = TestSupport.db("writer");
		// The StringBuffer overload of executeUpdate returns the number of rows changed, one here.
		assertEquals(1, db.executeUpdate(new StringBuffer("insert into database_test values (1, 'one')")));
		db.commit();
		db.close();
		Database reader = TestSupport.db("reader");
		ResultSet rs = reader.executeQuery("select name from database_test where id = 1");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		reader.close();
		// Closing removes the Database from the getCallingMethods map.
		assertFalse(Database.getCallingMethods().containsKey(reader));
		try {
			// db was closed above, so any further call is expected to throw with this fixed
			// message.
			db.executeQuery("select 1");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("cannot use Database object after it is closed", e.getMessage());
		}
	}

	@Test
	public void onlyTheOwnerTurnsCommitAndRollbackOff() throws Exception {
		Database db = TestSupport.db("owner");
		assertTrue(db.checkAccessible("owner"));
		// A caller other than the owner cannot turn commit off: the call returns the Database with
		// commit still on.
		assertTrue(db.setDoCommit("someone else", false).isCommitable());
		db.setDoCommit("owner", false);
		db.executeUpdate("insert into database_test values (2, 'two')");
		// Once the owner has turned commit off, commit, rollback and a release by someone else all
		// leave the insert pending, so count finds no row.
		db.commit();
		db.rollback();
		db.releaseConnection("someone else");
		assertEquals(0, count("id = 2"));
		db.releaseConnection("owner");
		// Even the owner's release leaves commit off. Only setDoCommit("owner", true) turns it
		// back on, after which the owner holds no active connection and the pending insert is
		// gone.
		assertFalse(db.isCommitable());
		db.setDoCommit("owner", true);
		assertNull(active("owner"));
		assertEquals(0, count("id = 2"));
		db.executeUpdate("insert into database_test values (2, 'two')");
		db.commit();
		// With commit on again, a new insert and commit reach the table.
		assertEquals(1, count("id = 2"));
		db.close();
	}

	@Test
	public void preparedStatementsKeepTheConnectionUntilClosed() throws Exception {
		Database db = TestSupport.db("prepared");
		PreparedStatement insert = db.getPreparedStatement("insert into database_test values (?, ?)");
		insert.setInt(1, 3);
		// The quote is bound as a parameter, so it is stored unchanged and read back below.
		insert.setString(2, "it's");
		assertEquals(1, insert.executeUpdate());
		insert.close();
		PreparedStatement select = db.getPreparedStatement("select name, pg_backend_pid() from database_test where id = ?");
		select.setInt(1, 3);
		ResultSet rs = select.executeQuery();
		assertTrue(rs.next());
		assertEquals("it's", rs.getString(1));
		// The pid in the activeConnections entry is stored as text and must equal the backend pid
		// of the connection running this query.
		assertEquals(String.valueOf(rs.getLong(2)), active("prepared").get("pid"));
		db.commit();
		assertEquals(1, count("id = 3"));
		// A commit while select is still open keeps the connection tracked; after
		// db.close(select), the next commit releases it.
		assertNotNull(active("prepared"));
		db.close(select);
		db.commit();
		assertNull(active("prepared"));
		// The same holds for a result set from executeQuery: commit keeps the connection while it
		// is open, and once the result set itself is closed, rollback releases it.
		ResultSet tracked = db.executeQuery("select 1");
		db.commit();
		assertNotNull(active("prepared"));
		tracked.close();
		db.rollback();
		assertNull(active("prepared"));
		db.close();
	}

	@Test
	public void isolationAndStatementTimeouts() throws Exception {
		Database db = TestSupport.db("timeouts");
		db.setTransactionIsolation(Database.TRANSACTION_SERIALIZABLE);
		ResultSet rs = db.executeQuery("show transaction_isolation");
		rs.next();
		assertEquals("serializable", rs.getString(1));
		db.close(rs);
		// pg_sleep(3) outlasts this timeout, and the error is expected to come back as an
		// SqlException with the message Query Timed Out.
		db.setStatementTimeoutForTransaction(100);
		try {
			db.executeQuery("select pg_sleep(3)");
			fail();
		} catch (SqlException e) {
			assertEquals("Query Timed Out", e.getMessage());
		}
		// The same limit, set as the STATEMENT_TIMEOUT property, applies to executeUpdate too.
		ApplicationProperties.reSetProperty("STATEMENT_TIMEOUT", "100");
		try {
			db.executeUpdate("insert into database_test select 5, 'x' from pg_sleep(3)");
			fail();
		} catch (SqlException e) {
			assertEquals("Query Timed Out", e.getMessage());
		}
		// a connection whose setup fails is dropped, and the next call fails the same way
		ApplicationProperties.reSetProperty("STATEMENT_TIMEOUT", "x");
		for (int i = 0; i < 2; i++) {
			try {
				db.executeQuery("select 1");
				fail();
			} catch (IxtaDorException e) {
				assertEquals("did not find apppref STATEMENT_TIMEOUT = x", e.getMessage());
			}
			assertNull(active("timeouts"));
		}
		db.close();
	}

	@Test
	public void queriesAreLoggedPerConnectionAndProfiled() throws Exception {
		File dir = Files.createTempDirectory("querylog").toFile();
		// The properties are set before the Database is created, and the query text is unique so
		// the checks find this run's entries.
		ApplicationProperties.reSetProperty("QUERY_LOGGING_ENABLED", "true");
		ApplicationProperties.reSetProperty("QUERY_LOG_BASE_DIR", dir.getPath());
		ApplicationProperties.reSetProperty("PROFILEDB", "true");
		String query = "select pg_backend_pid(), 'logged " + System.nanoTime() + "'";
		Database db = TestSupport.db("logger");
		ResultSet rs = db.executeQuery(query);
		rs.next();
		long pid = rs.getLong(1);
		db.close();
		// The query log is kept per backend in a file named after the pid read on the same
		// connection.
		String log = new String(Files.readAllBytes(new File(dir, pid + ".log").toPath()));
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		assertTrue(log, log.contains("   " + today + " "));
		// The caller line holds the owner and purpose given to TestSupport.db, here logger and
		// test.
		assertTrue(log, log.contains(":: logger.test()\n"));
		assertTrue(log, log.contains(":: " + query + "\n"));
		assertTrue(log, log.contains(":: millisecondstaken = "));
		// Each logged query closes with a brace, so after close the file ends with one.
		assertTrue(log, log.trim().endsWith(":: }"));
		String profile = new String(Files.readAllBytes(new File(ApplicationProperties.getProperty("DB_PROFILE_FILE")).toPath()));
		String day = new SimpleDateFormat("dd-MM-yy").format(new Date());
		String line = null;
		// The last line of the profile file ending with this owner, purpose and query is kept.
		for (String l : profile.split("\n")) {
			line = l.endsWith("|logger|test|" + query) ? l : line;
		}
		// Expected form: a number, --, the date as dd-MM-yy with hours and minutes, then owner,
		// purpose and query, all separated by pipes.
		assertTrue(line, line.matches("\\d+\\|--\\|" + day + " \\d\\d:\\d\\d\\|logger\\|test\\|.*"));
	}

	@Test
	public void queryBuilderSqlRunsWithAQuoteInAValue() throws Exception {
		Database db = TestSupport.db("builder");
		QueryBuilder insert = new QueryBuilder();
		insert.setTable("database_test");
		insert.setInsert(4, "id", true, false);
		// The name holds a quote and a trailing backslash; the built insert must still run and
		// store it.
		insert.setInsert("O'Brien\\", "name", true);
		db.executeUpdate(insert.getQuery());
		db.commit();
		QueryBuilder select = new QueryBuilder();
		select.setSelect("id");
		select.setFrom("database_test");
		// The row is looked up by that same name, so id 4 is found only if both built queries
		// carried the value through unchanged.
		select.setWhere("O'Brien\\", "name", false, true, 1);
		ResultSet rs = db.executeQuery(select.getQuery());
		assertTrue(rs.next());
		assertEquals(4, rs.getInt(1));
		QueryBuilder injected = new QueryBuilder();
		injected.setSelect("id");
		injected.setFrom("database_test");
		injected.setWhere("x' or 'a'='a", "name", false, true, 1);
		// A value shaped to close the quote and add an always-true condition is expected to be
		// compared as plain text, so no row matches.
		assertFalse(db.executeQuery(injected.getQuery()).next());
		db.close();
	}
}

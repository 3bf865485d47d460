/*
 * Tests the legacy database layer against a live PostgreSQL. DatabaseFactory must pick the dialect
 * class, and the PostgreSQL dialect's id, paging, timestamp and locking helpers must run. A
 * connection ended from outside must still be released on close. The SQL Server dialect's
 * rewriting is checked with executeQuery overridden, so no SQL Server is needed.
 * TransactionTemplate must keep only the work of a task that succeeds. connect builds a connection
 * of a chosen dialect and autocommit mode from the DB_ settings.
 */
package com.ixtador.util.database;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.error.SystemException;
import com.ixtador.util.ApplicationProperties;

import java.sql.ResultSet;

import org.junit.Test;

public class LegacyDatabaseTest {

	static Database connect(String type, boolean autoCommit) throws Exception {
		return DatabaseFactory.getDatabase(type, ApplicationProperties.getProperty("DB_DRIVER"), ApplicationProperties.getProperty("DB_URL"),
			ApplicationProperties.getProperty("DB_USER"), ApplicationProperties.getProperty("DB_PASSWORD"), autoCommit, "legacy", "test");
	}

	@Test
	public void thePostgreSQLDialectRunsItsSql() throws Exception {
		Database db = DatabaseFactory.getDatabase("legacy", "test");
		assertTrue(db instanceof com.ixtador.util.database.postgresql.Database);
		db.executeUpdate("create table if not exists legacy_test (id serial primary key, name text)");
		// The doubled quote must be stored as a single one, which the query below reads back as
		// O'Brien.
		db.executeUpdate("insert into legacy_test (name) values ('O''Brien')");
		// If the insert got id 5, getNextId must move the sequence to 6, and getGeneratedId must
		// then also report 6.
		int id = db.getGeneratedId("legacy_test_id_seq", "id");
		assertEquals(id + 1, db.getNextId("legacy_test_id_seq", "id"));
		assertEquals(id + 1, db.getGeneratedId("legacy_test_id_seq", "id"));
		// true asks for the locking form of the query. The SQL Server test below shows that form
		// as WITH(UPDLOCK).
		ResultSet rs = db.executeQuery("select name from legacy_test where id = " + id, true);
		assertTrue(rs.next());
		assertEquals("O'Brien", rs.getString(1));
		// With 1 and 0, at most one row comes back from the start of the result. Ordered by id
		// descending, that row is the one just inserted, and no second row follows.
		rs = db.executeQuery("select id from legacy_test where id <= " + id + " order by id desc", 1, 0);
		assertTrue(rs.next());
		assertEquals(id, rs.getInt(1));
		assertFalse(rs.next());
		rs = db.executeQuery("select " + db.getCreationDt("2001-02-03 04:05:06+00", true) + ", " + db.getCreationDt() + " > 0, " + db.getTimestamp());
		assertTrue(rs.next());
		// 2001-02-03 04:05:06 UTC is 978307200 (2001-01-01) + 33 days × 86400 + 14706 seconds =
		// 981173106 seconds since the epoch.
		assertEquals(981173106L, rs.getLong(1));
		assertTrue(rs.getBoolean(2));
		db.maintenanceCron();
		db.commit();
		db.close();
		// With autocommit on, the delete takes effect without a commit, so a fresh connection with
		// autocommit off already counts zero rows.
		Database auto = connect("postgresql", true);
		auto.executeUpdate("delete from legacy_test where id = " + id);
		auto.close();
		auto = connect("postgresql", false);
		rs = auto.executeQuery("select count(*) from legacy_test where id = " + id);
		rs.next();
		assertEquals(0, rs.getInt(1));
		auto.close();
	}

	@Test
	public void aConnectionLostBeforeCloseIsStillReleased() throws Exception {
		Database db = DatabaseFactory.getDatabase("legacy", "test");
		ResultSet rs = db.executeQuery("select pg_backend_pid()");
		assertTrue(rs.next());
		Database other = connect("postgresql", true);
		// Ends the first connection's backend from a second connection. The second argument makes
		// PostgreSQL wait up to 5000 ms for it to end.
		rs = other.executeQuery("select pg_terminate_backend(" + rs.getInt(1) + ", 5000)");
		assertTrue(rs.next());
		other.close();
		try {
			// The first close on the dead connection must throw SqlException.
			db.close();
			fail();
		} catch (SqlException e) {
		}
		// The second close must succeed, showing the connection is still released after the failed
		// close.
		db.close();
	}

	@Test
	public void theSqlServerDialectFollowedOnPostgreSQL() throws Exception {
		final String[] ran = new String[1];
		// The anonymous subclass overrides only executeQuery(String): it records the final SQL and
		// returns null. This exposes the dialect's rewriting while updates still run on
		// PostgreSQL.
		Database db = new com.ixtador.util.database.sqlserver.Database(ApplicationProperties.getProperty("DB_DRIVER"),
				ApplicationProperties.getProperty("DB_URL"), ApplicationProperties.getProperty("DB_USER"),
				ApplicationProperties.getProperty("DB_PASSWORD"), false, "sqlserver", "test") {
			public ResultSet executeQuery(String query) {
				ran[0] = query;
				return null;
			}
		};
		db.executeQuery("SELECT Name FROM T1, t2 WHERE x = 'Ab'", true);
		// Each table in the FROM list gets WITH(UPDLOCK), and the case of names and literals is
		// kept.
		assertEquals("SELECT Name FROM T1 WITH(UPDLOCK), t2 WITH(UPDLOCK) WHERE x = 'Ab'", ran[0]);
		db.executeQuery("select * from t", true);
		assertEquals("select * from t WITH(UPDLOCK)", ran[0]);
		db.executeUpdate("create table if not exists legacy_test (id serial primary key, name text)");
		db.executeUpdate("insert into legacy_test (name) values ('max')");
		// This dialect is given the table name where the PostgreSQL one took a sequence. getNextId
		// must still return one more than the generated id.
		int max = db.getGeneratedId("legacy_test", "id");
		assertEquals(max + 1, db.getNextId("legacy_test", "id"));
		// The quote inside the literal is doubled, giving 'it''s'.
		assertEquals("datediff(s, '1970-01-01', 'it''s')", db.getCreationDt("it's", true));
		try {
			// A limit-and-offset query must throw SystemException in this dialect.
			db.executeQuery("select 1", 1, 0);
			fail();
		} catch (SystemException e) {
		}
		db.close();
	}

	@Test
	public void aTemplateCommitsOnlyAtTheEnd() throws Exception {
		TestSupport.start();
		com.ixtador.core.database.Database db = TestSupport.db("template");
		db.executeUpdate("create table if not exists legacy_test (id serial primary key, name text)");
		db.executeUpdate("delete from legacy_test where name like 'template%'");
		db.commit();
		try {
			// The task commits and then throws. The test expects the row 'template one' to be gone
			// afterwards, so its commit inside the template must not persist.
			new TransactionTemplate(db, "template") {
				public Object task() throws IxtaDorException {
					dbObj.executeUpdate("insert into legacy_test (name) values ('template one')");
					dbObj.commit();
					throw new IxtaDorException(getClass(), "task failed", "error");
				}
			}.execute();
			fail();
		} catch (IxtaDorException e) {
			assertEquals("task failed", e.getMessage());
		}
		// A task that returns normally keeps its insert, and its result is what execute returns.
		Object result = new TransactionTemplate(db, "template") {
			public Object task() throws IxtaDorException {
				dbObj.executeUpdate("insert into legacy_test (name) values ('template two')");
				dbObj.commit();
				return "done";
			}
		}.execute();
		assertEquals("done", result);
		ResultSet rs = db.executeQuery("select name from legacy_test where name like 'template%'");
		assertTrue(rs.next());
		assertEquals("template two", rs.getString(1));
		assertFalse(rs.next());
		db.close();
	}
}

/*
 * Checks the SQL text that QueryBuilder and OldQueryBuilder build from values, column names and
 * numeric operator codes. The expected strings show how each code is written: for QueryBuilder, 1
 * gives "=", 4 gives ILIKE with surrounding %, 10 gives IN, 6 gives ">" and 17 gives "=" after the
 * outer "=" signs are removed. Values are escaped by doubling quotes and backslashes. One test
 * runs a built query on a real connection, and the last checks validateQuery and
 * validateUpdateQuery, which escape or reject statements and report one by mail.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.SystemException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class QueryBuilderTest {

	@Test
	public void selectsAreBuiltWithEscapedValues() throws Exception {
		QueryBuilder qb = new QueryBuilder();
		qb.setSelect("a", "x.a");
		qb.setFrom("t");
		qb.setWhere("O'B", "name", false, true, 1);
		qb.setWhere("pre", "code", false, true, 4);
		qb.setWhere(new String[] {"p", "q"}, "kind", 10);
		qb.setOrderBy("a");
		qb.setLimit(10, 20);
		String sql = "SELECT a AS \"x.a\" FROM t WHERE name = 'O''B' AND code ILIKE '%pre%' AND kind IN ('p','q') ORDER BY a LIMIT 10 OFFSET 20";
		assertEquals(sql, qb.getQuery());
		// Calling getQuery a second time gives the same text, so building the query does not
		// change the builder.
		assertEquals(sql, qb.getQuery());
		QueryBuilder byTable = new QueryBuilder();
		byTable.setTable("users");
		assertEquals(byTable.getQuery(), byTable.getQuery());
		assertTrue(byTable.getQuery().endsWith("FROM users"));
		try {
			// A builder with neither a table nor a FROM clause raises SystemException.
			new QueryBuilder().getQuery();
			fail();
		} catch (SystemException e) {
		}
	}

	@Test
	public void insertsAndUpdates() throws Exception {
		QueryBuilder qb = new QueryBuilder();
		qb.setTable("t");
		// The quote is doubled and the backslash is doubled. The long 0 passed with both flags
		// false adds no column, so only name and f appear.
		qb.setInsert("O'B\\", "name", true);
		qb.setInsert(0L, "n", false, false);
		qb.setInsert(true, "f");
		assertEquals("INSERT INTO t (name,f) VALUES ('O''B\\\\',true)", qb.getQuery());
		try {
			// A null value for a required field is rejected, and the message names the field.
			qb.setInsert((String) null, "required", true);
			fail();
		} catch (SystemException e) {
			assertEquals("Field required required", e.getMessage());
		}
		QueryBuilder up = new QueryBuilder();
		up.setTable("t");
		up.setUpdate("x", "a", true, false);
		// A null update value is written as NULL.
		up.setUpdate((String) null, "b", true, false);
		up.setWhere(5L, "id", false, 1);
		assertEquals("UPDATE t SET a= 'x',b= NULL WHERE id = 5", up.getQuery());
		try {
			// 99 is not an operator code, so InvalidArgumentException is raised.
			up.setWhere("x", "id", false, true, 99);
			fail();
		} catch (InvalidArgumentException e) {
		}
	}

	@Test
	public void oldQueryBuilderBuildsFragments() throws Exception {
		assertEquals("O''B\\\\", QueryBuilder.escape("O'B\\"));
		assertEquals("O''B\\\\", OldQueryBuilder.escape("O'B\\"));
		OldQueryBuilder oqb = new OldQueryBuilder();
		// For OldQueryBuilder, code 4 gives a quoted equality, 7 an IN list, 11 an update
		// assignment, and 12 appends the text as given.
		oqb.setQuery("a'b", "name", 4);
		oqb.setQuery(new String[] {"p"}, "c", 7);
		assertEquals("name='a''b' AND c IN ('p')", oqb.getQuery().trim());
		OldQueryBuilder up = new OldQueryBuilder();
		up.setQuery("v", "n", false, 11);
		up.setQuery(" where id=1", 12);
		assertEquals("n= 'v' where id=1", up.getQuery().trim());
		OldQueryBuilder range = new OldQueryBuilder();
		// An empty bound under code 1 is left out. Under code 2 the bound is trimmed and must be a
		// number, giving "high < 7"; "seven" is refused.
		range.setQuery("", "low", 1);
		range.setQuery(" 7 ", "high", 2);
		assertEquals("high < 7", range.getQuery().trim());
		try {
			range.setQuery("seven", "high", 2);
			fail();
		} catch (InvalidArgumentException e) {
			assertEquals("Invalid Number \"seven\"", e.getMessage());
		}
	}

	@Test
	public void aQuotedValueIsOneLiteralAlsoWithStandardStrings() throws Exception {
		Database db = TestSupport.db("quotes");
		// With standard_conforming_strings on, the database treats backslashes in literals as
		// plain characters. The doubled quote alone must still give one literal that matches the
		// row, so the count is 1.
		db.executeUpdate("set standard_conforming_strings = on");
		QueryBuilder qb = new QueryBuilder();
		qb.setSelect("count(*)");
		qb.setFrom("(select 'O''B' as name) s");
		qb.setWhere("O'B", "name", false, true, 1);
		ResultSet rs = db.executeQuery(qb.getQuery());
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		db.close();
	}

	@Test
	public void matchSpecialAndOrTermsWriteOneConnectorAndEscapeOnce() throws Exception {
		QueryBuilder qb = new QueryBuilder();
		qb.setFrom("t");
		qb.setWhere("=O'B=", "name", false, true, 17);
		// The terms whose last boolean is true open a parenthesised OR group. Later terms passed
		// with the third boolean set join that group with OR, while the earlier term is joined by
		// one AND. PARAM_ISNULL and PARAM_ISNOTNULL become IS NULL and IS NOT NULL, and "=O'B=" is
		// escaped only once in each place.
		qb.setWhere("2.5", "price", false, true, true, 6, true);
		qb.setWhere("=O'B=", "alias", false, true, true, 17, false);
		qb.setWhere(QueryBuilder.PARAM_ISNULL, "gone", true, true, true, 1, false);
		qb.setWhere(QueryBuilder.PARAM_ISNOTNULL, "kept", true, true, true, 8, false);
		assertEquals("SELECT  *  FROM t WHERE name = 'O''B' AND (price > '2.5' OR alias = 'O''B' OR gone IS NULL OR kept IS NOT NULL)",
			qb.getQuery());
	}

	@Test
	public void theGuardEscapesAndReportsInjections() throws Exception {
		// The guard reports a suspect query by mail, so the test environment and the mail server
		// are set up first.
		TestSupport.start();
		GreenMail mail = TestSupport.mail();
		// The semicolon is escaped rather than rejected, and one report mail is expected.
		assertEquals("select 1\\; delete from t", QueryBuilder.validateQuery("select 1; delete from t"));
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		// A query without a semicolon comes back unchanged, backslashes included.
		assertEquals("select * from t where name='abc\\\\'", QueryBuilder.validateQuery("select * from t where name='abc\\\\'"));
		try {
			// An update followed by "; commit" raises SQLException with the message "SystemError".
			QueryBuilder.validateQuery("update t set a=1 where b=2; commit");
			fail();
		} catch (SQLException e) {
			assertEquals("SystemError", e.getMessage());
		}
		try {
			// validateUpdateQuery refuses a delete that has no WHERE clause.
			QueryBuilder.validateUpdateQuery("delete from t");
			fail();
		} catch (SQLException e) {
			assertEquals("No where clause in update query", e.getMessage());
		}
	}
}

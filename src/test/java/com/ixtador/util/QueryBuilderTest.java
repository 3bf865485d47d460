package com.ixtador.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.SystemException;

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
		String sql = "SELECT a AS \"x.a\" FROM t WHERE name = 'O\\'B' AND code ILIKE '%pre%' AND kind IN ('p','q') ORDER BY a LIMIT 10 OFFSET 20";
		assertEquals(sql, qb.getQuery());
		assertEquals(sql, qb.getQuery());
		QueryBuilder byTable = new QueryBuilder();
		byTable.setTable("users");
		assertEquals(byTable.getQuery(), byTable.getQuery());
		assertTrue(byTable.getQuery().endsWith("FROM users"));
		try {
			new QueryBuilder().getQuery();
			fail();
		} catch (SystemException e) {
		}
	}

	@Test
	public void insertsAndUpdates() throws Exception {
		QueryBuilder qb = new QueryBuilder();
		qb.setTable("t");
		qb.setInsert("O'B\\", "name", true);
		qb.setInsert(0L, "n", false, false);
		qb.setInsert(true, "f");
		assertEquals("INSERT INTO t (name,f) VALUES ('O\\'B\\\\',true)", qb.getQuery());
		try {
			qb.setInsert((String) null, "required", true);
			fail();
		} catch (SystemException e) {
			assertEquals("Field required required", e.getMessage());
		}
		QueryBuilder up = new QueryBuilder();
		up.setTable("t");
		up.setUpdate("x", "a", true, false);
		up.setUpdate((String) null, "b", true, false);
		up.setWhere(5L, "id", false, 1);
		assertEquals("UPDATE t SET a= 'x',b= NULL WHERE id = 5", up.getQuery());
		try {
			up.setWhere("x", "id", false, true, 99);
			fail();
		} catch (InvalidArgumentException e) {
		}
	}

	@Test
	public void oldQueryBuilderBuildsFragments() throws Exception {
		assertEquals("O\\'B\\\\", QueryBuilder.escape("O'B\\"));
		assertEquals("O''B\\\\", OldQueryBuilder.escape("O'B\\"));
		OldQueryBuilder oqb = new OldQueryBuilder();
		oqb.setQuery("a'b", "name", 4);
		oqb.setQuery(new String[] {"p"}, "c", 7);
		assertEquals("name='a''b' AND c IN ('p')", oqb.getQuery().trim());
		OldQueryBuilder up = new OldQueryBuilder();
		up.setQuery("v", "n", false, 11);
		up.setQuery(" where id=1", 12);
		assertEquals("n= 'v' where id=1", up.getQuery().trim());
	}

	@Test
	public void theGuardEscapesAndReportsInjections() throws Exception {
		TestSupport.start();
		GreenMail mail = TestSupport.mail();
		assertEquals("select 1\\; delete from t", QueryBuilder.validateQuery("select 1; delete from t"));
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		assertEquals("select * from t where name='abc\\\\'", QueryBuilder.validateQuery("select * from t where name='abc\\\\'"));
		try {
			QueryBuilder.validateQuery("update t set a=1 where b=2; commit");
			fail();
		} catch (SQLException e) {
			assertEquals("SystemError", e.getMessage());
		}
		try {
			QueryBuilder.validateUpdateQuery("delete from t");
			fail();
		} catch (SQLException e) {
			assertEquals("No where clause in update query", e.getMessage());
		}
	}
}

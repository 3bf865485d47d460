/*
 * Builds a Database through the MySQL factory against a local MariaDB server. It then checks that
 * plain SQL, prepared statements, rollback and a second connection behave as expected on that
 * server.
 */
package com.ixtador.core.database;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.util.ApplicationProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** The MySQL factory on MariaDB: its database has the name of the PostgreSQL one in DB_URL. */
public class MySQLDatabaseTest {

	static Database maria(String owner) throws Exception {
		TestSupport.start();
		String url = ApplicationProperties.getProperty("DB_URL");
		url = "jdbc:mariadb://localhost:3306/" + url.substring(url.lastIndexOf('/') + 1);
		return AbstractDatabaseFactory.getFactory(AbstractDatabaseFactory.MYSQL_FACTORY)
			.createDatabase("org.mariadb.jdbc.Driver", url, "ixtador", "ixtador", false, owner, "test");
	}

	@Test
	public void theMySQLFactoryRunsGenericSqlOnMariaDB() throws Exception {
		Database db = maria("maria");
		db.executeUpdate("create table if not exists database_test (id int, name varchar(20))");
		db.executeUpdate("delete from database_test where id > 0");
		db.executeUpdate("insert into database_test values (1, 'one')");
		db.commit();
		PreparedStatement insert = db.getPreparedStatement("insert into database_test values (?, ?)");
		insert.setInt(1, 2);
		insert.setString(2, "two");
		insert.executeUpdate();
		insert.close();
		// CONNECTION_ID() is the server's id for this session. It must equal the pid recorded for
		// owner "maria", which ties the registered connection to this Database.
		ResultSet rs = db.executeQuery("select CONNECTION_ID()");
		rs.next();
		assertEquals(rs.getString(1), DatabaseTest.active("maria").get("pid"));
		rs.close();
		// The rollback discards row 2, which was inserted after the commit. Afterwards
		// DatabaseTest.active reports nothing for "maria".
		db.rollback();
		assertNull(DatabaseTest.active("maria"));
		// A second connection must see only the committed row 1.
		Database reader = maria("maria reader");
		rs = reader.executeQuery("select name from database_test order by id");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		assertFalse(rs.next());
		reader.close();
		db.close();
	}
}

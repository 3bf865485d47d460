/*
 * PostgreSQL variant of Database: it reads the backend PID and toggles sequential scans. It sets
 * isolation through JDBC, and session-wide or transaction-only statement timeouts through SET
 * commands.
 */
package com.ixtador.core.database;

import com.ixtador.util.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class PostgreSQLDatabase extends Database {

  private static final Class  CLASS = PostgreSQLDatabase.class;
  private static final String CLASS_NAME = CLASS.getName();
  /**
   * Named after Database rather than this class, so entries appear under that logger category.
   */
  static Logger log = new Logger(Database.class.getName());

  PostgreSQLDatabase(String dbOwner, String method) {
     super(dbOwner, method);
  }

  PostgreSQLDatabase(String driver, String url, String user, String password, boolean autoCommit,
                     String dbOwner, String method) {
     super(driver, url, user, password, autoCommit, dbOwner, method);
  }

  protected long getConnectionPID(Statement stmt) throws SQLException {
      ResultSet rs = stmt.executeQuery("select * from pg_backend_pid()");
      try {
        rs.next();
        return rs.getLong(1);
      } finally {
        rs.close();
      }
  }

  protected void setSequenceScan(Statement stmt, boolean enable) throws SQLException
  {
      log.info("Entering setSequenceScan method with enable=" + enable);

      // Concatenating the boolean yields "true" or "false", which PostgreSQL accepts for this
      // setting.
      stmt.execute("SET ENABLE_SEQSCAN = " + enable);
  }

  protected void setTransactionIsolationInternal(Connection conn, int level) throws SQLException  {
    conn.setTransactionIsolation(level);
  }

  protected void setStatementTimeoutInternal(Statement stmt, long timeOut) throws SQLException  {
    // A bare number is taken as milliseconds, so 5000 cancels statements running longer than 5
    // seconds for the rest of the session.
    stmt.execute("set statement_timeout = " + timeOut);
  }

  protected void setStatementTimeoutForTransactionInternal(Statement stmt, long timeOut) throws SQLException  {
    // SET LOCAL lasts only until the current transaction ends; outside a transaction it has no
    // lasting effect.
    stmt.execute("set local statement_timeout = " + timeOut);
  }
}

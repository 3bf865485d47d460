/*
 * MySQL variant of Database: it reads the connection ID with CONNECTION_ID(). Toggling sequence
 * scans throws, and the isolation and timeout hooks do nothing.
 */
package com.ixtador.core.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class MySQLDatabase extends Database {

  private static final Class  CLASS = MySQLDatabase.class;
  private static final String CLASS_NAME = CLASS.getName();

  MySQLDatabase(String dbOwner, String method) {
     super(dbOwner, method);
  }

  MySQLDatabase(String driver, String url, String user, String password, boolean autoCommit,
                String dbOwner, String method) {
     super(driver, url, user, password, autoCommit, dbOwner, method);
  }

  protected long getConnectionPID(Statement stmt) throws SQLException {
      ResultSet rs = stmt.executeQuery("SELECT CONNECTION_ID()");
      try {
        // The query always returns exactly one row, so the result of next() is not checked.
        rs.next();
        return rs.getLong(1);
      } finally {
        // The result set is closed even if reading the value throws; the statement stays open for
        // the caller.
        rs.close();
      }
  }

  // Not supported for MySQL.
  protected void setSequenceScan(Statement stmt, boolean enable) throws SQLException
  {
      throw new RuntimeException("Feature not implemented");
  }


  // Blank methods implementation for MySQL.
  protected void setTransactionIsolationInternal(Connection conn, int level) throws SQLException  {
  }

  /**
   * No SQL is sent, so a requested timeout has no effect on MySQL, either here or in the
   * transaction variant below.
   */
  protected void setStatementTimeoutInternal(Statement stmt, long timeOut) throws SQLException  {
  }

  protected void setStatementTimeoutForTransactionInternal(Statement stmt, long timeOut) throws SQLException  {
  }
}

/*
 * Forwards every PreparedStatement and Statement call one-to-one to the statement given at
 * construction, adding no state or checks of its own. Results, connections, warnings and
 * exceptions come straight from the wrapped statement, so a returned ResultSet is the wrapped
 * statement's own object, not a ResultSetWrapper. A subclass changes behaviour by overriding
 * single methods. Each overload delegates on its own, so overriding one setter or execute form
 * leaves its siblings going straight through to the wrapped statement.
 */
package com.ixtador.core.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A PreparedStatement that hands every call to the wrapped one. Subclasses override what they
 * need.
 */
public class PreparedStatementWrapper implements PreparedStatement {

	/**
	 * The only state; every method reads it, so the wrapper acts exactly as the wrapped statement
	 * except where a subclass overrides.
	 */
	private PreparedStatement ps;

	/**
	 * A null statement is stored without a check; the first delegated call then throws
	 * NullPointerException.
	 */
	public PreparedStatementWrapper(PreparedStatement ps) {
		this.ps = ps;
	}

	/**
	 * Hands out the inner statement itself; calls made on it skip any subclass overrides of this
	 * wrapper.
	 */
	public PreparedStatement getWrappedPS() {
		return ps;
	}

	/**
	 * Queues the parameter values set so far as one entry on the wrapped statement's batch, which
	 * executeBatch further down runs.
	 */
	public void addBatch() throws SQLException {
		ps.addBatch();
	}

	public void clearParameters() throws SQLException {
		ps.clearParameters();
	}

	/**
	 * Returns true when the first result is a ResultSet and false for an update count or no
	 * result; the caller then reads it through getResultSet or getUpdateCount, which also delegate
	 * and so see the same result.
	 */
	public boolean execute() throws SQLException {
		return ps.execute();
	}

	/**
	 * The driver's result set comes back unwrapped; to hand out a ResultSetWrapper instead, a
	 * subclass overrides this method and getResultSet.
	 */
	public ResultSet executeQuery() throws SQLException {
		return ps.executeQuery();
	}

	/**
	 * Returns the affected row count, or 0 for SQL that changes no rows, such as DDL.
	 */
	public int executeUpdate() throws SQLException {
		return ps.executeUpdate();
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return ps.getMetaData();
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		return ps.getParameterMetaData();
	}

	/**
	 * Parameter indexes are 1-based, as in JDBC, and every setter passes them on unchanged, so
	 * index 0 or one past the last placeholder is rejected by the driver, not here.
	 */
	public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
		ps.setArray(parameterIndex, x);
	}

	/**
	 * The int-length, long-length and no-length forms are three separate methods; a subclass
	 * overriding only one still lets the other two reach the driver directly.
	 */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		ps.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		ps.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		ps.setAsciiStream(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
		ps.setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		ps.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		ps.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		ps.setBinaryStream(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
		ps.setBlob(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
		ps.setBlob(parameterIndex, inputStream);
	}

	public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
		ps.setBlob(parameterIndex, x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		ps.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		ps.setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		ps.setBytes(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		ps.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		ps.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
		ps.setCharacterStream(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		ps.setClob(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
		ps.setClob(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
		ps.setClob(parameterIndex, x);
	}

	/**
	 * The driver uses the calendar's time zone to build the stored date; the overload without a
	 * calendar uses the JVM default zone.
	 */
	public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
		ps.setDate(parameterIndex, x, cal);
	}

	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
		ps.setDate(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		ps.setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		ps.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		ps.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		ps.setLong(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
		ps.setNCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
		ps.setNCharacterStream(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		ps.setNClob(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
		ps.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
		ps.setNClob(parameterIndex, value);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		ps.setNString(parameterIndex, value);
	}

	/**
	 * The type name form is for user-defined and REF parameters; the plain form below takes only a
	 * java.sql.Types code.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		ps.setNull(parameterIndex, sqlType, typeName);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		ps.setNull(parameterIndex, sqlType);
	}

	/**
	 * For DECIMAL or NUMERIC targets scaleOrLength is the number of digits after the decimal
	 * point; for stream or reader values it is the length.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		ps.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		ps.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		ps.setObject(parameterIndex, x);
	}

	public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
		ps.setRef(parameterIndex, x);
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
		ps.setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
		ps.setSQLXML(parameterIndex, xmlObject);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		ps.setShort(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		ps.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException {
		ps.setTime(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
		ps.setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
		ps.setTimestamp(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
		ps.setTimestamp(parameterIndex, x);
	}

	public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
		ps.setURL(parameterIndex, x);
	}

	/**
	 * Deprecated in JDBC; still forwarded as is for drivers that support it.
	 */
	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		ps.setUnicodeStream(parameterIndex, x, length);
	}

	/**
	 * Adds raw SQL to the Statement-level batch; whether a prepared statement accepts it is up to
	 * the wrapped driver.
	 */
	public void addBatch(String sql) throws SQLException {
		ps.addBatch(sql);
	}

	public void cancel() throws SQLException {
		ps.cancel();
	}

	public void clearBatch() throws SQLException {
		ps.clearBatch();
	}

	public void clearWarnings() throws SQLException {
		ps.clearWarnings();
	}

	/**
	 * Closes the wrapped statement; the wrapper holds nothing else, and getWrappedPS still returns
	 * the closed statement afterwards.
	 */
	public void close() throws SQLException {
		ps.close();
	}

	public void closeOnCompletion() throws SQLException {
		ps.closeOnCompletion();
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return ps.execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return ps.execute(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return ps.execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql) throws SQLException {
		return ps.execute(sql);
	}

	/**
	 * Returns one count per queued batch entry, in the order the entries were added.
	 */
	public int[] executeBatch() throws SQLException {
		return ps.executeBatch();
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return ps.executeQuery(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return ps.executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return ps.executeUpdate(sql, columnNames);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return ps.executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql) throws SQLException {
		return ps.executeUpdate(sql);
	}

	public java.sql.Connection getConnection() throws SQLException {
		return ps.getConnection();
	}

	public int getFetchDirection() throws SQLException {
		return ps.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return ps.getFetchSize();
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return ps.getGeneratedKeys();
	}

	public int getMaxFieldSize() throws SQLException {
		return ps.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return ps.getMaxRows();
	}

	/**
	 * Moves to the next result and closes the current one; the int form takes
	 * Statement.CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS to choose what
	 * happens to open result sets.
	 */
	public boolean getMoreResults() throws SQLException {
		return ps.getMoreResults();
	}

	public boolean getMoreResults(int current) throws SQLException {
		return ps.getMoreResults(current);
	}

	public int getQueryTimeout() throws SQLException {
		return ps.getQueryTimeout();
	}

	public ResultSet getResultSet() throws SQLException {
		return ps.getResultSet();
	}

	public int getResultSetConcurrency() throws SQLException {
		return ps.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return ps.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return ps.getResultSetType();
	}

	/**
	 * Gives -1 when the current result is a ResultSet or there are no more results.
	 */
	public int getUpdateCount() throws SQLException {
		return ps.getUpdateCount();
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		return ps.getWarnings();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return ps.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return ps.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return ps.isPoolable();
	}

	public void setCursorName(String name) throws SQLException {
		ps.setCursorName(name);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		ps.setEscapeProcessing(enable);
	}

	public void setFetchDirection(int direction) throws SQLException {
		ps.setFetchDirection(direction);
	}

	/**
	 * A hint to the driver; 0 lets it choose the number of rows fetched per round trip.
	 */
	public void setFetchSize(int rows) throws SQLException {
		ps.setFetchSize(rows);
	}

	public void setMaxFieldSize(int max) throws SQLException {
		ps.setMaxFieldSize(max);
	}

	/**
	 * 0 means no row limit.
	 */
	public void setMaxRows(int max) throws SQLException {
		ps.setMaxRows(max);
	}

	public void setPoolable(boolean poolable) throws SQLException {
		ps.setPoolable(poolable);
	}

	/**
	 * In seconds; 0 means no timeout.
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		ps.setQueryTimeout(seconds);
	}

	/**
	 * Answered wholly by the wrapped statement; asking about this wrapper's own class gets
	 * whatever answer the wrapped statement gives.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return ps.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return ps.unwrap(iface);
	}
}

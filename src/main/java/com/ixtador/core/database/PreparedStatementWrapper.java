package com.ixtador.core.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A PreparedStatement that hands every call to the wrapped one. Subclasses override what they
 * need.
 */
public class PreparedStatementWrapper implements PreparedStatement {

	private PreparedStatement ps;

	public PreparedStatementWrapper(PreparedStatement ps) {
		this.ps = ps;
	}

	public PreparedStatement getWrappedPS() {
		return ps;
	}

	public void addBatch() throws SQLException {
		ps.addBatch();
	}

	public void clearParameters() throws SQLException {
		ps.clearParameters();
	}

	public boolean execute() throws SQLException {
		return ps.execute();
	}

	public ResultSet executeQuery() throws SQLException {
		return ps.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return ps.executeUpdate();
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return ps.getMetaData();
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		return ps.getParameterMetaData();
	}

	public void setArray(int p0, java.sql.Array p1) throws SQLException {
		ps.setArray(p0, p1);
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		ps.setAsciiStream(p0, p1, p2);
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		ps.setAsciiStream(p0, p1, p2);
	}

	public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		ps.setAsciiStream(p0, p1);
	}

	public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		ps.setBigDecimal(p0, p1);
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		ps.setBinaryStream(p0, p1, p2);
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		ps.setBinaryStream(p0, p1, p2);
	}

	public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		ps.setBinaryStream(p0, p1);
	}

	public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		ps.setBlob(p0, p1, p2);
	}

	public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
		ps.setBlob(p0, p1);
	}

	public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
		ps.setBlob(p0, p1);
	}

	public void setBoolean(int p0, boolean p1) throws SQLException {
		ps.setBoolean(p0, p1);
	}

	public void setByte(int p0, byte p1) throws SQLException {
		ps.setByte(p0, p1);
	}

	public void setBytes(int p0, byte[] p1) throws SQLException {
		ps.setBytes(p0, p1);
	}

	public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		ps.setCharacterStream(p0, p1, p2);
	}

	public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		ps.setCharacterStream(p0, p1, p2);
	}

	public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		ps.setCharacterStream(p0, p1);
	}

	public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		ps.setClob(p0, p1, p2);
	}

	public void setClob(int p0, java.io.Reader p1) throws SQLException {
		ps.setClob(p0, p1);
	}

	public void setClob(int p0, java.sql.Clob p1) throws SQLException {
		ps.setClob(p0, p1);
	}

	public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
		ps.setDate(p0, p1, p2);
	}

	public void setDate(int p0, java.sql.Date p1) throws SQLException {
		ps.setDate(p0, p1);
	}

	public void setDouble(int p0, double p1) throws SQLException {
		ps.setDouble(p0, p1);
	}

	public void setFloat(int p0, float p1) throws SQLException {
		ps.setFloat(p0, p1);
	}

	public void setInt(int p0, int p1) throws SQLException {
		ps.setInt(p0, p1);
	}

	public void setLong(int p0, long p1) throws SQLException {
		ps.setLong(p0, p1);
	}

	public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		ps.setNCharacterStream(p0, p1, p2);
	}

	public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		ps.setNCharacterStream(p0, p1);
	}

	public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		ps.setNClob(p0, p1, p2);
	}

	public void setNClob(int p0, java.io.Reader p1) throws SQLException {
		ps.setNClob(p0, p1);
	}

	public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
		ps.setNClob(p0, p1);
	}

	public void setNString(int p0, String p1) throws SQLException {
		ps.setNString(p0, p1);
	}

	public void setNull(int p0, int p1, String p2) throws SQLException {
		ps.setNull(p0, p1, p2);
	}

	public void setNull(int p0, int p1) throws SQLException {
		ps.setNull(p0, p1);
	}

	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		ps.setObject(p0, p1, p2, p3);
	}

	public void setObject(int p0, Object p1, int p2) throws SQLException {
		ps.setObject(p0, p1, p2);
	}

	public void setObject(int p0, Object p1) throws SQLException {
		ps.setObject(p0, p1);
	}

	public void setRef(int p0, java.sql.Ref p1) throws SQLException {
		ps.setRef(p0, p1);
	}

	public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
		ps.setRowId(p0, p1);
	}

	public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		ps.setSQLXML(p0, p1);
	}

	public void setShort(int p0, short p1) throws SQLException {
		ps.setShort(p0, p1);
	}

	public void setString(int p0, String p1) throws SQLException {
		ps.setString(p0, p1);
	}

	public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
		ps.setTime(p0, p1, p2);
	}

	public void setTime(int p0, java.sql.Time p1) throws SQLException {
		ps.setTime(p0, p1);
	}

	public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
		ps.setTimestamp(p0, p1, p2);
	}

	public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		ps.setTimestamp(p0, p1);
	}

	public void setURL(int p0, java.net.URL p1) throws SQLException {
		ps.setURL(p0, p1);
	}

	public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		ps.setUnicodeStream(p0, p1, p2);
	}

	public void addBatch(String p0) throws SQLException {
		ps.addBatch(p0);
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

	public void close() throws SQLException {
		ps.close();
	}

	public void closeOnCompletion() throws SQLException {
		ps.closeOnCompletion();
	}

	public boolean execute(String p0, int[] p1) throws SQLException {
		return ps.execute(p0, p1);
	}

	public boolean execute(String p0, String[] p1) throws SQLException {
		return ps.execute(p0, p1);
	}

	public boolean execute(String p0, int p1) throws SQLException {
		return ps.execute(p0, p1);
	}

	public boolean execute(String p0) throws SQLException {
		return ps.execute(p0);
	}

	public int[] executeBatch() throws SQLException {
		return ps.executeBatch();
	}

	public ResultSet executeQuery(String p0) throws SQLException {
		return ps.executeQuery(p0);
	}

	public int executeUpdate(String p0, int[] p1) throws SQLException {
		return ps.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0, String[] p1) throws SQLException {
		return ps.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0, int p1) throws SQLException {
		return ps.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0) throws SQLException {
		return ps.executeUpdate(p0);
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

	public boolean getMoreResults() throws SQLException {
		return ps.getMoreResults();
	}

	public boolean getMoreResults(int p0) throws SQLException {
		return ps.getMoreResults(p0);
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

	public void setCursorName(String p0) throws SQLException {
		ps.setCursorName(p0);
	}

	public void setEscapeProcessing(boolean p0) throws SQLException {
		ps.setEscapeProcessing(p0);
	}

	public void setFetchDirection(int p0) throws SQLException {
		ps.setFetchDirection(p0);
	}

	public void setFetchSize(int p0) throws SQLException {
		ps.setFetchSize(p0);
	}

	public void setMaxFieldSize(int p0) throws SQLException {
		ps.setMaxFieldSize(p0);
	}

	public void setMaxRows(int p0) throws SQLException {
		ps.setMaxRows(p0);
	}

	public void setPoolable(boolean p0) throws SQLException {
		ps.setPoolable(p0);
	}

	public void setQueryTimeout(int p0) throws SQLException {
		ps.setQueryTimeout(p0);
	}

	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return ps.isWrapperFor(p0);
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		return ps.unwrap(p0);
	}
}

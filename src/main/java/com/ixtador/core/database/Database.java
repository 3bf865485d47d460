/*
 * An abstract base for one JDBC session at a time: a single connection, opened lazily and reopened
 * after it is closed, through which queries and updates run, with commit, rollback and cleanup.
 * Connection settings come either from ApplicationProperties or from the constructor. Every
 * prepared statement and result set handed out is tracked so the session can close them.
 * Subclasses supply isolation, statement timeouts and the connection's process id. Two static
 * tables are shared by all instances: callers, which holds the instances that are still usable,
 * and activeConnections, which holds each open connection with the query running on it. close()
 * removes an instance from callers, and after that it can no longer connect.
 */
package com.ixtador.core.database;

import com.ixtador.core.mail.InternalNotificationMail;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.error.SystemException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Logger;
import com.ixtador.util.Profiler;
import com.ixtador.util.QueryBuilder;
import com.ixtador.util.Util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Database {

	// constants
	static Logger              cat                                = new Logger(Database.class.getName());
	/**
	 * A second Logger under the same name as cat, used only for the URL lines the two constructors
	 * write.
	 */
	static Logger              urlLog                             = new Logger(Database.class.getName());
	/**
	 * One append-mode writer shared by all instances for profileQuery. It stays null if the static
	 * block fails, and profileQuery then catches the resulting exception and ignores it.
	 */
	private static BufferedWriter profiler;
	/**
	 * Mirrors of the JDBC isolation constants, for passing to setTransactionIsolation without
	 * importing Connection.
	 */
	public static int      TRANSACTION_NONE                  = Connection.TRANSACTION_NONE;
	public static int      TRANSACTION_READ_COMMITTED        = Connection.TRANSACTION_READ_COMMITTED;
	public static int      TRANSACTION_READ_UNCOMMITTED      = Connection.TRANSACTION_READ_UNCOMMITTED;
	public static int      TRANSACTION_REPEATABLE_READ       = Connection.TRANSACTION_REPEATABLE_READ;
	public static int      TRANSACTION_SERIALIZABLE          = Connection.TRANSACTION_SERIALIZABLE;

	/**
	 * Mirrors of the JDBC result set types accepted by getPreparedStatement and
	 * executeQuery(String, int).
	 */
	public static int RESULTSET_TYPE_FORWARD_ONLY = ResultSet.TYPE_FORWARD_ONLY;
	public static int RESULTSET_TYPE_SCROLL_INSENSITIVE = ResultSet.TYPE_SCROLL_INSENSITIVE;

	static {
		// DriverManager's login timeout applies to the whole JVM, so every connection attempt
		// gives up after 5 seconds. The profile file is opened for appending, and any failure is
		// only logged.
		try {
			DriverManager.setLoginTimeout(5);
			profiler = new BufferedWriter(new FileWriter(ApplicationProperties.getProperty("DB_PROFILE_FILE"), true));
		} catch (Exception e) {
			cat.error("Error creating profiler file. Ignoring...");
			cat.error(Util.getStackTrace(e));
		}
	}

	// variables
	private         Connection conn      = null;
	/**
	 * The connection's shared Statement, created in getConnectionInternal. executeUpdate and the
	 * timeout setters use it, while executeQuery makes its own Statement for each call.
	 */
	Statement        stmt      = null;
	/**
	 * Raw prepared statements and result sets still open on the current connection. Both lists are
	 * null until the first connect and are recreated on every connect.
	 */
	Vector           listOfPreparedStatements = null;
	Vector           listOfResultSets = null;

	/**
	 * When false, commit and rollback only log and leave the transaction alone. Only a caller
	 * whose owner equals dbOwner can change it, through setDoCommit.
	 */
	boolean          doCommit  = true;
	boolean          autoCommit = false;

	private String   DB_DRIVER = null;
	private String   DB_URL = null;
	private String   DB_USER = null;
	private String   DB_PASSWORD = null;
	private String   DB_AUTO_COMMIT = null;
	/**
	 * The owner string that setDoCommit and checkAccessible compare against. It is also recorded
	 * in the callers and activeConnections entries.
	 */
	protected String      dbOwner = "";
	protected String      method = "";

	/**
	 * Keyed by Database instance. A key is present from construction until close(), and
	 * getConnectionInternal refuses to connect for an instance that is absent.
	 */
	private static Hashtable callers = new Hashtable();
	/**
	 * Keyed by Connection. Each value holds this instance's currentQuery and currentQueryStartTime
	 * buffers themselves, so readers of the table see the query currently running.
	 */
	private static Hashtable activeConnections = new Hashtable();
	/**
	 * The per-connection query log file. It is null when QUERY_LOGGING_ENABLED is off and after
	 * closeInternal.
	 */
	private BufferedWriter logBOut;
	/**
	 * The level applied to every new connection. It keeps its value across reconnects, even though
	 * closeInternal resets the closing connection to READ_COMMITTED.
	 */
	private int currentTransactionLevel = Database.TRANSACTION_READ_COMMITTED;

	/**
	 * These buffers are cleared in place rather than replaced, because activeConnections holds
	 * references to these exact objects.
	 */
	private StringBuffer currentQuery = new StringBuffer();
	private StringBuffer currentQueryStartTime = new StringBuffer();

	/**
	 * Closing routes through closeResultSet, which removes the result set from listOfResultSets
	 * and closes the Statement that produced it.
	 */
	class InnerResultSet extends ResultSetWrapper {

		public InnerResultSet(ResultSet rs) {
			super(rs);
		}

		public void close() throws SQLException {
			// getWrappedRS is the same raw object that executeQuery added to the list, so the
			// remove matches it.
			closeResultSet(getWrappedRS());
		}
	}

	/**
	 * Writes the query text and the elapsed time of the no-argument executeQuery and executeUpdate
	 * to the per-connection log. Closing it also removes the statement from tracking.
	 */
	class InnerPreparedStatement extends PreparedStatementWrapper {

		String originalQuery = null;

		public InnerPreparedStatement(PreparedStatement ps, String originalQuery) {
			super(ps);
			this.originalQuery = originalQuery;
		}

		public ResultSet executeQuery() throws SQLException {
			try {
				logSQL("ps: " + originalQuery);
				long start = System.currentTimeMillis();
				ResultSet retval =  getWrappedPS().executeQuery();
				logSQLCompleted(start);
				return retval;
			} catch (IxtaDorException e) {
				// logSQL fails only when writing the log file fails. Its checked IxtaDorException
				// cannot pass through a JDBC method signature, so it is wrapped in an unchecked
				// exception.
				throw new RuntimeException("cannot throw IxtaDorException so wrapping it in RuntimeException", e);
			}
		}

		public int executeUpdate() throws SQLException {
			try {
				logSQL("ps: " + originalQuery);
				long start = System.currentTimeMillis();
				int retval = getWrappedPS().executeUpdate();
				logSQLCompleted(start);
				return retval;
			} catch (IxtaDorException e) {
				throw new RuntimeException("cannot throw IxtaDorException so wrapping it in RuntimeException", e);
			}
		}

		public void close() throws SQLException {
			closePreparedStatement(getWrappedPS());
		}
	}

	/**
	 * Reads the connection settings from ApplicationProperties but does not connect.
	 * DB_AUTO_COMMIT that is absent or "false" in any case gives manual commit, and any other
	 * value, for example "yes", gives auto-commit.
	 */
	public Database(String dbOwner, String method ) {
		cat.info("Entering Constructor");
		DB_DRIVER = ApplicationProperties.getProperty("DB_DRIVER");
		DB_URL = ApplicationProperties.getProperty("DB_URL");
		DB_USER = ApplicationProperties.getProperty("DB_USER");
		DB_PASSWORD = ApplicationProperties.getProperty("DB_PASSWORD");
		DB_AUTO_COMMIT = ApplicationProperties.getProperty("DB_AUTO_COMMIT");
		if (DB_AUTO_COMMIT == null || DB_AUTO_COMMIT.equalsIgnoreCase("false")) {
			autoCommit = false;
		} else {
			autoCommit = true;
		}
		cat.debug("DB_DRIVER = " + DB_DRIVER);
		cat.debug("DB_USER = " + DB_USER);
		cat.debug("DB_DRIVER = " + DB_DRIVER);
		cat.debug("DB_AUTO_COMMIT = " + DB_AUTO_COMMIT);
		urlLog.info("DB_URL-1 :" + DB_URL + "~" + dbOwner +"~" + method);
		this.dbOwner = dbOwner;
		this.method = method;

		// The instance must be in callers before its first query, because getConnectionInternal
		// rejects instances that are not.
		addCaller();
		Profiler.addProfile(this);

		cat.info("Leaving Constructor");
	}

	/**
	 * Takes the settings directly instead of from properties, and then registers the instance the
	 * same way as the other constructor.
	 */
	public Database(String driver, String url, String user, String password, boolean autoCommit,String dbOwner,String method) {
		cat.info("Entering Constructor");
		DB_DRIVER = driver;
		DB_URL = url;
		DB_USER = user;
		DB_PASSWORD = password;
		this.autoCommit = autoCommit;
		urlLog.info("DB_URL-2 :" + DB_URL + "~" + dbOwner +"~" + method);
		this.dbOwner = dbOwner;
		this.method = method;
		addCaller();
		Profiler.addProfile(this);
		cat.info("Leaving Constructor");
	}

	private void addCaller() {
		Hashtable details = new Hashtable();
		details.put("classname", dbOwner);
		details.put("methodname", method);
		// Creation time is stored as epoch milliseconds in string form.
		details.put("created", String.valueOf(System.currentTimeMillis()));
		callers.put(this, details);
	}

	private void removeCaller() {
		callers.remove(this);
	}

	/**
	 * Returns the shared table itself, so readers see entries as connections open and close.
	 */
	public static Hashtable getActiveConnections() {
		return activeConnections;
	}

	/**
	 * Becomes false once close() has removed this instance from callers.
	 */
	private boolean isValidDBObj() {
		return callers.containsKey(this);
	}

	private void addActiveConnection(long pid) {
		if (conn != null) {
			Hashtable details = new Hashtable();
			details.put("classname", dbOwner);
			details.put("methodname", method);
			details.put("created", String.valueOf(System.currentTimeMillis()));
			// The process id is stored as a string, and the two query buffers are shared by
			// reference.
			details.put("pid", ""+pid);
			details.put("currentquery", currentQuery);
			details.put("currentquerystarttime", currentQueryStartTime);
			activeConnections.put(conn, details);
		}
	}

	private void removeActiveConnection() {
		activeConnections.remove(conn);
	}

	/**
	 * Silently does nothing when the given owner differs from this.dbOwner. It returns this so
	 * calls can be chained.
	 */
	public Database setDoCommit(String dbOwner, boolean flag)
	throws SystemException {
		cat.info("In setDoCommit with dbOwner:" + dbOwner + ", flag: " + flag);
		if (this.dbOwner.equals(dbOwner)) {
			doCommit = flag;
		}
		return this;
	}

	/**
	 * get a PreparedStatement object corresponding to the given query. It stores the object locally, so that if
	 * the user does not close the prepared statement, it can be closed while session closure.
	 *
	 * @param query text of the query
	 * @return PreparedStatement object corresponding to query
	 * @throws SystemException when the PreparedStatement could not be added to the local list
	 * @throws SqlException
	 * @throws IxtaDorException
	 */
	public PreparedStatement getPreparedStatement(StringBuffer query)
	throws SystemException, SqlException, IxtaDorException {
		// Both shorter overloads end in the three-argument form, with forward-only, read-only
		// defaults.
		return getPreparedStatement(query.toString());
	}
	public PreparedStatement getPreparedStatement(String query)
	throws SystemException, SqlException, IxtaDorException {
		return getPreparedStatement(query, ResultSet.TYPE_FORWARD_ONLY);
	}
	public PreparedStatement getPreparedStatement(String query, int resultSetType)
	throws SystemException, SqlException, IxtaDorException {
		cat.info("Entering getPreparedStatement with query:=" + query);
		PreparedStatement pstmt = null;
		try {
			// Opens the connection if needed, which also ensures listOfPreparedStatements exists
			// before the add.
			getConnection();

			pstmt = conn.prepareStatement(query, resultSetType, ResultSet.CONCUR_READ_ONLY);
			if (!listOfPreparedStatements.add(pstmt)) {
				pstmt.close();
				cat.info("Leaving getPreparedStatement throwing SystemException");
				throw new SystemException(
						getClass(),
						"Unable to add prepared Statement to vector",
						"error");
			}
		} catch (SQLException e) {
			cat.info("Leaving getPreparedStatement throwing SqlException");
			throw new SqlException(getClass(), e, "error");
		} catch (Exception e) {
			cat.info("Leaving getPreparedStatement throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Leaving getPreparedStatement");
		// The list holds the raw statement, so closing through the wrapper removes exactly that
		// element.
		return new InnerPreparedStatement(pstmt, query);
	}

	public ResultSet executeQuery(String query, int resultSetType)
	throws SqlException, IxtaDorException {
		return executeQuery(query, resultSetType, ResultSet.CONCUR_READ_ONLY);
	}

	public ResultSet executeQuery(StringBuffer query)
	throws SqlException, IxtaDorException {
		return executeQuery(query.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public ResultSet executeQuery(String query)
	throws SqlException, IxtaDorException {
		return executeQuery(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Each call creates a new Statement. It is not tracked separately, because closeResultSet
	 * closes it when the result set is closed. The query text is passed through
	 * QueryBuilder.validateQuery before it runs.
	 */
	private ResultSet executeQuery(String query, int resultSetType, int resultSetConcurrency)
	throws SqlException, IxtaDorException {
		cat.info("Entering executeQuery");
		getConnection();
		logSQL(query);
		long start = System.currentTimeMillis();
		ResultSet rs = null;
     
		try {
			// Appending assumes the buffer is empty, which the finally block guarantees after
			// every earlier call.
			currentQuery.append(query);
			Statement stmt = conn.createStatement(resultSetType, resultSetConcurrency);
			cat.info("SQL Select Query : " + query);
			currentQueryStartTime.append(String.valueOf(System.currentTimeMillis()));
			rs = stmt.executeQuery(QueryBuilder.validateQuery(query));
			listOfResultSets.add(rs);
			logSQLCompleted(start);
			profileQuery(start, query);
		}
		catch (SQLException e) {
			// Forces the rollback to run even when doCommit is false, then restores the flag. For
			// example, with doCommit false a failed query still rolls back and doCommit is false
			// again afterwards. The rollback may close the connection if nothing tracked is open,
			// and the next call then reconnects.
			boolean prevDoCommit = doCommit;
			doCommit = true;
			this.rollback();
			doCommit = prevDoCommit;
			profileQuery(start, query, e);
			cat.info("Leaving executeQuery throwing SqlException");
			// An SQLState of 57014 becomes a "Query Timed Out" SqlException. Any other state falls
			// through to the generic one.
			convertAndThrowQueryTimedOutException(e);
			throw new SqlException(getClass(), e, "error");
		}
		catch (Exception e) {
			cat.info("Leaving executeQuery throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		} finally {
			// Clearing on every exit keeps activeConnections from showing a query for an idle
			// connection.
			currentQuery.delete(0, currentQuery.length());
			currentQueryStartTime.delete(0, currentQueryStartTime.length());
		}

		cat.info("Leaving executeQuery");
		return new InnerResultSet(rs);
	}

	private void convertAndThrowQueryTimedOutException(SQLException e) throws SqlException {
		// This throws only for a cancelled query (SQLState 57014, which statement_timeout raises).
		// For any other error it returns, and the caller throws the generic SqlException.
		if ("57014".equals(e.getSQLState())) {
			throw new SqlException(getClass(),"Query Timed Out","error");
		}
	}

	/**
	 * The prefix is three spaces, the date formatted with day-first and hh hours, then " :: ".
	 */
	private String getLogPrefix() {
		cat.debug("Entering getLogPrefix method");
		String formattedDate = Util.getFormattedDate(new Date(), "dd-MM-yyyy hh:mm:ss");
		String logPrefix = "   " + formattedDate + " :: ";
		cat.debug("Exiting getLogPrefix method");
		return logPrefix;
	}

	/**
	 * Does nothing until initLogFile has opened the writer. Each line is flushed right away, so
	 * the file is current even if the process stops.
	 */
	private void logSQL(String query) throws IxtaDorException {
		cat.debug("Entering logSQL method");
		if (this.logBOut == null) {
			cat.debug("Exiting logSQL method without logging, logBOut is null");
			return;
		}
		try {
			this.logBOut.write(getLogPrefix() + query + "\n");
			this.logBOut.flush();
		} catch (IOException e) {
			throw new IxtaDorException(getClass(), e, "error");
		}
		cat.debug("Exiting logSQL method");
	}

	/**
	 * Writes the time since start. For example, start = 1000 and a current time of 1250 gives
	 * "millisecondstaken = 250".
	 */
	private void logSQLCompleted(long start) throws IxtaDorException {
		cat.debug("Entering logSQLCompleted method");
		if (this.logBOut == null) {
			cat.debug("Exiting logSQLCompleted method without logging, logBOut is null");
			return;
		}
		try {
			this.logBOut.write(getLogPrefix() + "millisecondstaken = " + (System.currentTimeMillis() - start) + "\n");
			this.logBOut.flush();
		} catch (IOException e) {
			throw new IxtaDorException(getClass(), e, "error");
		}
		cat.debug("Exiting logSQLCompleted method");
	}

	public int executeUpdate(StringBuffer query) throws SqlException, IxtaDorException {
		return executeUpdate(query.toString());
	}

	/**
	 * Uses the connection's shared stmt, so the default or transaction timeout set on it applies
	 * here.
	 */
	public int executeUpdate(String query)
		throws SqlException, IxtaDorException {
		cat.info("Entering executeUpdate");
		getConnection();
		logSQL(query);
		long start = System.currentTimeMillis();
		// This placeholder is never returned, because the return is reached only after
		// executeUpdate has assigned the real count.
		int result = -99999;

		try {
			currentQuery.append(query);
			cat.info("SQL Non-Select Query : " + query);
			try {
				currentQueryStartTime.append(String.valueOf(System.currentTimeMillis()));
				// The text must pass validateQuery and then validateUpdateQuery. A rejection
				// notifies AdminGroup by mail and is rethrown into the outer catch, which rolls
				// back and profiles as for any SQL failure.
				query = QueryBuilder.validateUpdateQuery(QueryBuilder.validateQuery(query));
			} catch (SQLException e1) {
				cat.info("ExecuteUpdate Error " + e1);
				Hashtable otherInfo = new Hashtable();
				otherInfo.put("classname", dbOwner);
				otherInfo.put("methodname", method);

				InternalNotificationMail.sendErrorNotification(
					"AdminGroup",
					"Error in update/insert query",
					e1,
					otherInfo);
				throw e1;
			}
			result = stmt.executeUpdate(query);
			logSQLCompleted(start);
			profileQuery(start, query);
		}
		catch (SQLException e) {
			boolean prevDoCommit = doCommit;
			doCommit = true;
			this.rollback();
			doCommit = prevDoCommit;

			cat.info("Leaving executeUpdate throwing SqlException");
			// When validation succeeded, query holds the validated text, and that is what is
			// profiled.
			profileQuery(start, query, e);
			convertAndThrowQueryTimedOutException(e);
			throw new SqlException(getClass(), e, "error");
		}
		catch (Exception e) {
			cat.info("Leaving executeUpdate throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		} finally {
			currentQuery.delete(0, currentQuery.length());
			currentQueryStartTime.delete(0, currentQueryStartTime.length());
		}
		cat.info("Leaving executeUpdate");
		return result;
	}

	/**
	 * Returns at once if no connection was ever opened. After a real commit, the connection is
	 * closed only when no tracked prepared statement or result set is still open. Otherwise it
	 * stays open until a later commit, rollback or close(). The instance stays registered, so its
	 * next query reconnects.
	 */
	public void commit() throws SqlException, IxtaDorException {
		cat.info("Entering commit");
		if (conn == null) {
			return;
		}
		try {
			getConnection();
			if (doCommit) {
				logSQL("commit");
				conn.commit();

				if (listOfPreparedStatements.size() == 0 && listOfResultSets.size() == 0) {
					closeInternal();
				}
			} else {
				cat.info("Did not commit as doCommit was false");
			}
		} catch (SQLException e) {
			cat.info("Leaving commit throwing SqlException");
			throw new SqlException(getClass(), e, "error");
		} catch (Exception e) {
			cat.info("Leaving commit throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Leaving commit");
	}

	/**
	 * Mirrors commit: it rolls back only when doCommit is true, and it closes the connection under
	 * the same empty-lists condition.
	 */
	public void rollback() throws SqlException, IxtaDorException {
		cat.info("Entering rollback");
		if (conn == null) {
			return;
		}
		try {
			getConnection();
			if (doCommit) {
				logSQL("rollback");
				conn.rollback();

				if (listOfPreparedStatements.size() == 0 && listOfResultSets.size() == 0) {
					closeInternal();
				}
			} else {
				cat.info("Ignoring Rollback");
			}
		} catch (SQLException e) {
			cat.info("Entering rollback throwing SqlException");
			throw new SqlException(getClass(), e, "error");
		} catch (Exception e) {
			cat.info("Entering rollback throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Entering rollback");
	}

	/**
	 * With the matching owner this forces a rollback even when doCommit is false, then restores
	 * the old flag. With a different owner setDoCommit does nothing, so the rollback follows the
	 * current doCommit.
	 */
	public void releaseConnection(String dbOwner) throws IxtaDorException {
		boolean earlierDoCommit = doCommit;
		setDoCommit(dbOwner, true);
		releaseConnection();
		setDoCommit(dbOwner, earlierDoCommit);
	}

	/**
	 * Releasing is a rollback. The connection actually closes only when nothing tracked is still
	 * open.
	 */
	public void releaseConnection() throws IxtaDorException {
		cat.info("Entering releaseConnection method");
		rollback();
		cat.info("Exiting releaseConnection method");
	}

	/**
	 * The level is kept for every future connection. If a connection is already open the level is
	 * applied now. Otherwise a connection is opened, and that opening applies it.
	 */
	public void setTransactionIsolation(int level) throws SqlException, IxtaDorException {
		cat.info("Entering setTransactionIsolation");
		try {
			if (conn == null) {
				this.currentTransactionLevel = level;
				getConnection();					//getConnection will set the currentTransactionLevel of conn to currentTransactionLevel
			} else {
				this.currentTransactionLevel = level;
				setTransactionIsolationInternal(conn, currentTransactionLevel);
			}
		} catch (SQLException e) {
			cat.info("Leaving commit throwing SqlException");
			throw new SqlException(getClass(), e, "error");
		} catch (Exception e) {
			cat.info("Leaving commit throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Leaving setTransactionIsolation");
	}

	protected abstract void setTransactionIsolationInternal(Connection conn, int level) throws SQLException;

	/**
	 * this method closes the PreparedStatement and removes it from the local list
	 *
	 * @param ps PreparedStatement object to be closed
	 * @throws SQLException if anything goes wrong while closing the object
	 */
	private void closePreparedStatement(PreparedStatement ps)
	throws SQLException {
		cat.info("Entering closePreparedStatement method");
		// The statement is removed before it is closed, so it leaves tracking even if close
		// throws.
		listOfPreparedStatements.remove(ps);
		ps.close();
		cat.info("Exiting closePreparedStatement method");
	}

	private void closeResultSet(ResultSet rs)
	throws SQLException {
		cat.info("Entering closeResultSet method");
		listOfResultSets.remove(rs);
		// The Statement is fetched before the result set closes, because JDBC methods on a closed
		// ResultSet throw. A PreparedStatement is left open because it is tracked and closed
		// separately, while executeQuery's plain Statement is closed here.
		Statement astmt = rs.getStatement();
		rs.close();
		if (!(astmt instanceof PreparedStatement)) {
			astmt.close();
		}
		cat.info("Exiting closeResultSet method");
	}

	/**
	 * this method closes the given ResultSet
	 *
	 * @param rs ResultSet object to be closed
	 * @throws IxtaDorException if anything goes wrong while closing the object
	 */
	public void close(ResultSet rs) throws IxtaDorException {
		// An InnerResultSet passed here goes through closeResultSet and tracking. A raw result set
		// is just closed.
		try {
			rs.close();
		} catch (SQLException e) {
			throw IxtaDorException.getException(getClass(), e, "error");
		}
	}

	/**
	 * this method closes the given PreparedStatement
	 *
	 * @param ps PreparedStatement object to be closed
	 * @throws IxtaDorException if anything goes wrong while closing the object
	 */
	public void close(PreparedStatement ps) throws IxtaDorException {
		// An InnerPreparedStatement passed here is also removed from tracking. A raw statement is
		// just closed.
		try {
			ps.close();
		} catch (SQLException e) {
			throw IxtaDorException.getException(getClass(), e, "error");
		}
	}

	public void close() throws SqlException, IxtaDorException {
		cat.info("Entering close with connection = " + conn);
		// The instance is unregistered first, so any later use fails with "cannot use Database
		// object after it is closed" when it tries to reconnect.
		removeCaller();
		closeInternal();
		cat.info("Leaving close");
	}

	/**
	 * Does nothing when there is no connection, so repeated calls do no harm. The steps run in
	 * this order: end the log block and close the log, close the tracked statements and result
	 * sets, unlist the connection, roll back uncommitted work, reset isolation to READ_COMMITTED
	 * and commit that, then close stmt and the connection.
	 */
	private void closeInternal() throws IxtaDorException {
		cat.info("Entering closeInternal method");
		try {
			if (conn != null) {
				if (this.logBOut != null) {
					try {
						this.logBOut.write(getLogPrefix() + "}\n");
						this.logBOut.close();
						this.logBOut = null;
					} catch (IOException e) {
					}
				}
				if (listOfPreparedStatements != null) {
					// iterate over a copy, since elements are removed from the list while closing
					Enumeration e = new Vector(listOfPreparedStatements).elements();
					PreparedStatement pst = null;
					while (e.hasMoreElements()) {
						pst = (PreparedStatement)e.nextElement();
						listOfPreparedStatements.remove(pst);
						pst.close();
					}
				}
				if (listOfResultSets != null) {
					// iterate over a copy, since elements are removed from the list while closing
					Enumeration e = new Vector(listOfResultSets).elements();
					ResultSet rs = null;
					while (e.hasMoreElements()) {
						rs = (ResultSet)e.nextElement();
						listOfResultSets.remove(rs);
						rs.close();
					}
				}
				removeActiveConnection();
				// Uncommitted work is discarded, not saved, when the connection closes.
				if (! conn.getAutoCommit()) conn.rollback();
				setTransactionIsolationInternal(conn, Database.TRANSACTION_READ_COMMITTED);
				if (! conn.getAutoCommit()) conn.commit();
				if (stmt != null)
					stmt.close();
				conn.close();
				conn = null;
			}
		} catch (SQLException e) {
			cat.info("Leaving closeInternal throwing SqlException");
			throw new SqlException(getClass(), e, "error");
		} catch (Exception e) {
			cat.info("Leaving closeInternal throwing IxtaDorException");
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Exiting closeInternal method");
	}

	/**
	 * Checking conn again inside the lock means two threads arriving together open only one
	 * connection. Once connected, the method does nothing.
	 */
	private void getConnection() throws SqlException, IxtaDorException {
		cat.info("Entering getConnection");
		long time = System.currentTimeMillis();
		if (conn == null) {
			synchronized(this) {
				if (conn == null) {
					getConnectionInternal();
				}
			}
		}
		time = System.currentTimeMillis() - time;
		cat.info("Leaving getConnection - Time Taken " + time + " ms");
	}

		/**
		 * Runs in two phases, each of which closes and clears conn if it fails. The first phase
		 * checks the instance and its settings, connects, and sets the commit mode and isolation.
		 * The second phase creates stmt, applies the timeout, prepares tracking and registers the
		 * connection.
		 */
		private void getConnectionInternal() throws IxtaDorException {
			boolean ready = false;
			try {
				if (!isValidDBObj()) {
					throw new IxtaDorException(getClass(), "cannot use Database object after it is closed", "error");
				}

				// A driver or URL for which Util.parseData yields null is reported as missing
				// before any connection is tried.
				if ((Util.parseData(DB_DRIVER)) == null) {
					throw new IxtaDorException(getClass(), "DB_DRIVER not available", "error");
				}
				if ((Util.parseData(DB_URL)) == null) {
					throw new IxtaDorException(getClass(), "DB_URL not available",  "error");
				}
				Class.forName(DB_DRIVER).newInstance();

				// With neither credential set, only the URL is used. Otherwise a missing
				// credential is replaced by an empty string in the field itself, so getDBUser and
				// getDBPassword return "" after connecting.
				if (DB_USER == null && DB_PASSWORD == null) {
					long time = System.currentTimeMillis();
					cat.info("just before db getConnection");
					conn = DriverManager.getConnection(DB_URL);
					time = System.currentTimeMillis() - time;
					cat.info("getConnection Connection Establish - Time Taken " + time + " ms");
				} else {
					if (DB_USER == null) {
						DB_USER = "";
					}
					if (DB_PASSWORD == null) {
						DB_PASSWORD = "";
					}

					long time = System.currentTimeMillis();
					cat.info("just before db getConnection");
					conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
					time = System.currentTimeMillis() - time;
					cat.info("getConnection Connection Establish - Time Taken " + time + " ms");
				}

				// Each branch switches the mode to the opposite value and then back, ending in the
				// configured mode: auto-commit on when autoCommit is true, and manual commit when
				// it is false.
				if (autoCommit) {
					conn.setAutoCommit(false);
					conn.setAutoCommit(true);
				} else {
					conn.setAutoCommit(true);
					conn.setAutoCommit(false);
				}
				setTransactionIsolationInternal(conn, currentTransactionLevel);
				ready = true;
			} catch (SQLException e) {
				cat.info("Leaving getConnection throwing SqlException:"+ e.toString());
				throw new SqlException(getClass(), "There was an error while connecting to the database. Please retry.", "error");
			} catch (Exception e) {
				cat.info("Leaving getConnection throwing IxtaDorException");
				throw IxtaDorException.getException(getClass(), e, "error");
			} finally {
				// A connection whose mode could not be set is closed, so the next call connects afresh.
				if (!ready && conn != null) {
					try { conn.close(); } catch (SQLException e) { }
					conn = null;
				}
			}

				long time =  System.currentTimeMillis();
				ready = false;
				try {
					time =  System.currentTimeMillis()-time;
					cat.info("getConnection After AutoCommit On-Off - Time Taken " + time + " ms");

					time =  System.currentTimeMillis();
					// The shared stmt is created here, and resetStatementTimeoutToDefault then
					// sets the STATEMENT_TIMEOUT property on it.
					stmt = conn.createStatement();
					time =  System.currentTimeMillis()-time;

					cat.info("getConnection AftercreateStatement - Time Taken " + time + " ms");
					resetStatementTimeoutToDefault();

					// In manual-commit mode this commits whatever the setup ran, so the caller's
					// first statement starts a new transaction.
					if (!conn.getAutoCommit())
						conn.commit();
					listOfPreparedStatements = new Vector();
					listOfResultSets = new Vector();

					// The same process id goes into activeConnections and names the query log
					// file.
					long pid = getConnectionPID(stmt);
					addActiveConnection(pid);
					initLogFile(pid);
					ready = true;
				} catch (SQLException e) {
					cat.info("Leaving getConnection throwing SqlException");
					throw new SqlException(getClass(), e, "error");
				}
				catch (Exception e) {
					cat.info("Leaving getConnection throwing IxtaDorException");
					throw IxtaDorException.getException(getClass(), e, "error");
				} finally {
					// A connection whose setup failed is closed, so the next call connects afresh.
					if (!ready) {
						removeActiveConnection();
						try { conn.close(); } catch (SQLException e) { }
						conn = null;
					}
				}

	}

	/**
	 * Applies STATEMENT_TIMEOUT to the shared stmt through the subclass hook. For example, the
	 * value "30000" is passed as 30000L.
	 */
	public void resetStatementTimeoutToDefault() throws IxtaDorException {
		cat.info("Entering resetStatementTimeoutToDefault method");
		//read the statement timeout from application properties
		try {
			String property = ApplicationProperties.getProperty("STATEMENT_TIMEOUT");
			cat.info("app pref STATEMENT_TIMEOUT = " + property);
			// STATEMENT_TIMEOUT must be a whole number. A missing or non-numeric value makes
			// Long.parseLong throw, and this is reported as a IxtaDorException.
			setStatementTimeoutInternal(stmt, Long.parseLong(property));
			cat.info("statement_timeout successfully set to = " + property);
		} catch (NumberFormatException e) {
			throw new IxtaDorException(
				getClass(),
				"did not find apppref STATEMENT_TIMEOUT = "
					+ ApplicationProperties.getProperty("STATEMENT_TIMEOUT"),
				"error");
		} catch (SQLException e) {
			// A failure to apply the timeout is reported as IxtaDorException, the same exception
			// type as a bad property value.
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Exiting resetStatementTimeoutToDefault method");
	}

	/**
	 * Overrides the timeout on the shared stmt through the subclass hook. stmt exists only while a
	 * connection is open.
	 */
	public void setStatementTimeoutForTransaction(long milliseconds) throws IxtaDorException {
		cat.info("Entering setCustomStatementTimeout method");
		try {
			setStatementTimeoutForTransactionInternal(stmt, milliseconds);
		} catch (SQLException e) {
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		cat.info("Exiting setCustomStatementTimeout method");
	}
	protected abstract void setStatementTimeoutInternal(Statement stmt, long milliseconds) throws SQLException;
	protected abstract void setStatementTimeoutForTransactionInternal(Statement stmt, long milliseconds) throws SQLException;

	/**
	 * The process id returned here is stored in activeConnections and used to name the query log
	 * file.
	 */
	protected abstract long getConnectionPID(Statement stmt) throws SQLException;

	/**
	 * Acts only when QUERY_LOGGING_ENABLED equals "true" in any case. For example, pid 4242 gives
	 * the file QUERY_LOG_BASE_DIR/4242.log, which is opened for appending so earlier blocks
	 * remain. The header names owner.method() and opens a "{" block, which closeInternal closes
	 * with "}".
	 */
	private void initLogFile(long pid) throws IOException, IxtaDorException {
		String loggingEnabled = ApplicationProperties.getProperty("QUERY_LOGGING_ENABLED");
		if ("true".equalsIgnoreCase(loggingEnabled)) {
			String logDir = ApplicationProperties.getProperty("QUERY_LOG_BASE_DIR");
			String file = logDir + "/" + pid + ".log";
			if (logBOut != null) {
				logBOut.close();
			}
			logBOut = null;
			try {
				logBOut = new BufferedWriter(new FileWriter(file, true));
				logBOut.write("\n");
				logBOut.write(getLogPrefix() + dbOwner + "." + method + "()\n");
				logBOut.write(getLogPrefix() + "{\n");
			} catch (IOException e) {
				throw new IxtaDorException(getClass(), e, "error");
			}
		}
	}

	/**
	 * Returns the shared table of registered instances itself.
	 */
	public static Hashtable getCallingMethods(){
		return callers;
	}

	public boolean isCommitable(){
		return doCommit;
	}

	/**
	 * The user and password are left out of this text.
	 */
	public String toString() {
		return "DBObj => {DB_URL: " + DB_URL  + " , autoCommit: " + autoCommit + ", doCommit: " + doCommit + "}";
	}

	public boolean checkAccessible(String dbOwner) {
		cat.debug("Entering checkAccessible dbOwner:"+dbOwner);
		cat.debug(" this.dbOwner:"+this.dbOwner);
		// A null owner is never accessible.
		return dbOwner != null && this.dbOwner.equals(dbOwner);
	}

	public String getDBDriver() {
		return DB_DRIVER;
	}

	public String getDBURL() {
		return DB_URL;
	}

	public String getDBUser() {
		return DB_USER;
	}

	/**
	 * Returns the password as stored, which is the empty string after a connect that replaced a
	 * null.
	 */
	public String getDBPassword() {
		return DB_PASSWORD;
	}

	private void profileQuery(long start, String query) {
		profileQuery(start, query, null);
	}

	/**
	 * Runs only when ProfileDB is exactly "true", matched case-sensitively. With MinQueryTime 500,
	 * a 320 ms query is skipped and a 750 ms one is written, and with no MinQueryTime every query
	 * is written. Newlines in the query become spaces. Any error, such as a non-numeric threshold
	 * or a null profiler, is logged and ignored so profiling never fails the query.
	 */
	private void profileQuery(long start, String query, Throwable exception) {
		if ("true".equals(ApplicationProperties.getProperty("ProfileDB"))) {
			long elapsed = System.currentTimeMillis() - start;
			try {
				if(ApplicationProperties.getProperty("MinQueryTime") == null || 
						elapsed >= Long.parseLong(ApplicationProperties.getProperty("MinQueryTime"))) {
					query = query.replace('\n', ' ');
					String exceptionMessage = exception == null ? "--" : exception.getMessage();
					profiler.write(elapsed + "|" + exceptionMessage + "|" + Util.getFormattedDate("dd-MM-yy hh:mm") + "|" + dbOwner + "|" + method + "|" + query + "\n\n");
					profiler.flush();
				}
			} catch (Exception e) {
				cat.error("Error logging query time. Ignoring...");
			}
		}
	}
}

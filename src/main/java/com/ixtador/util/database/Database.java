package com.ixtador.util.database;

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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base for a single JDBC connection with one shared update statement; subclasses supply the
 * dialect-specific queries, id lookups and server dates.
 */
public abstract class Database {

	private static Logger cat =
		new Logger(Database.class.getName());

	/**
	 * Opened in append mode once per class load; if opening fails it stays null, and
	 * profileQuery's catch then swallows the resulting exception.
	 */
	protected static BufferedWriter profiler=null;

	static {
		try{profiler=new BufferedWriter(new FileWriter(ApplicationProperties.getProperty("DB_PROFILE_FILE"),true));}
		catch(Exception e){
			cat.error("Error creating profiler file. Ignoring...");
			cat.error(Util.getStackTrace(e));}
	}
	
	protected Connection conn = null;
	protected Statement stmt = null;
	protected List listOfPreparedStatements = null;
	protected List listOfStatements = null;
	protected boolean doCommit = true; 
	protected boolean autoCommit = false;
	protected String DB_DRIVER = null;
	protected String DB_URL = null;
	protected String DB_USER = null;
	protected String DB_PASSWORD = null;
	protected String DB_AUTO_COMMIT = null;
	protected String dbOwner="";
	protected String method="";
	/**
	 * Shared by every instance and keyed by connection; an entry is added in the constructors only
	 * when a connection exists, and removed in close().
	 */
	protected static Hashtable caller = new Hashtable();

	/**
	 * This method retrieves the Db connection based on global configuration file parameters
	 *
	 */
	public Database (String dbOwner, String method) throws SqlException, IxtaDorException{
		cat.info("Entered Constructor");
		DB_DRIVER = ApplicationProperties.getProperty("DB_DRIVER");
		DB_URL = ApplicationProperties.getProperty("DB_URL");		
		DB_USER = ApplicationProperties.getProperty("DB_USER");
		DB_PASSWORD = ApplicationProperties.getProperty("DB_PASSWORD");
		DB_AUTO_COMMIT = ApplicationProperties.getProperty("DB_AUTO_COMMIT");

		// Any value other than null or "false" (in any case) enables auto commit, so "no" or "0"
		// turns it on.
		if(DB_AUTO_COMMIT == null || DB_AUTO_COMMIT.equalsIgnoreCase("false")){
			autoCommit = false;
		}else{
			autoCommit = true;
		}
		
		cat.debug("DB_DRIVER = "+DB_DRIVER);
		cat.debug("DB_USER = "+DB_USER);
		cat.debug("DB_DRIVER = "+DB_DRIVER);
		cat.debug("DB_AUTO_COMMIT = "+DB_AUTO_COMMIT);

		// Must run before registration below, because the connection is the key in the caller
		// table; if it throws, nothing is registered.
		getConnection();
		
		this.dbOwner = dbOwner;
		this.method = method;
		
		if(conn != null){
			Hashtable details = new Hashtable();
			details.put("classname", dbOwner);
			details.put("methodname", method);
			details.put("created",String.valueOf(System.currentTimeMillis()));
			caller.put(conn,details);
		}

		Profiler.addProfile(this);

		cat.info("Leaving Constructor");
	}

	/**
	 * This method retrieves the Db connection based on passed configuration parameters
	 *
	 */
	public Database (String driver, String url, String user, String password, boolean autoCommit, String dbOwner, String method) throws SqlException, IxtaDorException{
		cat.info("Entered Constructor");
		DB_DRIVER = driver;
		DB_URL = url;		
		DB_USER = user;
		DB_PASSWORD = password;
		this.autoCommit = autoCommit;
			
		getConnection();
		
		this.dbOwner = dbOwner;
		this.method = method;
		
		if(conn != null){
			Hashtable details = new Hashtable();
			details.put("classname", dbOwner);
			details.put("methodname", method);
			details.put("created",String.valueOf(System.currentTimeMillis()));
			caller.put(conn,details);
		}
		
		Profiler.addProfile(this);
		
		cat.info("Leaving Constructor");
	}

	/**
	 * This method will execute the select query.
	 *
	 * @exception	SqlException	If any error occurs while executing
	 */
	public ResultSet executeQuery(String query) throws SqlException, IxtaDorException{
		cat.info("Entered executeQuery");
		long start = System.currentTimeMillis();
		ResultSet rs = null;
		try {			
			// A fresh statement per query, because re-executing the shared stmt would close the
			// result set returned earlier; each one is kept in listOfStatements.
			Statement stmt = conn.createStatement();
			listOfStatements.add(stmt);
			cat.info("SQL Select Query : "+query);
			// The raw query is logged, but the value returned by QueryBuilder.validateQuery is
			// what gets executed.
			rs = stmt.executeQuery(QueryBuilder.validateQuery(query));
		}
		catch (SQLException e){ 
			cat.info("Leaving executeQuery throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}catch(Exception e) {
			cat.info("Leaving executeQuery throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		// Only successful queries are profiled; failures leave the method by throwing first.
		profileQuery(start,query);
		cat.info("Leaving executeQuery");
		return rs;
	}

	/**
	 * This method will execute the select query.
	 *
	 * @exception	SqlException	If any error occurs while executing
	 */
	public ResultSet executeQuery(StringBuffer query) throws SqlException, IxtaDorException{
		return executeQuery(query.toString());
	}

	/**
	 * This method will execute the select query.
	 *
	 * @exception	SqlException	If any error occurs while executing
	 */
	public abstract ResultSet executeQuery(String query, int limit, int offset) throws SqlException, IxtaDorException;

	/**
	 * This method will execute the select query.
	 *
	 * @exception	SqlException	If any error occurs while executing
	 */
	public abstract ResultSet executeQuery(String query, boolean updateLock) throws SqlException, IxtaDorException;

	/**
	 * This method will execute the update query.
	 *
	 * @exception	SqlException	If any error occurs while executing
	 */
	public int executeUpdate(String query) throws SqlException, IxtaDorException{
		cat.info("Entered executeUpdate");
		long start = System.currentTimeMillis();
		int result;
		try { 
			cat.info("SQL Non-Select Query : "+query);
			// Uses the shared statement, so updates never touch result sets handed out by
			// executeQuery.
			result = stmt.executeUpdate(QueryBuilder.validateQuery(query));
		}catch (SQLException e){
			cat.info("Leaving executeUpdate throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}catch(Exception e) {
			cat.info("Leaving executeUpdate throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		profileQuery(start,query);
		cat.info("Leaving executeUpdate");
		return result;
	}

	/**
	 * This method will execute the update query.
	 *
	 * @exception	SqlException	If any error occurs while executing
	 */
	public int executeUpdate(StringBuffer query) throws SqlException, IxtaDorException{
		return executeUpdate(query.toString());
	}

	/**
	 * The Id generated for the auto increment column when any insert query is executed
	 *
	 */
	public abstract int getGeneratedId(String idSource, String idName) throws SqlException, IxtaDorException;

	/**
	 * The Id generated for the auto increment column when any insert query is executed
	 *
	 */
	public abstract int getGeneratedId() throws SqlException, IxtaDorException;
	
	/**
	 * This method return the next id in the table
	 * 
	 */
	public abstract int getNextId(String idSource, String idName) throws SqlException, IxtaDorException;

	/**
	 * This method return the prepared statement object
	 * Always call this method to get the prepared statement
	 *
	 */
	public PreparedStatement getPreparedStatement(String query) throws SystemException, SqlException, IxtaDorException{
		cat.info("Entered getPreparedStatement");
		PreparedStatement pstmt = null;
		try {
			cat.info("PreparedStatemnt = "+query);
			// Every prepared statement is kept in listOfPreparedStatements; closePreparedStatement
			// does not remove it.
			pstmt = conn.prepareStatement(query);
			if(!listOfPreparedStatements.add(pstmt)){
				pstmt.close();				
				cat.info("Leaving getPreparedStatement throwing SystemException");
				throw new SystemException(getClass(),"Unable to add prepared Statement to vector","error");
			}
		}
		catch (SQLException e){ 
			cat.info("Leaving getPreparedStatement throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}catch(Exception e) {
			cat.info("Leaving getPreparedStatement throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		cat.info("Leaving getPreparedStatement");
		return pstmt;
	}

	/**
	 * This method return the prepared statement object
	 * Always call this method to get the prepared statement
	 *
	 */
	public PreparedStatement getPreparedStatement(StringBuffer query) throws SystemException, SqlException, IxtaDorException{
		return getPreparedStatement(query.toString());
	}

	/**
	 * This method does nothing with the prepared statement and always returns false.
	 *
	 */
	public boolean closePreparedStatement(PreparedStatement preparedStatement) throws SystemException, SqlException, IxtaDorException{
		return false;
	}

	/**
	 * This method setsDoCommit method is for disabling the database from committing
	 * the queries executed.
	 *
	 */
	public Database setDoCommit(String dbOwner, boolean doCommit) throws SystemException{		
		cat.info("In setDoCommit with dbOwner: "+dbOwner+", doCommit: "+doCommit);
		// Only the owner that created this object can change the flag; other callers are silently
		// ignored, yet this is still returned so calls can be chained.
		if(this.dbOwner.equals(dbOwner))
			this.doCommit = doCommit;
		return this;
	}

	/**
	 * This method is commits the queries to the database.
	 *
	 */
	public void commit() throws SqlException, IxtaDorException{		
		cat.info("Entered commit");
		try{
			// With doCommit false, commit is a no-op, so an outer owner decides when the
			// transaction ends.
			if(doCommit){
				conn.commit();
			}else{
				cat.info("Did not commit as doCommit was false");
			}
		}
		catch (SQLException e){
			cat.info("Leaving commit throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}
		catch (Exception e){
			cat.info("Leaving commit throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		cat.info("Leaving commit");
	}

	/**
	 * This method rollsback the queries to the database.
	 *
	 */
	public void rollback() throws SqlException, IxtaDorException{		
		cat.info("Entered rollback");
		try{			
			// Rollback is skipped under the same rule as commit, leaving the outer owner's
			// transaction intact.
			if(doCommit){				
				conn.rollback();
			}else{
				cat.info("Ignoring Rollback since doCommit is false");
			}
		}
		catch (SQLException e){
			cat.info("Leaving rollback throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}
		catch (Exception e){
			cat.info("Leaving rollback throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		cat.info("Leaving rollback");
	}
	
	/**
	 * This method closes the database connection object.
	 *
	 */
	public void close()throws SqlException, IxtaDorException{		
		cat.info("Entered close with connection = "+conn);
		try{		
			if(conn!=null){
				// Anything not yet committed is rolled back before closing, so callers must commit
				// first; conn is closed and set to null even when that fails, so a second close,
				// such as from finalize, does nothing.
				try{
					stmt.close();
					if(!conn.getAutoCommit()) conn.rollback();
				}finally{
					caller.remove(conn);
					conn.close();
					conn = null;
				}
			}
		}
		catch (SQLException e){
			cat.info("Leaving close throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}
		catch (Exception e){
			cat.info("Leaving close throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		cat.info("Leaving close");
	}

	/**
	 * This method gets the server date.
	 *
	 */
	public abstract String getCreationDt()throws IxtaDorException;

	/**
	 * This method gets the server date in the specified format.
	 *
	 */
	public abstract String getCreationDt(String timestamp, boolean quoteRequired)throws IxtaDorException;

	/**
	 * This method gets the server timestamp.
	 *
	 */
	public abstract String getTimestamp()throws IxtaDorException;
	
	/**
	 * This method checks if the database can be committed or not.
	 *
	 */
	public boolean isCommitable(){
		return doCommit;
	}

	/**
	 * This method checks if the database object can be accessed.
	 *
	 */
	public boolean checkAccessible(String dbOwner)
	{
		cat.info("Entered checkAccessible with dbOwner:"+dbOwner);
		cat.debug(" this.dbOwner:"+this.dbOwner);
		// A null argument always gives false.
		if(dbOwner!=null && this.dbOwner.equals(dbOwner))return(true);
		else return(false);
	}
	
	/**
	 * Returns the live shared table rather than a copy, so callers see every open connection.
	 */
	public static Hashtable getCallingMethods(){
		return caller;
	}

	protected void getConnection() throws SqlException, IxtaDorException
	{
		cat.info("Entered getConnection");
		long time = System.currentTimeMillis();

		try{
			// Driver and URL are both required; a null from Util.parseData is treated as missing.
			if(Util.parseData(DB_DRIVER) == null){
				throw new IxtaDorException(this.getClass(),"DB_DRIVER not available", "error");
			}
			if(Util.parseData(DB_URL) == null){
				throw new IxtaDorException(this.getClass(),"DB_URL not available", "error");
			}
			// Loading the driver class registers it with DriverManager.
			Class.forName(DB_DRIVER).newInstance();

			// With neither user nor password set, the URL-only overload is used; if just one is
			// set, the other becomes an empty string.
			if((DB_USER == null) && (DB_PASSWORD == null)){
				conn = DriverManager.getConnection(DB_URL);
			}
			else{
				if(DB_USER == null) DB_USER = "";
				if(DB_PASSWORD == null) DB_PASSWORD = "";

				conn = DriverManager.getConnection(DB_URL,DB_USER,DB_PASSWORD);
			}
		}
		catch(SQLException e){
			// The SQLException text is only logged; the thrown exception carries a generic retry
			// message.
			cat.info("Leaving getConnection throwing SqlException:"+e.toString());
			throw new SqlException(this.getClass(),"There was an error while connection to the database. " +
						"Please retry.","error");
		}
		catch(Exception e){
			cat.info("Leaving getConnection throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}
		try{
			// Toggle auto commit to the opposite value first, then set the wanted mode
			if(autoCommit){
				conn.setAutoCommit(false);
				conn.setAutoCommit(true);
			}else{
				conn.setAutoCommit(true);
				conn.setAutoCommit(false);
			}
			// The shared statement and both lists exist only after a connection succeeds; if it
			// fails they stay null.
			stmt = conn.createStatement();
			listOfPreparedStatements = new ArrayList();
			listOfStatements = new ArrayList();
		}
		catch (SQLException e){ 
			cat.info("Leaving getConnection throwing SqlException");
			throw new SqlException(this.getClass(),e,"error");
		}
		catch(Exception e){
			cat.info("Leaving getConnection throwing IxtaDorException");
			throw IxtaDorException.getException(this.getClass(),e,"error");
		}

		time = System.currentTimeMillis()-time;
		cat.info("Leaving getConnection - Time Taken "+time+" ms");
	}
	
	/**
	 * Writes only when ProfileDB is exactly "true". MinQueryTime is in milliseconds: with 500, a
	 * 320 ms query is skipped and a 750 ms one is written as "750:<date>:owner:method:query"
	 * followed by a blank line. With no MinQueryTime every query is written; a non-numeric value
	 * throws, is caught, and nothing is written.
	 */
	private void profileQuery(long start,String query){
		if("true".equals(ApplicationProperties.getProperty("ProfileDB"))){
			long elapsed=System.currentTimeMillis()-start;
			try{
				if(ApplicationProperties.getProperty("MinQueryTime")==null||elapsed>=Long.parseLong(ApplicationProperties.getProperty("MinQueryTime"))){
					profiler.write(elapsed+":"+Util.getFormattedDate("dd-MM-yy hh:mm")+":"+dbOwner+":"+method+":"+query+"\n\n");
					profiler.flush();
				}
			}
			catch(Exception e){cat.error("Error logging query time. Ignoring...");}
		}
	}

	/**
	 * Depends on close() doing nothing once conn is null.
	 */
	public void finalize(){
		try{
			cat.info("Entered finalize");
			close();
			cat.info("Leaving finalize");
		}catch(Exception e){
			cat.info("###Finalize###Error in finalize of Database -- "+e);
			System.out.println("###Finalize###Error in finalize of Database -- "+e);
		}
	}
	
	/** 
	 * This method runs ANALYZE on the database.
	 */
	public void maintenanceCron() throws IxtaDorException{
		cat.info("Entered maintenanceCron");

		// Runs through the shared statement and is profiled like any other update.
		executeUpdate("ANALYZE");

		cat.info("Leaving maintenanceCron");
	}
}

/*
 * Records named locks as rows of the execution_lock table, each tagged with an entity id, an
 * optional server node and the caller's request id from LBThreadLocal. Taking a lock inserts a row
 * and commits; releasing deletes rows by lock name, entity id or server node and commits;
 * lockExists only reads.
 */
package com.ixtador.util;

import com.ixtador.core.database.Database;
import com.ixtador.error.DuplicateLockException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Lock{

	private static Logger cat = new Logger(Lock.class.getName());

	public static void executionLock(Database dbObj, int entityId, String lockName) throws DuplicateLockException, IxtaDorException {
		// Delegates with a null server node, so the row's servernode column gets no node name.
		executionLock(dbObj, entityId, lockName, null);
	}

	public static void executionLock(Database dbObj, int entityId, String lockName, String serverNodeName) throws DuplicateLockException, IxtaDorException {
		cat.info("Entering executionLock :: " + lockName);
		try{
			QueryBuilder qb = new QueryBuilder();
			qb.setTable("execution_lock");
			qb.setInsert(entityId, "entityid", true, false);
			qb.setInsert(lockName, "lockname", true, true);
			qb.setInsert(serverNodeName, "servernode", true, false);
			// Stores the current thread's request id, so a lock row shows which request took it.
			qb.setInsert(LBThreadLocal.get(), "threadid", true, false);

			dbObj.executeUpdate(qb.getQuery());
			dbObj.commit();
		}catch(SqlException sql){
		    // Rolls back the failed insert before deciding which exception to throw.
		    dbObj.rollback();
			// A clash is detected only by the database message containing "duplicate key"; any
			// other SqlException is rethrown unchanged.
			if(sql.getMessage().indexOf("duplicate key")!=-1){
				throw new DuplicateLockException(Lock.class, "Duplicate Lock on the name "+lockName,"debug");
			} else {
				throw sql;
			}
		}
		cat.info("Leaving executionLock");
	}

	public static void executionUnLock(Database dbObj, String lockName) throws IxtaDorException,SqlException{
		cat.info("Entering executionUnLock(String )");
		// Deletes every row with this lock name; the name is escaped before it is placed inside
		// the quoted SQL literal.
		dbObj.executeUpdate("DELETE FROM execution_lock WHERE lockname = '"+QueryBuilder.escape(lockName)+"'");
	    dbObj.commit();
		cat.info("Leaving executionUnLock(String)");
	}

	public static void executionUnLock(Database dbObj, int entityId) throws IxtaDorException,SqlException{
		cat.info("Entering executionUnLock(int)");
		// The id is an int, so it is concatenated into the SQL without quoting or escaping.
		dbObj.executeUpdate("DELETE FROM execution_lock WHERE entityid = " + entityId);
	    dbObj.commit();
		cat.info("Leaving executionUnLock(int)");
	}


	public static void executionUnLockForNode(Database dbObj, String serverNodeName) throws IxtaDorException,SqlException{
		cat.debug("Entering executionUnLock "+serverNodeName);
		// Releases every lock tagged with the given server node in a single delete.
		dbObj.executeUpdate("DELETE FROM execution_lock WHERE servernode = '"+QueryBuilder.escape(serverNodeName)+"'");
	    dbObj.commit();
		cat.debug("Leaving executionUnLock");
	}

	/**
	 * Checks whether there is a given Lock;
	 */
	public static boolean lockExists(Database dbObj, String lockName) throws IxtaDorException,SqlException{
		cat.info("Entering lockExists");
		ResultSet rs = null;
		boolean retValue = false;
		try{
			rs = dbObj.executeQuery("SELECT * FROM execution_lock WHERE lockname = '"+QueryBuilder.escape(lockName)+"'");
			// One matching row is enough for true; the row's contents are not read.
			if(rs.next()){
				retValue = true;
			}
			rs.close();
		}catch(SQLException e){
			throw new SqlException(Lock.class, e,"error");
		}
		return retValue;
	}
}

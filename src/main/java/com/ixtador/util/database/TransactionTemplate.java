/*
 * Runs a subclass's task() as one unit on a shared database object: execute() sets doCommit false
 * for dbOwner before task() runs, and sets it true only around the final commit() or rollback().
 */
package com.ixtador.util.database;

import com.ixtador.error.IxtaDorException;

import java.sql.SQLException;

/**
 * The Template for managing transactions of database operations
 */
public abstract class TransactionTemplate{
	
	protected com.ixtador.core.database.Database dbObj;
	protected String dbOwner;
	
	public TransactionTemplate(com.ixtador.core.database.Database dbObj, String dbOwner){
		this.dbObj = dbObj;
		this.dbOwner = dbOwner;
	}
	
	public final Object execute() throws IxtaDorException{
		try{
			dbObj.setDoCommit(dbOwner,false);
			Object ret = task();
			dbObj.setDoCommit(dbOwner,true).commit();
			dbObj.setDoCommit(dbOwner,false);
			return ret;
		}catch(Exception e){
			dbObj.setDoCommit(dbOwner,true).rollback();
			dbObj.setDoCommit(dbOwner,false);
			// Every failure, including an SQLException from task(), leaves execute() as an
			// IxtaDorException.
			throw IxtaDorException.getException(this.getClass(), e,"error");
		}
		
	}
	
	public abstract Object task() throws IxtaDorException, SQLException;
}

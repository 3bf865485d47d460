/*
 * Fatal conflict exception that can carry a Hashtable of conflicting product keys. The map-taking
 * constructor uses the map's toString as the message and keeps the map for
 * getConflicingProductKeys.
 */
package com.ixtador.error;

import java.util.Hashtable;

public class FatalConflictException extends IxtaDorException {

	public FatalConflictException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType=this.getClass().getName();
	}
	public FatalConflictException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType=this.getClass().getName();
	}
	private Hashtable conflictingProductKeys;
	/**
	 * conflictingProductKeys must not be null, since toString is called on it before anything
	 * else.
	 */
	public FatalConflictException(Class className,Hashtable conflictingProductKeys,String logLevel){
		super(className,conflictingProductKeys.toString(),logLevel);
		errorClassType=this.getClass().getName();
		this.conflictingProductKeys=conflictingProductKeys;
	}
	/**
	 * Returns null for instances built by either of the other two constructors.
	 */
	public Hashtable getConflicingProductKeys(){
		return this.conflictingProductKeys;
	}
}

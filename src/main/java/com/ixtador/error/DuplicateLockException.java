/*
 * Constructors pass a cause or a message to IxtaDorException and then tag errorClassType with this
 * class's name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as a duplicate lock.
 */
public class DuplicateLockException extends IxtaDorException {

	/**
	 * The literal is assigned after super, so it replaces any type name the parent set.
	 */
	public DuplicateLockException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.DuplicateLockException";
	}
	public DuplicateLockException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.DuplicateLockException";
	}
	public DuplicateLockException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.DuplicateLockException";
	}
}

/*
 * Each constructor forwards a cause or a message to IxtaDorException and then tags errorClassType
 * with this class's qualified name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as an invalid argument.
 */
public class InvalidArgumentException extends IxtaDorException {

	/**
	 * The name is a fixed literal, so a subclass would still report InvalidArgumentException.
	 */
	public InvalidArgumentException(Class className,Throwable e,String logLevel) {
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.InvalidArgumentException";
	}
	
	public InvalidArgumentException(Class className, String msg, String logLevel) {
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.InvalidArgumentException";
	}
	public InvalidArgumentException(String className,String msg, String logLevel) {
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.InvalidArgumentException";
	}
}

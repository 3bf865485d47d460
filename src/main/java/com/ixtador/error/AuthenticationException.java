/*
 * Constructors take either a cause or a message, pass it to IxtaDorException and then set
 * errorClassType to this class's fully qualified name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as an authentication failure.
 */
public class AuthenticationException extends IxtaDorException {
	
	/**
	 * Setting errorClassType after super means it replaces whatever value the parent constructor
	 * left in that field.
	 */
	public AuthenticationException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.AuthenticationException";
	}
	public AuthenticationException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.AuthenticationException";
	}
	public AuthenticationException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.AuthenticationException";
	}
	
}

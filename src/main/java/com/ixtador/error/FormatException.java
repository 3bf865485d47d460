/*
 * Each constructor passes a cause or a message up to IxtaDorException and then records this
 * class's name in errorClassType.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as a format failure.
 */
public class FormatException extends IxtaDorException {

	/**
	 * The name is a fixed literal, so a subclass would still report FormatException.
	 */
	public FormatException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.FormatException";
	}
	public FormatException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.FormatException";	
	}
	public FormatException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.FormatException";
	}
}

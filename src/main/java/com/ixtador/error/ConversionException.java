/*
 * Each of the three constructors forwards a cause or a message to IxtaDorException and then
 * records this class's name in errorClassType.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as a conversion failure.
 */
public class ConversionException extends IxtaDorException {

	/**
	 * The name is a fixed literal, so a subclass would still report ConversionException.
	 */
	public ConversionException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.ConversionException";
	}
	public ConversionException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.ConversionException";
	}
	public ConversionException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.ConversionException";
	}
	
}

/*
 * Constructors take either a cause or a message, forward it to IxtaDorException and set
 * errorClassType to this class's name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as an invalid action status.
 */
public class InvalidActionStatusException extends IxtaDorException {

	/**
	 * errorClassType is set after super, so it replaces whatever the parent constructor left
	 * there.
	 */
	public InvalidActionStatusException(Class className,Throwable e,String logLevel) {
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.InvalidActionStatusException";
	}
	
	public InvalidActionStatusException(Class className, String msg, String logLevel) {
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.InvalidActionStatusException";
	}
	public InvalidActionStatusException(String className,String msg, String logLevel) {
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.InvalidActionStatusException";
	}
}

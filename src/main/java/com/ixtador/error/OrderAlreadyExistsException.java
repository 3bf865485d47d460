/*
 * IxtaDorException subtype; every constructor stores class name, message and log level via the
 * base class, which logs a stack trace (for a Throwable only if its message is non-null), then
 * sets errorClassType.
 */
package com.ixtador.error;

public class OrderAlreadyExistsException extends IxtaDorException {

	public OrderAlreadyExistsException(Class className, Throwable e, String logLevel) {
		super(className, e, logLevel);
		errorClassType = "com.ixtador.error.OrderAlreadyExistsException";
	}

	public OrderAlreadyExistsException(Class className, String msg, String logLevel) {
		super(className, msg, logLevel);
		errorClassType = "com.ixtador.error.OrderAlreadyExistsException";
	}
	
	public OrderAlreadyExistsException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.OrderAlreadyExistsException";
	}

}

/*
 * IxtaDorException subtype tagged by errorClassType; in the Throwable constructor the message is
 * the cause's getMessage, so a cause without a message leaves both getMessage and toString
 * returning null.
 */
package com.ixtador.error;

public class OrderLockedForActionException extends IxtaDorException {

	public OrderLockedForActionException(Class className, Throwable e, String logLevel) {
		super(className, e, logLevel);
		errorClassType = "com.ixtador.error.OrderLockedForActionException";
	}

	public OrderLockedForActionException(Class className, String msg, String logLevel) {
		super(className, msg, logLevel);
		errorClassType = "com.ixtador.error.OrderLockedForActionException";
	}
	
	public OrderLockedForActionException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.OrderLockedForActionException";
	}

}

/*
 * IxtaDorException subtype; each constructor calls its base counterpart, which builds and logs the
 * message, and only afterward overwrites errorClassType with a fixed name.
 */
package com.ixtador.error;

public class MessageNotFoundException extends IxtaDorException {
	public MessageNotFoundException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.MessageNotFoundException";
	}

	public MessageNotFoundException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.MessageNotFoundException";
	}
	
	/**
	 * Called reflectively by instantiateException with class name, message and log level in that
	 * order.
	 */
	public MessageNotFoundException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.MessageNotFoundException";
	}

}

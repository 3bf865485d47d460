/*
 * IxtaDorException subtype whose constructors defer to the base ones and then set errorClassType
 * from getClass(), so any subclass reports its own name, not this one's.
 */
package com.ixtador.error;

public class MailNotFoundException extends IxtaDorException {

	public MailNotFoundException(Class className, Throwable e, String logLevel) {
		super(className, e, logLevel);
		errorClassType = getClass().getName();
	}

	public MailNotFoundException(Class className, String msg, String logLevel) {
		super(className, msg, logLevel);
		errorClassType = getClass().getName();
	}
	
	public MailNotFoundException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = getClass().getName();
	}

}

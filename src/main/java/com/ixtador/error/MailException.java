/*
 * A IxtaDorException subtype: each constructor runs the matching base constructor, which logs,
 * then sets errorClassType to this class's name; the three-String form is what
 * instantiateException calls.
 */
package com.ixtador.error;

public class MailException extends IxtaDorException {
	public MailException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.MailException";
	}

	public MailException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.MailException";
	}
	
	public MailException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.MailException";
	}

}

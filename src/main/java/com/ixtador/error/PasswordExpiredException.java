/*
 * IxtaDorException subtype; the constructors differ only in whether the reporting class comes as a
 * Class, whose getName is stored, or as a ready String, before errorClassType is set.
 */
package com.ixtador.error;

public class PasswordExpiredException extends IxtaDorException {
	public PasswordExpiredException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.PasswordExpiredException";
	}

	public PasswordExpiredException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.PasswordExpiredException";
	}
	
	public PasswordExpiredException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.PasswordExpiredException";
	}

}

/*
 * IxtaDorException subtype that sets errorClassType after the base constructor; the Throwable
 * constructor needs a non-null Throwable, since the base reads its getMessage directly.
 */
package com.ixtador.error;

public class SystemException extends IxtaDorException {
	public SystemException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.SystemException";
	}

	public SystemException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.SystemException";
	}
	
	public SystemException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.SystemException";
	}

}

/*
 * IxtaDorException subtype whose three constructors defer to the base class and then tag
 * errorClassType.
 */
package com.ixtador.error;

public class PendingResponseException extends IxtaDorException {
	/**
	 * Class name computed once from the class literal and shared by all three constructors.
	 */
	private static String ERRORCLASS = PendingResponseException.class.getName();
	
	public PendingResponseException(Class className, Throwable e,String logLevel) {
		super(className, e,logLevel);
		errorClassType = ERRORCLASS;
	}
	
	public PendingResponseException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = ERRORCLASS;
	}
	
	public PendingResponseException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = ERRORCLASS;
	}

}

/*
 * IxtaDorException subtype that tags errorClassType with its fixed name after the base constructor
 * has stored and logged class name, message and level, so the logged text never includes
 * errorClassType.
 */
package com.ixtador.error;

public class NoPromoException extends IxtaDorException {
	public NoPromoException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.NoPromoException";
	}

	public NoPromoException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.NoPromoException";
	}
	
	public NoPromoException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.NoPromoException";
	}
}

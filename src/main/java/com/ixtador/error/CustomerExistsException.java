/*
 * Exception for an already existing customer; each constructor forwards to IxtaDorException and
 * then sets errorClassType.
 */
package com.ixtador.error;

public class CustomerExistsException extends IxtaDorException {
	
	/**
	 * getClass().getName() is resolved at run time, so a subclass records its own name rather than
	 * this one.
	 */
	public CustomerExistsException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType=this.getClass().getName();
	}
	public CustomerExistsException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType=this.getClass().getName();
	}
	public CustomerExistsException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType=this.getClass().getName();
	}
	
}

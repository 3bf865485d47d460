/*
 * Constructors forward a cause or a message to IxtaDorException and then tag errorClassType with
 * this class's name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as a missing file.
 */
public class FileNotFoundLBException extends IxtaDorException {
	
	/**
	 * The literal is assigned after super, so it replaces any type name the parent set.
	 */
	public FileNotFoundLBException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.FileNotFoundLBException";
	}
	public FileNotFoundLBException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.FileNotFoundLBException";
	}
	public FileNotFoundLBException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.FileNotFoundLBException";
	}
}

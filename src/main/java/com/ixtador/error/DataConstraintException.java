/*
 * Constructors wrap a cause or a message through IxtaDorException and tag the result with this
 * class's name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as a data constraint failure.
 */
public class DataConstraintException extends IxtaDorException {
	
	/**
	 * All three constructors set the same literal right after super, so the field never depends on
	 * which overload was used.
	 */
	public DataConstraintException(Class className,Throwable e,String logLevel){
		super(className,e,logLevel);
		errorClassType="com.ixtador.error.DataConstraintException";
	}
	public DataConstraintException(Class className, String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.DataConstraintException";
	}
	public DataConstraintException(String className,String msg, String logLevel){
		super(className,msg,logLevel);
		errorClassType="com.ixtador.error.DataConstraintException";
	}

}

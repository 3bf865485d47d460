/*
 * Has only a message constructor and no constructor that takes a cause; it sets errorClassType to
 * its own qualified name.
 */
package com.ixtador.error;

public class DuplicateActionException extends IxtaDorException {

	public DuplicateActionException(Class className, String message, String logLevel){
		super(className,message,logLevel);
		errorClassType = "com.ixtador.error.DuplicateActionException";
	}
	
}

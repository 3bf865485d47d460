/*
 * IxtaDorException subtype; the log level passed in sets the level the base class logs at, and
 * errorClassType gets this class's fixed name once the base constructor returns.
 */
package com.ixtador.error;

public class UserNotFoundException extends IxtaDorException {
	public UserNotFoundException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.UserNotFoundException";
	}

	public UserNotFoundException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.UserNotFoundException";
	}
	
	public UserNotFoundException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.UserNotFoundException";
	}

}

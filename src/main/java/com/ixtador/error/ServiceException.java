/*
 * IxtaDorException subtype; after constructMessage its message starts with this class's name,
 * which instantiateException loads to rebuild a ServiceException through the three-String
 * constructor.
 */
package com.ixtador.error;

public class ServiceException extends IxtaDorException {
	public ServiceException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.ServiceException";
	}

	public ServiceException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.ServiceException";
	}
	
	public ServiceException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.ServiceException";
	}

}

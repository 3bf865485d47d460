package com.ixtador.error;

import com.ixtador.util.Logger;
import com.ixtador.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * Keeps its own message, class name and log level. The Throwable message is always empty because
 * every constructor passes "" to super.
 */
public class IxtaDorException extends Exception {
	static Logger log= new Logger(IxtaDorException.class.getName());
	protected String className = "IxtaDorException";
	private String message=null;
	private String logLevel = "debug";
	public String errorClassType = "com.ixtador.error.IxtaDorException";

	public IxtaDorException(Class classObj, String message,Throwable e, String logLevel) {
		this(classObj.getName(),message,e,logLevel);
	}
	
	/**
	 * e must not be null. Its stack trace is logged only when e carries a message.
	 */
	public IxtaDorException(String className,String message,Throwable e, String logLevel) {
		super("");
		setParameters(className,message,logLevel);
		if (e.getMessage()!= null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
		}
	}

	/**
	 * Takes the message from e, so the message is null when e has none, and the trace is then not
	 * logged.
	 */
	public IxtaDorException(Class className,Throwable e,String logLevel) {
		super("");
		setParameters(className.getName(),e.getMessage(),logLevel);
		if (e.getMessage() != null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
		}
	}

	public IxtaDorException(Class className,String msg,String logLevel) {
		super("");
		setParameters(className.getName(),msg,logLevel);
		StringWriter sw = new StringWriter();
		// Prints this exception's own trace, so the log shows where it was created.
		printStackTrace(new PrintWriter(sw));
		logMessage("Exception has been thrown manually " + sw.toString());
	}

	public IxtaDorException(String className,String msg,String logLevel) {
		super("");
		setParameters(className,msg,logLevel);
		StringWriter sw = new StringWriter();
		printStackTrace(new PrintWriter(sw));
		logMessage("Exception has been thrown manually " + sw.toString());
	}
	
	/**
	 * Turns any Throwable into a IxtaDorException. A null input, or one with a null message, is
	 * replaced by a NullPointerException with text, so the later steps always have a message. The
	 * original is dropped in that case.
	 */
	public static IxtaDorException getException(Class obj,Throwable e,String logLevel) {
		if (e == null) {
			log.debug("Creating New NullPointerException with String value Part 1.");
			e = new NullPointerException("NullPointerException");
		}
		
		log.debug("Source exception in getException():"+Util.getStackTrace(e));
		log.debug("cause exception in getException():"+Util.getStackTrace(e.getCause()));
		
		log.debug("Exception class Name = "+e.getClass().getName());
		
		if (e instanceof InvocationTargetException) {
			log.debug("e instanceof InvocationTargetException. Getting target exception");
			e = ((InvocationTargetException)e).getTargetException();
			log.debug("Target exception is "+e);
			if (e == null) {
				log.debug("Creating New NullPointerException with String value Part 2.");
				e = new NullPointerException("NullPointerException");	
			} else if (e.getMessage() == null) {
				log.debug("Creating New NullPointerException with String value Part 3.");
				e = new NullPointerException("NullPointerException");
			}
		}
			
		if (e.getMessage() == null) {
			log.debug("Creating New NullPointerException with String value Part 4.");
			e = new NullPointerException("NullPointerException");
		}
		
		//JDBC SQLExceptions are wrapped in the application's own SqlException
		log.debug("Exception class Name = "+e.getClass().getName());
		// This must come before the instanceof check below, so the wrapping SqlException is
		// returned as is.
		if (e instanceof SQLException) {
			e = new SqlException(IxtaDorException.class,e,"error");
		}
			
		if (e instanceof IxtaDorException) {
			log.debug("e instanceof IxtaDorException");
			log.log("error", obj.getName() + e.toString(),e);
			return (IxtaDorException)e;
		}
		log.debug("e is not instanceof IxtaDorException. crateing new IxtaDorException");
		return new IxtaDorException(obj,e,logLevel);
	}

	/**
	 * Rebuilds an exception from the text made by constructMessage. The named class needs a public
	 * (String, String, String) constructor. Any failure, including a class that is not a
	 * IxtaDorException, gives a plain IxtaDorException holding the cause.
	 */
	public static IxtaDorException instantiateException(String message) {
		log.debug("Message Recieved = "+message);
		// Fields are separated by the literal "#~#". Fewer than four fields keeps the whole text
		// as the message.
		String[] fields = message.split("#~#");
		if (fields.length < 4) {
			log.debug("IxtaDorException created using instantiateException without proper format message : ");
			return new IxtaDorException(IxtaDorException.class,message,"error");
		}
		IxtaDorException targetObject = null;
		try {
			String className = fields[0];
			log.debug("Exception ClassName = "+className);
			Class c = Class.forName(className);
			Class[] partypes = new Class[] {String.class,String.class,String.class};
			Constructor ct = c.getConstructor(partypes);
			Object[] arglist = new Object[] {fields[1],fields[2],fields[3]};
			log.debug("Arglist[0] = "+arglist[0].toString());
			log.debug("Arglist[1] = "+arglist[1].toString());
			log.debug("Arglist[2] = "+arglist[2].toString());
			log.debug("creating the targetObject");
			targetObject = (IxtaDorException)ct.newInstance(arglist);
		}catch (Throwable e) {
			
			Throwable e1 = e;
			if (e1 instanceof InvocationTargetException) {
				e1 = ((InvocationTargetException)e1).getTargetException();
			}
			targetObject = new IxtaDorException(IxtaDorException.class,e1,"error");
		}
		return targetObject;
	}
	
	public final String getMessage() {
		return message;
	}
		
	public final String getLogLevel() {
		return logLevel;
	}
	
	public final String getClassName() {
		return className;
	}
	
	public final String getExceptionClassType() {
		return errorClassType;
	}

	public final String toString() {
		return getMessage();
	}
	
	/**
	 * Rewrites message into the form instantiateException reads. For example, ServiceException
	 * with class name "Foo", message "bad" and level "error" gives
	 * "com.ixtador.error.ServiceException#~#Foo#~#bad#~#error#~#". Calling it twice nests the
	 * old form.
	 */
	public void constructMessage() {
		log.debug("Message before construction = "+message);
		message = getClass().getName() +"#~#" + className + "#~#" + message + "#~#" + logLevel +"#~#";
		log.debug("Message after construction = "+message);
	}

	private void setParameters(String className,String message,String logLevel) {
		log.info("Entering setParameters");
		this.className = className;
		this.message = message;
		this.logLevel = logLevel;
		log.info("Leaving setParameters");
	}

	private void logMessage(String sw) {
		log.log(logLevel,className + " : "+message+" : "+sw);
	}
	
	
}

/*
 * IxtaDorException subtype that can carry a table of field errors, given as a Hashtable or parsed
 * back from a message in Hashtable.toString form.
 */
package com.ixtador.error;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ValidationException extends IxtaDorException {
	Hashtable error= null;
	public ValidationException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.ValidationException";
	}

	public ValidationException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.ValidationException";
	}
	
	public ValidationException(String className,String msg,String logLevel) {
		super(className, msg, logLevel);
		errorClassType = "com.ixtador.error.ValidationException";
		if (msg.indexOf("{") == 0) {
			// Example: "{age=too low, name=required}" loses its braces, splits on commas and at
			// each first "=", and stores trimmed pairs age to "too low" and name to "required"; a
			// comma inside a value splits it.
			msg = msg.substring(1,msg.length()-1);
			error = new Hashtable();
			StringTokenizer st = new StringTokenizer(msg, ",");
			String data = null;
			String key = null;
			String value = null;
			while (st.hasMoreTokens()) {
				data = st.nextToken();
				key = data.substring(0,data.indexOf("="));
				value = data.substring(data.indexOf("=")+1);
				if (value == null)
					value = "";
				this.error.put(key.trim(), value.trim());
			}
		}
	}
	
	public ValidationException(Class className,Hashtable errors, String logLevel) {
		// The message is the table's toString, so constructMessage then instantiateException
		// recreate the table through the three-String constructor.
		super(className,errors.toString(),logLevel);
		errorClassType = "com.ixtador.error.ValidationException";
		error = errors;
	}
	
	public Hashtable getErrorsHash() {
		return error;
	}
}

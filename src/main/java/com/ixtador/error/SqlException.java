/*
 * IxtaDorException subtype that keeps the SQLException error code and, when the reporting class
 * name contains util.Database, replaces className with the caller found in the wrapped stack
 * trace.
 */
package com.ixtador.error;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class SqlException extends IxtaDorException {
	/**
	 * Stays -9999 unless the wrapped Throwable is an SQLException.
	 */
	int errorCode = -9999;
	public SqlException(Class className,Throwable e, String logLevel) {
		super(className,e,logLevel);
		errorClassType = "com.ixtador.error.SqlException";
		if (className.getName().indexOf("util.Database") != -1) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			StringTokenizer st = new StringTokenizer(sw.toString(),"\n");
			//Take the class name from the stack frame following the Database.execute frame
			while (st.hasMoreElements()) {
				if (st.nextToken().indexOf("Database.execute") != - 1) {
					// Example: next line "\tat com.foo.Bar.run(Bar.java:10)"; switching to a space
					// delimiter consumes "\n\tat", the "(" token gives " com.foo.Bar.run", and
					// dropping the leading space and method leaves "com.foo.Bar".
					st.nextToken(" ");
					String name = st.nextToken("(");
					this.className = name.substring(1,name.lastIndexOf("."));
					break;
				}
			}
		}
		if (e instanceof SQLException) {
			errorCode = ((SQLException)e).getErrorCode();
		}
	}

	public SqlException(Class className, String msg,String logLevel) {
		super(className, msg,logLevel);
		errorClassType = "com.ixtador.error.SqlException";
	}
	
	public SqlException(String className,String msg,String logLevel) {
		super(className,msg,logLevel);
		errorClassType = "com.ixtador.error.SqlException";
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}

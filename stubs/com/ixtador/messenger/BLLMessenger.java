package com.ixtador.messenger;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.error.ConversionException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.ValidationException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.InteropConverter;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.axis.AxisFault;

/**
 * Stand-in for the .NET business-layer web service BLLMessenger that DotNetMessengerClient calls,
 * which is not rebuilt here. It is an Axis 1.4 service run by Axis' SimpleAxisServer with
 * BLLMessenger.wsdd beside this file. invoke calls the named Java method through the in-process
 * messenger server that messengerserver_type names. Vector and Hashtable arguments arrive, and
 * such results leave, as InteropConverter XML. A failure is the fault
 * "exception class~message"; for a ValidationException the message is its errors as
 * HTML-encoded InteropConverter XML.
 */
public class BLLMessenger {

	static {
		// The service runs apart from the web start, so it selects the PostgreSQL factory as that
		// start does.
		AbstractDatabaseFactory.setDefaultFactory(AbstractDatabaseFactory.POSTGRESQL_FACTORY);
	}

	public String invoke(String className, String methodName, Object[] params) throws AxisFault {
		try {
			Vector args = null;
			Method[] methods = Class.forName(className).getMethods();
			for (int i = 0; i < methods.length && args == null; i++) {
				if (methods[i].getName().equals(methodName)) {
					args = getArguments(methods[i].getParameterTypes(), params);
				}
			}
			if (args == null) {
				throw new IxtaDorException(BLLMessenger.class, "No method " + methodName + " of " + className + " takes these arguments", "error");
			}
			Object result = MessengerServerFactory.getMessengerServer(ApplicationProperties.getProperty("messengerserver_type")).invoke(className, methodName, args);
			if (result instanceof Hashtable) {
				return InteropConverter.getXMLFromHashtable((Hashtable) result);
			}
			if (result instanceof Vector) {
				return InteropConverter.getXMLFromVector((Vector) result);
			}
			return result == null ? null : result.toString();
		} catch (Exception e) {
			String text = e.getMessage();
			if (e instanceof ValidationException) {
				try {
					text = InteropConverter.getXMLFromHashtable(((ValidationException) e).getErrorsHash());
				} catch (ConversionException ce) {
					throw new AxisFault(ce.getClass().getName() + "~" + ce.getMessage());
				}
				text = text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
			}
			throw new AxisFault(e.getClass().getName() + "~" + text);
		}
	}

	/**
	 * The parameters for a method of these types, or null when the values do not fit them. Vector
	 * and Hashtable values are read from their XML; a primitive takes its boxed value.
	 */
	private static Vector getArguments(Class[] types, Object[] values) throws IxtaDorException {
		if (types.length != values.length) {
			return null;
		}
		Vector args = new Vector();
		for (int i = 0; i < types.length; i++) {
			Object value = values[i];
			if (types[i] == Hashtable.class && value instanceof String) {
				value = InteropConverter.getHashtableFromXML((String) value);
			} else if (types[i] == Vector.class && value instanceof String) {
				value = InteropConverter.getVectorFromXML((String) value);
			}
			Class type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
			if (value == null ? types[i].isPrimitive() : !type.isInstance(value)) {
				return null;
			}
			args.add(new MessengerParameter("arg" + i, types[i], value, null));
		}
		return args;
	}
}

package com.ixtador.messenger;

import java.io.Serializable;

/**
 * One argument of a Messenger call: its name, its declared type, its value and, for SOAP, its
 * encoding style (null for the call's own).
 */
public class MessengerParameter implements Serializable {

	private String name;
	private Class type;
	private Object value;
	private String encodingStyleURI;

	public MessengerParameter(String name, Class type, Object value, String encodingStyleURI) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.encodingStyleURI = encodingStyleURI;
	}

	public String getName() {
		return name;
	}

	public Class getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getEncodingStyleURI() {
		return encodingStyleURI;
	}

	/**
	 * A new parameter with the same fields; the value itself is shared.
	 */
	public MessengerParameter copy() {
		return new MessengerParameter(name, type, value, encodingStyleURI);
	}

	public String toString() {
		return "[name=" + name + "] [type=" + (type == null ? null : type.getName()) + "] [value=" + value + "]";
	}
}

package com.ixtador.util;

import java.util.Hashtable;
import java.util.Map;

/**
 * A Hashtable with typed getters for values read as text, such as database rows.
 */
public class MyHashtable extends Hashtable {

	public MyHashtable() {
		super();
	}

	public MyHashtable(Map map) {
		super(map);
	}

	/**
	 * A missing key gives -9999, as Call.getInt does. Any other value is parsed from its text.
	 */
	public int getInt(String key) throws NumberFormatException {
		Object o = get(key);
		if (o == null) {
			return -9999;
		}
		if (o instanceof Integer) {
			return ((Integer) o).intValue();
		}
		return Integer.parseInt(o.toString().trim());
	}

	/**
	 * True for "true" in any case and for PostgreSQL's "t".
	 */
	public boolean getBoolean(String key) {
		Object o = get(key);
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		return o != null && (o.toString().equalsIgnoreCase("true") || o.toString().equalsIgnoreCase("t"));
	}

	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public Object getObject(String key) {
		return get(key);
	}
}

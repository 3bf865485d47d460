package org.cheffo.jeplite;

/**
 * Stand-in for JEPLite's ParseException (JEPLite is not served by any registry): raised when an
 * expression cannot be parsed or evaluated.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}

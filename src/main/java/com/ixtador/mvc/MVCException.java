package com.ixtador.mvc;

/**
 * Raised when the web layer's configuration lacks what a page asks for.
 */
public class MVCException extends RuntimeException {

	public MVCException(String message) {
		super(message);
	}
}

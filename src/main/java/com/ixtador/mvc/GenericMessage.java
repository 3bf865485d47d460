package com.ixtador.mvc;

/**
 * A message shown to the user in a titled box.
 */
public abstract class GenericMessage {

	private final String message;

	protected GenericMessage(String message) {
		this.message = message;
	}

	public abstract String getTitle();

	public String getMessage() {
		return message;
	}
}

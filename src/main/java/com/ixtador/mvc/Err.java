package com.ixtador.mvc;

/**
 * An error shown to the user, with the class that raised it when known.
 */
public class Err extends GenericMessage {

	private final String classname;

	public Err(String errorMessage) {
		this(null, errorMessage);
	}

	public Err(String classname, String errorMessage) {
		super(errorMessage);
		this.classname = classname;
	}

	public String getTitle() {
		return "Error";
	}

	public String getClassname() {
		return classname;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}

package com.ixtador.mvc;

/**
 * A piece of information shown to the user.
 */
public class Information extends GenericMessage {

	public Information(String message) {
		super(message);
	}

	public String getTitle() {
		return "Information";
	}
}

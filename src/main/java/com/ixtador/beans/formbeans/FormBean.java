package com.ixtador.beans.formbeans;

import com.ixtador.mvc.Err;

import java.util.Hashtable;

/**
 * Base of the beans that hold a form's fields, with the error found for each field.
 */
public class FormBean {

	private Hashtable errors = new Hashtable();

	public void addError(String field, Err err) {
		errors.put(field, err);
	}

	/**
	 * The error of the field, or null.
	 */
	public Err getError(String field) {
		return (Err) errors.get(field);
	}

	public void clearErrors() {
		errors.clear();
	}
}

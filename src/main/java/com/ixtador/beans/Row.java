/*
 * Holds one view-page value with its name, label and two display flags, all fixed at construction;
 * nothing here acts on the flags, so showing or hiding a null, zero or hidden row is left to the
 * code that reads them.
 */
package com.ixtador.beans;

/**
 * One labelled value on a view page.
 */
public class Row {

	private final String name;
	private final String label;
	private final Object value;
	private final boolean showIfNullOrZero;
	private final boolean hidden;

	public Row(String name, String label, Object value, boolean showIfNullOrZero, boolean hidden) {
		this.name = name;
		this.label = label;
		this.value = value;
		this.showIfNullOrZero = showIfNullOrZero;
		this.hidden = hidden;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}

	public boolean isShowIfNullOrZero() {
		return showIfNullOrZero;
	}

	public boolean isHidden() {
		return hidden;
	}
}

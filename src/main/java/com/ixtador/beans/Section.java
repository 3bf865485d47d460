/*
 * Gathers rows for one view-page group in the order they are added, duplicates and nulls included;
 * name, label and hashkey are fixed at construction, and getRows returns the live list, so rows
 * added later appear in it.
 */
package com.ixtador.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of rows on a view page.
 */
public class Section {

	private final String name;
	private final String label;
	private final String hashkey;
	private final List rows = new ArrayList();

	public Section(String name, String label, String hashkey) {
		this.name = name;
		this.label = label;
		this.hashkey = hashkey;
	}

	public void addRow(Row row) {
		rows.add(row);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getHashkey() {
		return hashkey;
	}

	public List getRows() {
		return rows;
	}
}

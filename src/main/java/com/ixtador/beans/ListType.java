package com.ixtador.beans;

import com.ixtador.util.ListXmlReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One list definition of list-config.xml: its name and its element, for the pages of the given
 * context.
 */
public class ListType {

	private final String name;
	private final Element element;
	private final String context;

	public ListType(Node listElement, ListXmlReader reader, String context) {
		this.element = (Element) listElement;
		this.name = element.getAttribute("name");
		this.context = context;
	}

	public String getName() {
		return name;
	}

	public Element getElement() {
		return element;
	}

	public String getContext() {
		return context;
	}
}

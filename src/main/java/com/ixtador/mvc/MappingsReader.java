package com.ixtador.mvc;

import com.ixtador.util.MyXmlReader;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the web application's mapping file: each mapping element ties a request path to the
 * class that handles it and the view that shows the result, for the pages of one context.
 * <pre>
 * &lt;mapping path="/home" class="com.example.HomeAction" view="/home.jsp"/&gt;
 * </pre>
 */
public class MappingsReader extends MyXmlReader {

	private final String context;
	private final Hashtable mappings = new Hashtable();

	public MappingsReader(String filename, String context) throws Exception {
		super(filename, true);
		this.context = context;
		NodeList nl = getNodeList("mapping");
		for (int i = 0; i < nl.getLength(); i++) {
			Element mapping = (Element) nl.item(i);
			mappings.put(mapping.getAttribute("path"), mapping);
		}
	}

	/**
	 * The mapping element of the path; a path without one is an MVCException.
	 */
	public Element getMapping(String path) {
		Element mapping = (Element) mappings.get(path);
		if (mapping == null)
			throw new MVCException("No mapping for " + path + " in context " + context);
		return mapping;
	}
}

package com.ixtador.util;

import com.ixtador.beans.ListType;

import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the list elements of an XML document. The lists obtained are held
 * in a Hashtable keyed by list name.
 */
public class ListXmlReader extends MyXmlReader {
	Hashtable hashlists = new Hashtable();
	public static final String key = "ListXMLReader";
	private static Logger cat = new Logger(ListXmlReader.class.getName());
	/**
	 * Reads the given file and builds its lists for the given context
	 */
	public ListXmlReader(String filename, String context) throws Exception {
		// The document must be loaded by the superclass before fillinList can read its "list"
		// nodes.
		super(filename,true);
		cat.info("ListXmlReader invoked for file " + filename);
		fillinList(context);
	}

	/**
	 * Lets the application get the parameter list, in its parsed form
	 * @return the <code>ListType</code> object if successful, null otherwise
	 */
	public ListType getList(String name) {
		return (ListType)hashlists.get(name);
	}
	/**
	 * Fill in the lists from every "list" element of the document
	 */ 
	private void fillinList(String context) {
		// A document with no lists leaves the map empty, and getList then returns null for every
		// name.
		NodeList lists = super.getNodeList("list");
		if (lists==null) {
			// No lists in the document
			return ;
		}
		for (int i=0;i<lists.getLength();i++) {
			Node list = lists.item(i);
			if ( list.getNodeType() != Node.ELEMENT_NODE ) continue;
			ListType lt = new ListType(list, this,context);
			// Lists are keyed by name; a later list with the same name replaces an earlier one.
			hashlists.put(lt.getName(),lt);
		}
	}

}

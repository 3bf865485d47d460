/*
 * Renders a two-level menu as the JavaScript array literal MENU_ITEMS. render walks the inherited
 * getItems list of top-level entries held in menuHolder and, for each entry, its own getItems list
 * of sub-entries. item formats each entry's first three fields.
 */
package com.ixtador.mvc.menu.cooljsmenu;

import com.ixtador.error.LanguageException;
import com.ixtador.util.LanguageHolder;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A menu for the COOLjsMenu script (its MENU_ITEMS array), from a menu element of menu.xml or
 * from the menu data of MenuDbReader.
 */
public class Menu extends com.ixtador.mvc.menu.Menu {

	public Menu(Node menuNode, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple, List permissions, Hashtable messageData) throws LanguageException {
		super(menuNode, lang, context, isVertical, isMultiple, permissions, messageData);
	}

	public Menu(Hashtable menuHolder, LanguageHolder lang, String context, boolean isVertical, List permissions) {
		super(menuHolder, lang, context, isVertical, permissions);
	}

	/**
	 * One entry with one sub-entry gives "\t['a', 'l', null,\n\t\t['b', 'm', null]],\n".
	 * Sub-entries sit inside their parent's brackets after its three fields, and every parent ends
	 * with a comma, including the last.
	 */
	public String render() {
		StringBuffer sb = new StringBuffer("var MENU_ITEMS = [\n");
		List mains = getItems(menuHolder);
		for (int i = 0; i < mains.size(); i++) {
			Hashtable main = (Hashtable) mains.get(i);
			sb.append("\t[").append(item(main));
			List subs = getItems(main);
			for (int j = 0; j < subs.size(); j++) {
				sb.append(",\n\t\t[").append(item((Hashtable) subs.get(j))).append("]");
			}
			sb.append("],\n");
		}
		return sb.append("];\n").toString();
	}

	private String item(Hashtable item) {
		return "'" + text(item, "code") + "', '" + link(item) + "', " + (inNewWindow(item) ? "{'tw' : '_blank'}" : "null");
	}
}

/*
 * Renders the menu as Milonic script. It writes one "Main Menu" block whose orientation follows
 * isVertical, then a block for each top-level entry that has sub-entries, then drawMenus().
 * Entries come from the inherited getItems on menuHolder and on each top-level entry, and item
 * formats each aI line.
 */
package com.ixtador.mvc.menu.milonic;

import com.ixtador.error.LanguageException;
import com.ixtador.util.LanguageHolder;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A menu for the Milonic DHTML menu script, from a menu element of menu.xml or from the menu data
 * of MenuDbReader.
 */
public class Menu extends com.ixtador.mvc.menu.Menu {

	public Menu(Node menuNode, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple, List permissions, Hashtable messageData) throws LanguageException {
		super(menuNode, lang, context, isVertical, isMultiple, permissions, messageData);
	}

	public Menu(Hashtable menuHolder, LanguageHolder lang, String context, boolean isVertical, List permissions) {
		super(menuHolder, lang, context, isVertical, permissions);
	}

	public String render() {
		StringBuffer sb = new StringBuffer();
		// Sub-menu blocks are gathered apart and appended only after the main block's closing
		// brace, so no block is written inside another's with(...){ }.
		StringBuffer subMenus = new StringBuffer();
		sb.append("with(milonic=new menuname(\"Main Menu\")){\nstyle=menuStyle;\nalwaysvisible=1;\norientation=\"")
				.append(isVertical ? "vertical" : "horizontal").append("\";\n");
		List mains = getItems(menuHolder);
		for (int i = 0; i < mains.size(); i++) {
			Hashtable main = (Hashtable) mains.get(i);
			List subs = getItems(main);
			// The sub-menu is named after the entry's index i, which also counts entries without
			// sub-entries. If only the second entry has sub-entries, it gets showmenu=sub1 and the
			// only block is named sub1.
			sb.append("aI(\"").append(item(main)).append(subs.isEmpty() ? "" : "showmenu=sub" + i + ";").append("\");\n");
			if (!subs.isEmpty()) {
				subMenus.append("with(milonic=new menuname(\"sub").append(i).append("\")){\nstyle=")
						.append(main.get("style") == null ? "subStyle" : main.get("style")).append(";\n");
				for (int j = 0; j < subs.size(); j++) {
					subMenus.append("aI(\"").append(item((Hashtable) subs.get(j))).append("\");\n");
				}
				subMenus.append("}\n");
			}
		}
		return sb.append("}\n").append(subMenus).append("drawMenus();\n").toString();
	}

	private String item(Hashtable item) {
		return "text=" + text(item, "code") + ";url=" + link(item) + ";" + (inNewWindow(item) ? "target=_blank;" : "");
	}
}

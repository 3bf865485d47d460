package com.ixtador.mvc.menu;

import com.ixtador.error.LanguageException;
import com.ixtador.mfl.Mfl;
import com.ixtador.util.LanguageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A menu for the CoolMenus script, and the menu data that the other renderers share.
 * <p>
 * The data has the shape MenuDbReader loads: under "item", each main item by its position, with
 * "code" (its label), "link", "openinnewwindow" and under "item" its sub items by position, each
 * with "code", "link" and "openinnewwindow". A menu element of menu.xml gives the same shape from
 * its item children and their item children:
 * <pre>
 * &lt;menu type="main" role="admin"&gt;
 *   &lt;item code="home" link="/home.jsp" permission="view"&gt;
 *     &lt;item code="help" link="/help.jsp" openinnewwindow="true"/&gt;
 *   &lt;/item&gt;
 * &lt;/menu&gt;
 * </pre>
 * where code is a message code, translated and filled with the message data, and an item with a
 * permission is kept only when the permissions are null or hold it. A link that starts with "/"
 * is taken within the context.
 */
public class Menu implements IMenu {

	protected Hashtable menuHolder;
	protected LanguageHolder lang;
	protected String context;
	protected boolean isVertical;
	protected boolean isMultiple;
	protected List permissions;

	public Menu(Node menuNode, LanguageHolder lang, String context) throws LanguageException {
		this(menuNode, lang, context, false, false, null, new Hashtable());
	}

	protected Menu(Node menuNode, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple, List permissions, Hashtable messageData) throws LanguageException {
		this(new Hashtable(), lang, context, isVertical, permissions);
		this.isMultiple = isMultiple;
		menuHolder.put("item", readItems(menuNode, messageData));
	}

	protected Menu(Hashtable menuHolder, LanguageHolder lang, String context, boolean isVertical, List permissions) {
		this.menuHolder = menuHolder;
		this.lang = lang;
		this.context = context == null ? "" : context;
		this.isVertical = isVertical;
		this.permissions = permissions;
	}

	private Hashtable readItems(Node parent, Hashtable messageData) throws LanguageException {
		Hashtable items = new Hashtable();
		NodeList children = parent.getChildNodes();
		int position = 0;
		for (int i = 0; i < children.getLength(); i++) {
			if (!"item".equals(children.item(i).getNodeName())) continue;
			Element element = (Element) children.item(i);
			String permission = element.getAttribute("permission");
			if (permission.length() > 0 && permissions != null && !permissions.contains(permission)) continue;
			Hashtable item = new Hashtable();
			item.put("code", Mfl.replaceData(lang.getMessage(element.getAttribute("code")), messageData));
			item.put("link", element.getAttribute("link"));
			item.put("openinnewwindow", element.getAttribute("openinnewwindow"));
			item.put("item", readItems(element, messageData));
			items.put(String.valueOf(++position), item);
		}
		return items;
	}

	/**
	 * The entries of an "item" table in the order of their positions.
	 */
	protected List getItems(Hashtable parent) {
		final Hashtable items = parent.get("item") == null ? new Hashtable() : (Hashtable) parent.get("item");
		List keys = new ArrayList(items.keySet());
		Collections.sort(keys, new Comparator() {
			public int compare(Object a, Object b) {
				return Integer.parseInt((String) a) - Integer.parseInt((String) b);
			}
		});
		List result = new ArrayList();
		for (int i = 0; i < keys.size(); i++) {
			result.add(items.get(keys.get(i)));
		}
		return result;
	}

	protected String text(Hashtable item, String key) {
		Object value = item.get(key);
		String s = value == null ? "" : value.toString();
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	protected String link(Hashtable item) {
		String link = text(item, "link");
		return link.startsWith("/") ? context + link : link;
	}

	protected boolean inNewWindow(Hashtable item) {
		String value = text(item, "openinnewwindow");
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t");
	}

	public String render() {
		StringBuffer sb = new StringBuffer();
		List mains = getItems(menuHolder);
		for (int i = 0; i < mains.size(); i++) {
			Hashtable main = (Hashtable) mains.get(i);
			String top = "top" + i;
			sb.append("oCMenu.makeMenu('").append(top).append("','','").append(text(main, "code")).append("','")
					.append(link(main)).append("','").append(inNewWindow(main) ? "_blank" : "").append("')\n");
			List subs = getItems(main);
			for (int j = 0; j < subs.size(); j++) {
				Hashtable sub = (Hashtable) subs.get(j);
				sb.append("oCMenu.makeMenu('sub").append(i).append("_").append(j).append("','").append(top).append("','")
						.append(text(sub, "code")).append("','").append(link(sub)).append("','")
						.append(inNewWindow(sub) ? "_blank" : "").append("')\n");
			}
		}
		sb.append("oCMenu.construct()\n");
		return sb.toString();
	}
}

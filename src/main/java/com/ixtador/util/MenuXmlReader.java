package com.ixtador.util;

import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.LanguageException;
import com.ixtador.error.SystemException;
import com.ixtador.mvc.menu.IMenu;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gets a Menu object
 */
public class MenuXmlReader extends MyXmlReader {
    /**
     * Reads menu definitions from an XML file that is validated when parsed.
     */
    public static final String KEY = "MenuXmlReaderKey";

    private static final Logger log = new Logger(MenuXmlReader.class.getName());

    /**
     * Constructor - calls (the super) <code>MyXmlReader</code> with
     * validation enabled.
     *
     * @param  filename       the name of the XML file to read.
     * @exception  Exception
     */
    public MenuXmlReader(String filename) throws Exception {
        // Validation is always on. Because MyXmlReader throws on warnings too, any parser
        // diagnostic makes construction fail.
        super(filename, true);
        log.info("Leaving MenuXmlReader constructor");
    }

    /**
     * Gets the menu object.
     *
     * @param  menuName              the name of the menu to get.
     * @param  lang                  the LanguageHolder to use for messages.
     * @param  context               the context path of web site.
     * @exception  LanguageException
     * @exception  InvalidArgumentException
     * @return                       the IMenu object.
     */
    public IMenu getMenu(String menuName, LanguageHolder lang, String context) throws LanguageException, InvalidArgumentException, SystemException {
        // The default type here is "coolmenu", unlike the database reader, which defaults to
        // Milonic.
        return getMenu("coolmenu", menuName, lang, context, false, false, null);
    }

    /**
     * Gets the menu object.
     *
     * @param  menuName              the name of the menu to get.
     * @param  menuType              the type of menu to get.
     * @param  lang                  the LanguageHolder to use for messages.
     * @param  context               the context path of web site.
     * @exception  LanguageException
     * @exception  InvalidArgumentException
     * @return                       the IMenu object.
     */
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context) throws LanguageException, InvalidArgumentException, SystemException {
        return getMenu(menuType, menuName, lang, context, false, false, null);
    }

    /**
     * Gets the menu object.
     *
     * @param  menuName              the name of the menu to get.
     * @param  menuType              the type of menu to get.
     * @param  lang                  the LanguageHolder to use for messages.
     * @param  context               the context path of web site.
     * @param  isVertical            true if menu should be vertical, false if
     *      it should be horizontal.
     * @param  isMultiple            true if their can be multiple open submenu
     *      branches.
     * @exception  LanguageException
     * @exception  InvalidArgumentException
     * @return                       the IMenu object.
     */
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple) throws LanguageException, InvalidArgumentException, SystemException {
        return getMenu(menuType, menuName, lang, context, isVertical, isMultiple, null);
    }
    
    /**
     * Gets the menu object.
     *
     * @param  menuName              the name of the menu to get.
     * @param  menuType              the type of menu to get.
     * @param  lang                  the LanguageHolder to use for messages.
     * @param  context               the context path of web site.
     * @param  isVertical            true if menu should be vertical, false if
     *      it should be horizontal.
     * @param  isMultiple            true if their can be multiple open submenu
     *      branches.
     * @param  permissions           the permissions to use (null for all permissions).
     * @exception  LanguageException
     * @exception  InvalidArgumentException
     * @return                       the IMenu object.
     */
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple, List permissions) throws LanguageException, InvalidArgumentException, SystemException {
    	// Passes an empty table rather than null when there is nothing to substitute.
    	return getMenu(menuType, menuName, lang, context, isVertical, isMultiple, permissions, new Hashtable());
    }
    
    /**
     * Gets the menu object.
     *
     * @param  menuName              the name of the menu to get.
     * @param  menuType              the type of menu to get.
     * @param  lang                  the LanguageHolder to use for messages.
     * @param  context               the context path of web site.
     * @param  isVertical            true if menu should be vertical, false if
     *      it should be horizontal.
     * @param  isMultiple            true if their can be multiple open submenu
     *      branches.
     * @param  permissions           the permissions to use (null for all permissions).
     * @param messageData            the messageData to substitute in messages.
     * @exception  LanguageException
     * @exception  InvalidArgumentException
     * @return                       the IMenu object.
     */
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple, List permissions, Hashtable messageData) throws LanguageException, InvalidArgumentException, SystemException {
        log.info("Entered getMenu with " + menuType + ", " + menuName);
        log.info("Changing menu to Milonic - " + lang.getLanguageCode());

        // "cooljsmenu" is honoured only for English (case ignored). Every other language code gets
        // a Milonic menu instead.
        if ("cooljsmenu".equals(menuType)) {
	        if (!lang.getLanguageCode().equalsIgnoreCase("en")) {
                // findNode returns the first <menu> element whose type attribute equals menuName,
                // or null if none matches. That result is passed on unchecked.
                return new com.ixtador.mvc.menu.milonic.Menu(findNode("menu", "type", menuName), lang, context, isVertical, isMultiple, permissions, messageData);
	        } else {
                return new com.ixtador.mvc.menu.cooljsmenu.Menu(findNode("menu", "type", menuName), lang, context, isVertical, isMultiple, permissions, messageData);
	        }
        } else if ("milonic".equals(menuType)) {
            return new com.ixtador.mvc.menu.milonic.Menu(findNode("menu", "type", menuName), lang, context, isVertical, isMultiple, permissions, messageData);
        } else if ("coolmenu".equals(menuType)) {
        	// The plain menu uses only the node, language and context. Layout, branching,
        	// permissions and message data are ignored.
        	return new com.ixtador.mvc.menu.Menu(findNode("menu", "type", menuName), lang, context); 
        } else {
            throw new InvalidArgumentException(getClass(), "Unsupported Menu type - " + menuType, "error");
        }

    }
    
    /**
     * Get all users for whom menu's are defined.
     *
     * @return                       the users.
     */
    public String[] getUsers() {
    	// Collects the role attribute of every <menu> element in document order. Duplicates are
    	// kept, and the result is an empty array when there are no menus.
    	Vector roles = new Vector();
        NodeList nl = getNodeList("menu");
        for (int i = 0; i < nl.getLength(); i++) {
        	Node node = nl.item(i);
        	if (node.getNodeType() == Node.ELEMENT_NODE) {
        		NamedNodeMap attributes = node.getAttributes();
        		Node rolenode = attributes.getNamedItem("role");
        		String role = rolenode.getNodeValue();
        		roles.addElement(role);
        	}
        }
        return (String[])roles.toArray(new String[0]);
    }
}

package com.ixtador.util;

import com.ixtador.core.database.Database;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.LanguageException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.error.SystemException;
import com.ixtador.mvc.menu.IMenu;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds menu data from the sf_mainmenu and sf_submenu tables and hands it to a renderer chosen by
 * menu type. The reseller id 1 is fixed in the query, so every call returns the same data.
 */
public class MenuDbReader {
    public static final String KEY = "MenuDbReaderKey";
    
    private static final Logger log = new Logger(MenuDbReader.class.getName());

    /**
     * Set once by the constructor and used only in loadMenuData, so a null database surfaces only
     * when a menu is requested.
     */
    protected Database dbObj;

    /**
     * Constructor passes in a Database object
     *
     * @param  db                    the Database object to use.
     */
    public MenuDbReader(Database db) {
        log.info("Entered MenuDbReader");
        dbObj = db;
        log.info("Leaving MenuDbReader");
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
    public IMenu getMenu(String menuName, LanguageHolder lang, String context) throws LanguageException, InvalidArgumentException, SystemException, IxtaDorException {
        // Defaults here are the Milonic renderer, a horizontal layout, a single open branch and no
        // permission filter.
        return getMenu("milonic", menuName, lang, context, false, false, null);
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
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context) throws LanguageException, InvalidArgumentException, SystemException, IxtaDorException {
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
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple) throws LanguageException, InvalidArgumentException, SystemException, IxtaDorException {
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
    public IMenu getMenu(String menuType, String menuName, LanguageHolder lang, String context, boolean isVertical, boolean isMultiple, List permissions) throws LanguageException, InvalidArgumentException, SystemException, IxtaDorException {
        // menuName and isMultiple are only logged or dropped here. The same query runs for every
        // name and neither value reaches the renderer.
        log.info("Entered getMenu with " + menuType + ", " + menuName + ", " + isVertical+ ", "+ permissions);

        if ("cooljsmenu".equals(menuType)) {
            return new com.ixtador.mvc.menu.cooljsmenu.Menu(loadMenuData(lang), lang, context, isVertical, permissions);
        } else if ("milonic".equals(menuType)) {
            return new com.ixtador.mvc.menu.milonic.Menu(loadMenuData(lang), lang, context, isVertical, permissions);
        } else {
            // Any other type is rejected here, including null and differently cased names, since
            // equals is case-sensitive.
            throw new InvalidArgumentException(getClass(), "Unsupported Menu type - " + menuType, "error");
        }
    }
    
    /**
     * Loads Menu from Database
     *
     * @param  lang                  the LanguageHolder to use for messages.
     * @exception IxtaDorException 
     * @return                       the Hashtable containing Menu data.
     */
    protected Hashtable loadMenuData(LanguageHolder lang) throws IxtaDorException {
        log.info("Entered loadMenuData");
        Hashtable menuHolder = new Hashtable();
        ResultSet menuRs = null;
        try {

            Hashtable menuData = new Hashtable();
            // The first half takes sub items for 'Default' main items from the row with the same
            // menuitem and a null resellerid. The second half takes sub items for 'Mine' items
            // from their own rows. UNION drops identical rows. mainpos is shifted down by one, so
            // a stored position of 3 becomes key "2".
            menuRs = dbObj.executeQuery("SELECT m.menuitem AS mainitem, m.displayposition - 1 AS mainpos, s.menuitem AS subitem, s.linkurl, s.openinnewwindow, s.displayposition " +
                                        "FROM sf_mainmenu m, sf_mainmenu mdef, sf_submenu s " + 
                                        "WHERE m.resellerid = 1 AND m.submenu = 'Default' AND mdef.resellerid IS NULL AND m.menuitem = mdef.menuitem AND mdef.mainmenuid = s.mainmenuid " + 
                                        " UNION " + 
                                        "SELECT m.menuitem AS mainitem, m.displayposition - 1 AS mainpos, s.menuitem AS subitem, s.linkurl, s.openinnewwindow, s.displayposition " +
                                        "FROM sf_mainmenu m, sf_submenu s " + 
                                        "WHERE m.resellerid = 1 AND m.submenu = 'Mine' AND m.mainmenuid = s.mainmenuid");
            while (menuRs.next()) {
                // The checks below compare text, so they match only the plain integer form of the
                // column.
                String mainItemId = menuRs.getString("mainpos");
                // rows whose main item sits at position 0 are skipped
                if ("0".equals(mainItemId)) {
                    continue;
                }
                Hashtable subMenu = (Hashtable) menuData.get(mainItemId);
                // The first row seen for a main position creates its entry and fixes its label.
                // Later rows with the same position reuse it, even if their mainitem differs.
                if (subMenu == null) {
                    subMenu = new Hashtable();
                    String code = menuRs.getString("mainitem");
                    log.debug("code = " + code);
                    // Main labels go through the language holder. Sub item codes below are stored
                    // untranslated.
                    subMenu.put("code", lang.getMessage(code));
                    Hashtable subMenuItem = new Hashtable();
                    subMenu.put("item", subMenuItem);
                    subMenu.put("style", "SUB_STYLE");
                    menuData.put(mainItemId, subMenu);
                }
                String dispPos = menuRs.getString("displayposition");
                // a display position of -1 carries the link of the main item itself
                if ("-1".equals(dispPos)) {
                    subMenu.put("link", menuRs.getString("linkurl"));
                    subMenu.put("openinnewwindow", menuRs.getString("openinnewwindow"));
                    log.debug("setting link on main item for subMenu = " + subMenu);
                    continue;
                }
                Hashtable subMenuItem = (Hashtable) subMenu.get("item");
                Hashtable itemData = new Hashtable();
                itemData.put("code", menuRs.getString("subitem"));
                itemData.put("link", menuRs.getString("linkurl"));
                itemData.put("openinnewwindow", menuRs.getString("openinnewwindow"));
                // A repeated display position within one main item overwrites the earlier sub
                // item.
                subMenuItem.put(dispPos, itemData);
            }
            log.debug("menuData = " + menuData);
            menuHolder.put("item", menuData);
        } catch (SQLException e) {
            log.error(Util.getStackTrace(e));
            // The cause is only logged. The thrown exception carries a fixed message.
            throw new SqlException(getClass(), "Error loading Menu data", "error");
        } finally {
            try {
                if (menuRs != null) {
                    menuRs.close();
                }
            } catch (SQLException e) {
                log.error(Util.getStackTrace(e));
                // An exception thrown while closing replaces any exception already leaving the try
                // block.
                throw new SqlException(getClass().getName(), e.getMessage(), "error");
            }
        }

        log.info("Leaving loadMenuData");
        return menuHolder;
    }

}

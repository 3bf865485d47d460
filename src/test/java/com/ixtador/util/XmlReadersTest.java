/*
 * Exercises the readers that turn the XML files shipped in WEB-INF/xmls, and the menu tables, into
 * lookups, menus and view sections. messages stores English texts in language_message and then
 * starts the application, so LanguageHolder("en") resolves labels such as "Home". "Help <#=user#>"
 * shows a placeholder that is filled from data when data is given and dropped when it is not. The
 * expected strings depend on the shipped files, so editing those files means updating these tests.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.beans.Row;
import com.ixtador.beans.Section;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.mvc.MVCException;
import com.ixtador.mvc.menu.IMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The readers' lookups on the files that ship in WEB-INF/xmls. */
public class XmlReadersTest {

	/**
	 * A path relative to the working directory, so the tests must run from the project root.
	 */
	private static final String XMLS = "src/main/webapp/WEB-INF/xmls/";

	@BeforeClass
	public static void messages() throws Exception {
		String[][] texts = {{"home", "Home"}, {"help", "Help <#=user#>"}, {"settings", "Settings"}, {"general", "General"}, {"domain_name", "Domain name"}};
		// The upsert lets repeated runs overwrite the same (messagename, 'en') rows instead of
		// failing on the conflict.
		for (String[] text : texts)
			TestSupport.update("insert into language_message (messagename, languagecode, message) values (?, 'en', ?) "
					+ "on conflict (messagename, languagecode) do update set message = excluded.message", text[0], text[1]);
		TestSupport.start();
	}

	@Test
	public void aFileWithoutItsGrammarIsRefused() throws Exception {
		// The file declares no grammar, and the test expects MenuXmlReader to refuse it. The temp
		// file is deleted only if the assertion passes.
		File file = File.createTempFile("nogrammar", ".xml");
		Files.writeString(file.toPath(), "<menus><menu type='main' role='admin'/></menus>");
		assertThrows(Exception.class, () -> new MenuXmlReader(file.getPath()));
		file.delete();
	}

	@Test
	public void actionXmlReaderFindsButtonsAndTheirTexts() throws Exception {
		ActionXmlReader reader = new ActionXmlReader(XMLS + "multibuttons-config.xml");
		// Lookups chain from person to category to button. A name or language not found at any
		// step throws MVCException instead of returning null.
		Node person = reader.findPerson("reseller");
		Node category = reader.findCategory(person, "domain");
		Node button = reader.findButton(category, "viewservice");
		assertEquals("View Service", reader.findAlt(button, "en"));
		assertEquals("Renew Service", reader.findAlt(reader.findButton(category, "renewservice"), "en"));
		assertEquals("Domain", ((Element) reader.findLanguageHolder(category, "en")).getAttribute("value"));
		assertThrows(MVCException.class, () -> reader.findPerson("admin"));
		assertThrows(MVCException.class, () -> reader.findCategory(person, "hosting"));
		assertThrows(MVCException.class, () -> reader.findButton(category, "deleteservice"));
		assertThrows(MVCException.class, () -> reader.findAlt(button, "fr"));
		assertThrows(MVCException.class, () -> reader.findLanguageHolder(category, "fr"));
	}

	@Test
	public void listXmlReaderKeepsEachListByName() throws Exception {
		// "/ixtador" is the context path passed to the reader.
		ListXmlReader reader = new ListXmlReader(XMLS + "list-config.xml", "/ixtador");
		assertEquals("orders", reader.getList("orders").getName());
		assertEquals("customers", reader.getList("customers").getName());
		// Unlike the action reader, an unknown list name gives null rather than an exception.
		assertNull(reader.getList("none"));
	}

	@Test
	public void menuXmlReaderHandsTheNamedMenuToEachRenderer() throws Exception {
		MenuXmlReader reader = new MenuXmlReader(XMLS + "menu.xml");
		LanguageHolder en = new LanguageHolder("en");
		assertEquals(Arrays.asList("admin", "reseller"), Arrays.asList(reader.getUsers()));

		// In the default script, items are numbered top0, top1, and sub0_0 for the first child of
		// top0. The help item reads "Help " because no data fills its placeholder.
		assertEquals("oCMenu.makeMenu('top0','','Home','/ixtador/init','')\n"
				+ "oCMenu.makeMenu('sub0_0','top0','Help ','/ixtador/init?option=language','_blank')\n"
				+ "oCMenu.makeMenu('top1','','Settings','/ixtador/init?option=properties','')\n"
				+ "oCMenu.construct()\n", reader.getMenu("main", en, "/ixtador").render());
		// The coolmenu renderer for the reseller menu yields only the Home item.
		assertEquals("oCMenu.makeMenu('top0','','Home','/ixtador/init','')\noCMenu.construct()\n",
				reader.getMenu("coolmenu", "reseller", en, "/ixtador").render());

		Hashtable data = new Hashtable();
		data.put("user", "Ann");
		List permissions = Collections.singletonList("view");
		// With data user=Ann, the placeholder becomes "Help Ann". With the permission list
		// ["view"], the test expects Settings to be left out.
		IMenu milonic = reader.getMenu("milonic", "main", en, "/ixtador", true, false, permissions, data);
		assertTrue(milonic instanceof com.ixtador.mvc.menu.milonic.Menu);
		String script = milonic.render();
		assertTrue(script, script.contains("orientation=\"vertical\";\naI(\"text=Home;url=/ixtador/init;showmenu=sub0;\");\n}\n"));
		assertTrue(script, script.contains("aI(\"text=Help Ann;url=/ixtador/init?option=language;target=_blank;\");"));
		assertFalse(script, script.contains("Settings"));

		IMenu cooljs = reader.getMenu("cooljsmenu", "main", en, "/ixtador");
		assertTrue(cooljs instanceof com.ixtador.mvc.menu.cooljsmenu.Menu);
		assertTrue(cooljs.render().startsWith("var MENU_ITEMS = [\n\t['Home', '/ixtador/init', null,\n\t\t['Help ', '/ixtador/init?option=language', {'tw' : '_blank'}]],\n"));
		// For "fr", the test expects a milonic Menu even though cooljsmenu was asked for.
		assertTrue(reader.getMenu("cooljsmenu", "main", new LanguageHolder("fr"), "/ixtador") instanceof com.ixtador.mvc.menu.milonic.Menu);
		// A renderer name the reader does not know, here "dhtml", throws InvalidArgumentException.
		assertThrows(InvalidArgumentException.class, () -> reader.getMenu("dhtml", "main", en, "/ixtador"));
	}

	@Test
	public void menuDbReaderLoadsTheResellersMenuFromTheTables() throws Exception {
		// The test keeps to menu ids 900–999 and clears the submenus before the main menus, so
		// each run starts from its own rows.
		TestSupport.update("delete from sf_submenu where mainmenuid between 900 and 999");
		TestSupport.update("delete from sf_mainmenu where mainmenuid between 900 and 999");
		// The columns are mainmenuid, resellerid, menuitem, displayposition and submenu. From
		// these four rows the test expects two top items: Home, built from 901's submenus, keyed
		// "1", and Settings from 903, keyed "2".
		Object[][] mains = {{901, null, "home", 2, null}, {902, 1, "home", 2, "Default"}, {903, 1, "settings", 3, "Mine"}, {904, 1, "help", 1, "Mine"}};
		for (Object[] main : mains)
			TestSupport.update("insert into sf_mainmenu (mainmenuid, resellerid, menuitem, displayposition, submenu) values (?, ?, ?, ?, ?)", main);
		// The -1 position of "/start" makes it Home's own link, not a child. faq at position 1
		// becomes child "1", and its true openinnewwindow comes back as "t", PostgreSQL's text
		// form of a boolean.
		Object[][] subs = {{901, "start", "/start", false, -1}, {901, "faq", "/faq", true, 1}, {903, "prefs", "/prefs", false, 1}, {904, "x", "/x", false, 1}};
		for (Object[] sub : subs)
			TestSupport.update("insert into sf_submenu (mainmenuid, menuitem, linkurl, openinnewwindow, displayposition) values (?, ?, ?, ?, ?)", sub);

		MenuDbReader reader = new MenuDbReader(TestSupport.db("XmlReadersTest"));
		Hashtable items = (Hashtable) reader.loadMenuData(new LanguageHolder("en")).get("item");
		assertEquals(2, items.size());
		Hashtable home = (Hashtable) items.get("1");
		assertEquals("Home", home.get("code"));
		assertEquals("SUB_STYLE", home.get("style"));
		assertEquals("/start", home.get("link"));
		Hashtable faq = (Hashtable) ((Hashtable) home.get("item")).get("1");
		assertEquals(Arrays.asList("faq", "/faq", "t"), Arrays.asList(faq.get("code"), faq.get("link"), faq.get("openinnewwindow")));
		Hashtable settings = (Hashtable) items.get("2");
		assertEquals("Settings", settings.get("code"));
		assertEquals("prefs", ((Hashtable) ((Hashtable) settings.get("item")).get("1")).get("code"));

		LanguageHolder en = new LanguageHolder("en");
		// Links gain the context path, so "/start" renders as "/ixtador/start".
		assertTrue(reader.getMenu("main", en, "/ixtador").render().contains("aI(\"text=Home;url=/ixtador/start;showmenu=sub0;\");"));
		assertTrue(reader.getMenu("cooljsmenu", "main", en, "/ixtador").render().contains("['faq', '/ixtador/faq', {'tw' : '_blank'}]"));
		// The database reader refuses coolmenu, which the XML reader accepted above.
		assertThrows(InvalidArgumentException.class, () -> reader.getMenu("coolmenu", "main", en, "/ixtador"));
	}

	@Test
	public void viewXmlsReaderFillsTheSectionsFromTheData() throws Exception {
		ViewXmlsReader reader = new ViewXmlsReader(XMLS + "viewxmls/order.xml");
		Hashtable data = new Hashtable();
		data.put("domainname", "example.com");
		data.put("orderid", "70");
		Hashtable contact = new Hashtable();
		contact.put("email", "ann@mailer.example");
		data.put("contactinfo", contact);
		Hashtable attributes = new Hashtable();
		// A Vector value is expected to come out joined by commas, so red and blue render as
		// "red,blue".
		attributes.put("colour", new Vector(Arrays.asList("red", "blue")));
		data.put("attrs", attributes);

		List sections = reader.fillDetails("en", data);
		assertEquals("jsp", reader.getExtension());
		assertEquals(3, sections.size());
		Section general = (Section) sections.get(0);
		assertEquals("General", general.getLabel());
		Row domain = (Row) general.getRows().get(0);
		assertEquals(Arrays.asList("domainname", "Domain name", "example.com"), Arrays.asList(domain.getName(), domain.getLabel(), domain.getValue()));
		Row order = (Row) general.getRows().get(1);
		assertTrue(order.isHidden());
		// orderid is expected as a hidden row with no label, next to the visible domain name row.
		assertNull(order.getLabel());
		Row email = (Row) ((Section) sections.get(1)).getRows().get(0);
		assertEquals("ann@mailer.example", email.getValue());
		assertTrue(email.isShowIfNullOrZero());
		Section attrs = (Section) sections.get(2);
		// The third section is bound to the "attrs" key. Its rows come from that nested table, and
		// each key serves as both name and label, as in "colour".
		assertEquals("attrs", attrs.getHashkey());
		Row colour = (Row) attrs.getRows().get(0);
		assertEquals(Arrays.asList("colour", "colour", "red,blue"), Arrays.asList(colour.getName(), colour.getLabel(), colour.getValue()));
		assertTrue(colour.isShowIfNullOrZero());
		assertFalse(colour.isHidden());
	}
}

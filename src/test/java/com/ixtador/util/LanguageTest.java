/*
 * Drives Language and LanguageHolder against a database through several areas: message lookup with
 * fallback to English, changes to the language catalogue, usage counters, translator accounts and
 * login, categories and messages, translations, and progress reports. Each test opens its own
 * Database and wraps it in a Language instance, but most lookups go through static Language
 * methods. Every name created carries the RUN suffix so that repeated runs on one database never
 * collide with rows left before.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.AuthenticationException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.LanguageException;

import java.sql.ResultSet;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LanguageTest {

	/** Names of this run, so that the tests can run again on the same database. */
	private static final String RUN = Long.toString(System.nanoTime(), 36);

	/**
	 * Opened for each test in setUp and closed in tearDown.
	 */
	private Database db;
	private Language language;

	@Before
	public void setUp() throws Exception {
		db = TestSupport.db("com.ixtador.util.Language");
		language = new Language(db);
	}

	@After
	public void tearDown() throws Exception {
		db.close();
	}

	/**
	 * Commits straight away so the setup rows stay in place whatever the test does next.
	 */
	private void sql(String query) throws Exception {
		db.executeUpdate(query);
		db.commit();
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no row. Every query
	 * passed here selects a single value.
	 */
	private String value(String query) throws Exception {
		ResultSet rs = db.executeQuery(query);
		String value = rs.next() ? rs.getString(1) : null;
		rs.close();
		return value;
	}

	/** A message in the default language, added as the admin pages do. */
	private String message(String name, String text) throws Exception {
		language.addMessage(1, 1, name + RUN, "test", true, text);
		language.addLanguageMessage("1", name + RUN, "en", text);
		return name + RUN;
	}

	/**
	 * Reverse lookup: returns the first key whose value equals the given one, or null. It is used
	 * to find category IDs in listings that map ID to name.
	 */
	private static String key(Hashtable hash, String value) {
		for (Object key : hash.keySet()) {
			if (value.equals(hash.get(key))) return (String) key;
		}
		return null;
	}

	@Test
	public void messagesFallBackToTheDefaultLanguage() throws Exception {
		String code = "l" + RUN;
		sql("insert into language values ('" + code + "', 'Lang " + RUN + "', 'utf-8', 'Active')");
		sql("insert into message (messagename, catid, parentid, allowlanguage) values ('hi" + RUN + "', 1, 1, true), ('bye" + RUN + "', 1, 1, true)");
		sql("insert into language_message (messagename, languagecode, message) values ('hi" + RUN + "', 'en', 'Hello'), ('hi" + RUN
				+ "', '" + code + "', 'Bonjour'), ('bye" + RUN + "', 'en', 'Bye'), ('bye" + RUN + "', '" + code + "', ' ')");
		TestSupport.start();
		assertEquals("Bonjour", Language.getMessage(code, "hi" + RUN));
		// An unknown language code falls back to the English text.
		assertEquals("Hello", Language.getMessage("xx", "hi" + RUN));
		// The blank translation is skipped, so the English text is returned.
		assertEquals("Bye", Language.getMessage(code, "bye" + RUN));
		// A missing message yields its name wrapped in escaped angle brackets.
		assertEquals("&lt;msg: none" + RUN + "&gt;", Language.getMessage(code, "none" + RUN));
		// getActualMessage does not fall back to English: it gives null for a language without its
		// own text.
		assertNull(Language.getActualMessage("xx", "hi" + RUN));
		assertEquals("Bonjour", Language.getActualMessage(code, "hi" + RUN));
		assertEquals("Bonjour", Language.getMessageHash(code).get("hi" + RUN));
		try {
			// A blank code is an error for getMessage, while LanguageHolder turns a blank or null
			// code into en.
			Language.getMessage(" ", "hi" + RUN);
			fail();
		} catch (LanguageException e) {
		}
		assertEquals("en", new LanguageHolder(" ").getLanguageCode());
		assertEquals("Hello", new LanguageHolder(null).getMessage("hi" + RUN));
		assertEquals("Bonjour", new LanguageHolder(code).getMessage("hi" + RUN, "page"));
	}

	@Test
	public void languagesAreAddedAndChangedInTheCatalogue() throws Exception {
		String code = "c" + RUN;
		String name = "Cat " + RUN;
		language.addLanguage("1", name, code, "iso-8859-1");
		// Adding a language also adds a message named by its code, holding the language name in
		// English.
		assertEquals(name, Language.getMessage("en", code));
		assertEquals("201", value("select messagecount from message where messagename = '" + code + "'"));
		assertEquals(name, Language.getLanguageName(code));
		// While new, the language is neither present nor offered to translators.
		assertFalse(Language.isLanguagePresent(code));
		assertFalse(Language.getLanguageListForTranslator().containsValue(code));
		language.modLanguage(code, name, "iso-8859-1", "Demo");
		assertEquals(code, Language.getDemoLanguageList().get(name));
		assertEquals(code, LanguageHolder.getDemoLanguageList().get(name));
		assertEquals(code, Language.getLanguageListForTranslator().get(name));
		// With status Demo, the language appears in the demo and translator lists but still does
		// not count as present.
		assertFalse(Language.isLanguagePresent(code));
		language.modLanguage(code, name, "utf-8", "Active");
		// Only with status Active does the language count as present. It then leaves the demo list
		// and gets the charset given here.
		assertTrue(Language.isLanguagePresent(code));
		assertEquals(code, Language.getLanguageList().get(name));
		assertEquals("en", LanguageHolder.getLanguageList().get("English"));
		assertEquals(code, Language.getAllLanguageList().get(name));
		assertNull(Language.getDemoLanguageList().get(name));
		assertEquals("utf-8", Language.getCharset(code));
		Hashtable active = language.listLanguage("Active");
		assertTrue(active.toString().contains(code));
		// The listing holds one entry per row plus two other keys, one of them recsindb itself.
		assertEquals(String.valueOf(active.size() - 2), active.get("recsindb"));
		try {
			Language.getCharset("none" + RUN);
			fail();
		} catch (LanguageException e) {
		}
		try {
			language.addLanguage("1", name, "d" + RUN, "utf-8");
			fail();
		} catch (IxtaDorException e) {
			// The name is checked, not just the code: a new code under an existing name fails. The
			// double space is part of the message text.
			assertEquals("Language  " + name + " is already present", e.getMessage());
		}
	}

	@Test
	public void usageCountsAreUploadedOnce() throws Exception {
		String name = message("count", "Counted " + RUN);
		Language.getMessage("en", name, "page" + RUN);
		Language.getMessage("en", name, "page" + RUN);
		language.uploadMessageCount();
		// The second upload in a row adds nothing, so both counters stay at 2 rather than 4.
		language.uploadMessageCount();
		assertEquals("2", value("select messagecount from message where messagename = '" + name + "'"));
		assertEquals("2", value("select numoftimes from message_usage where messageid = '" + name + "' and messagedisplaysource = 'page" + RUN + "'"));
		// After both counters are refreshed from the database, one more lookup and upload give 3,
		// and the in-memory hashes agree with that.
		Language.refreshMessageCount();
		Language.refreshSourceMessageCount();
		Language.getMessage("en", name, "page" + RUN);
		language.uploadMessageCount();
		assertEquals("3", value("select messagecount from message where messagename = '" + name + "'"));
		assertEquals(Integer.valueOf(3), ((Hashtable) Language.getMessageSourceHash().get("page" + RUN)).get(name));
		assertEquals(Integer.valueOf(3), Language.getMessageCountHash().get(name));
	}

	@Test
	public void quotedNamesAreCounted() throws Exception {
		// Both the message name and its display source contain an apostrophe.
		String name = message("it's", "Quoted " + RUN);
		Language.getMessage("en", name, "it's " + RUN);
		language.uploadMessageCount();
		// Two uploads still leave exactly one usage row, so the quoted name matches the existing
		// row on the second pass instead of being inserted again.
		language.uploadMessageCount();
		assertEquals("1", value("select count(*) from message_usage where messageid = '" + QueryBuilder.escape(name) + "'"));
	}

	@Test
	public void translatorsLogInWithTheirRoleAndLanguage() throws Exception {
		String user = "tr" + RUN;
		int id = language.addTranslator(user, "secret1", "translator", "Tran");
		// The stored password differs from the plain text.
		assertNotEquals("secret1", value("select password from language_users where userid = " + id));
		language.addTranslatorLanguage(id, new String[] {"en"});
		// Languages given in two calls are both kept, as the count of 2 below shows.
		language.addTranslatorLanguage(id, new String[] {"de"});
		assertEquals(user, Language.authenticate(user, "secret1", "translator", "de").get("username"));
		assertEquals(String.valueOf(id), Language.authenticate(user, "secret1", "translator", "en").get("userid"));
		assertEquals(2, Language.getTranslatorLanguage(String.valueOf(id)).size());
		assertEquals(user, Language.getTranslatorUserName(String.valueOf(id)));
		// Each row must be refused: a wrong password, a language not assigned, a wrong role, a
		// role the user lacks, and a translator login without a language.
		String[][] refused = {{user, "wrong", "translator", "en"}, {user, "secret1", "translator", "fr"}, {user, "secret1", "user", "en"},
				{user, "secret1", "admintranslator", null}, {user, "secret1", "translator", null}};
		for (int i = 0; i < refused.length; i++) {
			try {
				Language.authenticate(refused[i][0], refused[i][1], refused[i][2], refused[i][3]);
				fail(refused[i][1] + " " + refused[i][2] + " " + refused[i][3]);
			} catch (AuthenticationException e) {
			}
		}
		language.changePassword(id, "secret2");
		assertNotEquals("secret2", value("select password from language_users where userid = " + id));
		assertNotNull(Language.authenticate(user, "secret2", "translator", "en"));
		try {
			// The password no is refused.
			language.changePassword(id, "no");
			fail();
		} catch (IxtaDorException e) {
		}
		// Comparing the open connections before and after shows that getTranslatorDetails gives
		// its connection back.
		int open = Database.getActiveConnections().size();
		assertEquals("Tran", language.getTranslatorDetails(id).get("name"));
		assertEquals(open, Database.getActiveConnections().size());
		String admin = "ad" + RUN;
		int adminId = language.addTranslator(admin, "secret3", "admintranslator", "Admin");
		assertEquals("Admin", Language.authenticate(admin, "secret3", "admintranslator", null).get("name"));
		// Replaces role, name, password and languages: afterwards exactly one language is
		// assigned, and the new role and password work.
		language.modTranslatorDetails(adminId, new String[] {"fr"}, admin, "secret4", "translator", "Now Tran", "Active");
		assertEquals("Now Tran", Language.authenticate(admin, "secret4", "translator", "fr").get("name"));
		assertEquals(1, Language.getTranslatorLanguage(String.valueOf(adminId)).size());
		// Status InActive blocks login, and getAllUsers lists the user under inactive.
		language.modTranslatorDetails(id, new String[] {"en"}, user, "secret2", "translator", "Tran", "InActive");
		try {
			Language.authenticate(user, "secret2", "translator", "en");
			fail();
		} catch (AuthenticationException e) {
		}
		assertTrue(((Hashtable) Language.getAllUsers().get("inactive")).containsValue(user));
		assertTrue(((Hashtable) Language.getAllUsers().get("active")).containsValue(admin));
		Hashtable list = language.listTranslator(1000, 1);
		// listTranslator counts only users with the translator role, which now includes the
		// changed admin.
		assertEquals(value("select count(*) from language_users where role = 'translator'"), list.get("recsindb"));
		assertTrue(list.toString().contains(admin));
		try {
			language.addTranslator(user, "secret1", "translator", "Again");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("User  " + user + " is already present", e.getMessage());
		}
	}

	@Test
	public void messagesAndCategoriesAreKept() throws Exception {
		language.addRootCategory("Root " + RUN);
		language.addCategory("Cat " + RUN, "d");
		try {
			language.addCategory("Cat " + RUN, "d");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Category  Cat " + RUN + " is already present", e.getMessage());
		}
		String root = key(language.listAllRootCategory(), "Root " + RUN);
		String cat = key(language.listAllCategory(), "Cat " + RUN);
		// The third argument names the column to sort on.
		assertTrue(language.listRootCategory(1000, 1, new String[] {"rootcatid"}).toString().contains("Root " + RUN));
		language.modCategory(Integer.parseInt(cat), "Cat2 " + RUN, "e");
		language.addMessage(Integer.parseInt(root), Integer.parseInt(cat), "msg" + RUN, "desc", false, "one two three");
		language.addLanguageMessage("1", "msg" + RUN, "en", "one two three " + RUN);
		assertEquals("desc", language.getMessageDetails("msg" + RUN).get("description"));
		try {
			language.addMessage(1, 1, "msg" + RUN, "desc", false, "x");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Message  msg" + RUN + " is already present", e.getMessage());
		}
		Hashtable category = (Hashtable) language.listCategory(10, 1, new String[] {"message_category.catname"}, new String[] {root}).get("1");
		assertEquals("Cat2 " + RUN, category.get("message_category.catname"));
		language.modMessage("msg" + RUN, Integer.parseInt(root), Integer.parseInt(cat), "new desc", false);
		// Sets allowlanguage on the named message, which the database reads back as t.
		language.allowMessage(true, Integer.parseInt(root), Integer.parseInt(cat), null, null, new String[] {"msg" + RUN});
		assertEquals("t", value("select allowlanguage from message where messagename = 'msg" + RUN + "'"));
		// With root and category 0 the search goes by name alone and finds the single message.
		Hashtable listed = language.listMessage(0, 0, "msg" + RUN, null, 10, 1, null, null);
		assertEquals("1", listed.get("recsindb"));
		assertEquals("new desc", ((Hashtable) listed.get("1")).get("message.description"));
		listed = language.listMessage(Integer.parseInt(root), Integer.parseInt(cat), null, null, 10, 1, null, new String[] {"message.description"});
		assertEquals("1", listed.get("recsonpage"));
		assertEquals("1", listed.get("recsindb"));
		language.deleteMessage(new String[] {"msg" + RUN});
		// Once deleted, the message is looked up in its missing form and its row is gone.
		assertEquals("&lt;msg: msg" + RUN + "&gt;", Language.getMessage("en", "msg" + RUN));
		assertEquals("0", value("select count(*) from message where messagename = 'msg" + RUN + "'"));
	}

	@Test
	public void translationsAreAddedChangedAndDeleted() throws Exception {
		String name = message("work", "Work " + RUN);
		String other = message("other", "Other " + RUN);
		// A message with English text but no German one is pending for de.
		Hashtable pending = language.listLanguageMessage("pending", 0, 0, name, "en", null, false, 10, 1, "de");
		assertEquals("1", pending.get("recsindb"));
		assertEquals("1", language.listUntranslatedMessage(name, "de", null, false, 10, 1).get("recsindb"));
		language.addLanguageMessage("7", name, "de", "Arbeit");
		language.addLanguageMessage("7", other, "de", "Andere");
		assertEquals("Arbeit", Language.getMessage("de", name));
		assertEquals("0", language.listLanguageMessage("pending", 0, 0, name, "en", null, false, 10, 1, "de").get("recsindb"));
		assertEquals("Arbeit", language.getLanguageMessageDetails(name, "de").get("message"));
		try {
			language.addLanguageMessage("7", name, "fr", "<html>x</html>");
			fail();
		} catch (IxtaDorException e) {
		}
		try {
			// A second German text for the same message counts as a duplicate. modLanguageMessage
			// is the way to change it.
			language.addLanguageMessage("7", name, "de", "Arbeit 2");
			fail();
		} catch (IxtaDorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Duplicate Entry found."));
		}
		// Changing the English text marks the German translation as modified until the German text
		// itself is changed, after which the modified count drops to 0.
		language.modLanguageMessage("7", name, "en", "Work changed " + RUN, false);
		assertEquals("1", language.listLanguageMessage("modified", 0, 0, name, "en", null, false, 10, 1, "de").get("recsindb"));
		assertEquals("1", language.listModifiedMessage(name, "de", null, false, true, 10, 1).get("recsindb"));
		language.modLanguageMessage("7", name, "de", "Arbeit neu", false);
		assertEquals("Arbeit neu", Language.getMessage("de", name));
		assertEquals("0", language.listModifiedMessage(name, "de", null, false, true, 10, 1).get("recsindb"));
		// With true, the German text no longer answers: the lookup falls back to the changed
		// English, and a new German text can then be added without a duplicate error.
		language.modLanguageMessage("7", other, "en", "Other changed " + RUN, true);
		assertEquals("Other changed " + RUN, Language.getMessage("de", other));
		language.addLanguageMessage("7", other, "de", "Andere neu");
		language.addLanguageMessage("7", other, "fr", "Autre");
		// The two arrays are paired by index, giving (other, de) and (other, fr). Afterwards only
		// the English row is left.
		language.deleteLanguageMessage(new String[] {other, other}, new String[] {"de", "fr"});
		assertNull(Language.getActualMessage("fr", other));
		assertEquals("1", value("select count(*) from language_message where messagename = '" + other + "'"));
		// Creates the message and its English text in one call; the German lookup falls back to
		// that text.
		language.singleStepAddLanguageMessage("7", 1, 1, "step" + RUN, "d", true, "en", "Step " + RUN);
		assertEquals("Step " + RUN, Language.getMessage("de", "step" + RUN));
		try {
			// Changing a message that does not exist is an error.
			language.modLanguageMessage("7", "none" + RUN, "de", "x", false);
			fail();
		} catch (IxtaDorException e) {
		}
	}

	@Test
	public void progressIsReportedPerLanguageAndTranslator() throws Exception {
		String code = "p" + RUN;
		message("first", "First " + RUN);
		String second = message("second", "Second " + RUN);
		language.addLanguageMessage("42", second, code, "Zweite");
		// The total is the number of English texts in the whole database.
		int total = Integer.parseInt(value("select count(*) from language_message where languagecode = 'en'"));
		Hashtable status = language.translationStatus(code);
		assertEquals(String.valueOf(total), status.get("total"));
		assertEquals("1", status.get("translated"));
		// The percentage uses integer division. For example, 1 translation out of a total of 40
		// gives 100 / 40 = 2, and out of 250 gives 0.
		assertEquals(String.valueOf(100 / total), status.get("percentage"));
		Hashtable row = (Hashtable) language.translatorStatus(code).get("1");
		// userid is the value passed as the first argument to addLanguageMessage.
		assertEquals("42", row.get("userid"));
		assertEquals("1", row.get("Added"));
		assertEquals("2", row.get("AWords"));
		// LANG_MESSAGE_COUNT overrides the total, so one translation in a million rounds to 0. The
		// finally removes the property so later tests use the database count again.
		ApplicationProperties.reSetProperty("LANG_MESSAGE_COUNT", "1000000");
		try {
			assertEquals("0", language.translationStatus(code).get("percentage"));
		} finally {
			ApplicationProperties.values.remove("LANG_MESSAGE_COUNT");
		}
	}
}

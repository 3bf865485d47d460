/*
 * Tests ApplicationProperties, which caches settings read from its file and from the
 * application_preference table, and its admin calls that add, change, list and delete settings and
 * categories. Test rows are removed before and after each test, and the cache is then rebuilt so
 * later tests see none of them.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApplicationPropertiesTest {

	Database db;

	@Before
	public void clean() throws Exception {
		db = TestSupport.db("properties");
		db.executeUpdate("delete from application_preference where name ilike 'TEST%' or name = 'LANGUAGE_DB_URL' or name = 'SEND_MAIL_LOG'");
		db.executeUpdate("delete from app_pref_category where catname like 'Test %'");
		db.commit();
	}

	@After
	public void reload() throws Exception {
		db.close();
		// clean opens a fresh connection into db, so that connection is closed again before the
		// static cache is rebuilt without the test rows.
		clean();
		db.close();
		ApplicationProperties.initilizeProperties();
	}

	@Test
	public void fileEntriesWinOverRowsExceptConnectionSettings() throws Exception {
		String languageUrl = ApplicationProperties.getProperty("LANGUAGE_DB_URL");
		String fileValue = ApplicationProperties.getProperty("SEND_MAIL_LOG");
		db.executeUpdate("insert into application_preference (catid, name, value) values (3, 'Test_Row', 'row'), "
			+ "(3, 'SEND_MAIL_LOG', 'row'), (3, 'LANGUAGE_DB_URL', '" + languageUrl + "?row')");
		db.commit();
		ApplicationProperties.initilizeProperties();
		// The lookup ignores case: test_ROW finds the row stored as Test_Row.
		assertEquals("row", ApplicationProperties.getProperty("test_ROW"));
		// For SEND_MAIL_LOG the file value beats the row, while the next line shows
		// LANGUAGE_DB_URL taking the row value instead.
		assertEquals(fileValue, ApplicationProperties.getProperty("SEND_MAIL_LOG"));
		assertEquals(languageUrl + "?row", ApplicationProperties.getProperty("LANGUAGE_DB_URL"));
		assertEquals(ApplicationProperties.getProperty("LOGS_ROOT") + "/x", ApplicationProperties.parsePath("<#=LOGS_ROOT#>/x"));
		// The backslash and $1 must come out literally in the parsed path, not as an escape or a
		// replacement group.
		ApplicationProperties.reSetProperty("APP_ROOT", "C:\\app$1");
		assertEquals("C:\\app$1\\conf", ApplicationProperties.parsePath("<#=APP_ROOT#>\\conf"));
		assertEquals("dflt", ApplicationProperties.getProperty("TEST_MISSING", "dflt"));
	}

	@Test
	public void propertiesAndCategoriesAreAdministered() throws Exception {
		ApplicationProperties admin = new ApplicationProperties(db);
		admin.addCategory("Test Cat", "first");
		try {
			admin.addCategory("Test Cat", "again");
			fail();
		} catch (SqlException e) {
			// The message is compared exactly, including the double space after Category.
			assertEquals("Category  Test Cat is already present", e.getMessage());
		}
		String catid = catid(admin, "Test Cat");
		int cat = Integer.parseInt(catid);
		assertEquals("Test Cat", admin.getCategoryDetails(cat).get("catname"));
		admin.addApplicationProperty(cat, "TEST_PROP", "v", "d");
		// Adding a property updates the cache at once, with no reload.
		assertEquals("v", ApplicationProperties.getProperty("test_prop"));
		try {
			admin.addApplicationProperty(cat, "TEST_PROP", "w", "d");
			fail();
		} catch (SqlException e) {
			assertEquals("Name TEST_PROP is already present", e.getMessage());
		}
		// A quote and a backslash must survive the round trip through the table and a reload.
		admin.setProperty("TEST_SET", "it's a\\b");
		admin.setProperty("TEST_PROP", "x'y");
		ApplicationProperties.initilizeProperties();
		assertEquals("it's a\\b", ApplicationProperties.getProperty("TEST_SET"));
		assertEquals("x'y", ApplicationProperties.getProperty("TEST_PROP"));

		// Filters names by test_; with 1 and 2 as the paging arguments the result reports one row
		// on the page out of the two matching rows, TEST_PROP and TEST_SET.
		Hashtable list = admin.listApplicationPref(null, "test_", null, null, 1, 2, null, "dynamic");
		assertEquals("1", list.get("recsonpage"));
		assertEquals("2", list.get("recsindb"));
		String apid = (String) ((Hashtable) list.get("1")).get("application_preference.apid");
		assertEquals("TEST_SET", admin.getPropertyDetails(Integer.parseInt(apid)).get("name"));
		try {
			// The array of ids must hold numbers, so x is rejected.
			admin.listApplicationPref(null, null, null, null, 10, 1, new String[] {"x"}, "dynamic");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("apid is invalid", e.getMessage());
		}
		admin.modApplicationCategory(Integer.parseInt(apid), cat, "TEST_SET", "moved", "d");
		Vector one = new Vector();
		one.add(apid);
		Vector names = new Vector();
		names.add("TEST_SET");
		Vector values = new Vector();
		values.add("again");
		Vector cats = new Vector();
		cats.add(catid);
		// The vector form takes parallel lists with one entry per row; it is called once with a
		// description list and once with null descriptions.
		admin.modApplicationCategory(one, cats, names, values, new Vector(values));
		admin.modApplicationCategory(one, cats, names, values, null);
		ApplicationProperties.initilizeProperties();
		assertEquals("again", ApplicationProperties.getProperty("TEST_SET"));
		assertEquals(String.valueOf(cat), admin.getPropertyDetails(Integer.parseInt(apid)).get("catid"));

		admin.deleteProperty("TEST_PROP");
		assertNull(ApplicationProperties.getProperty("TEST_PROP"));
		// Deleting the category also drops TEST_SET from the cache, since that row was moved into
		// it above.
		admin.deleteCategory(cat);
		assertNull(ApplicationProperties.getProperty("TEST_SET"));
		assertTrue(admin.getCategoryDetails(cat).isEmpty());
		admin.addCategory("Test Other", "d");
		int other = Integer.parseInt(catid(admin, "Test Other"));
		Hashtable page = admin.listCategory(1, 1);
		assertEquals("1", page.get("recsonpage"));
		assertTrue(Integer.parseInt((String) page.get("recsindb")) >= 2);
		admin.modCategory(other, "Test Renamed", "d2");
		assertEquals("Test Renamed", admin.getCategoryDetails(other).get("catname"));
	}

	@Test
	public void theSettingsLoadWithAutoCommitOn() throws Exception {
		// An unknown default locale must still leave DB_AUTO_COMMIT true; the finally block
		// restores the locale and reloads so other tests are unaffected.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("zz"));
		try {
			ApplicationProperties.initilizeProperties();
			assertEquals("true", ApplicationProperties.getProperty("DB_AUTO_COMMIT"));
		} finally {
			Locale.setDefault(locale);
			ApplicationProperties.initilizeProperties();
		}
	}

	/**
	 * Finds a category id by name in the id-to-name map from listAllCategory, or returns null if
	 * none matches, which would make the callers' parseInt throw.
	 */
	String catid(ApplicationProperties admin, String name) throws Exception {
		Hashtable categories = admin.listAllCategory(db);
		for (Object id : categories.keySet()) {
			if (name.equals(categories.get(id))) {
				return (String) id;
			}
		}
		return null;
	}
}

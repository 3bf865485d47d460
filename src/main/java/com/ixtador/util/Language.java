/*
 * Caches the language database in static Hashtables: language names and charsets by status,
 * message texts per language, usage counters and translator accounts, with connection settings
 * taken from ApplicationProperties. The static initializer loads languages, translators and
 * counters. Message texts are bulk loaded by refreshMessages, which it does not call, and
 * refreshDefaultLanguage must have run before getMessage can fall back. Instances wrap a Database
 * and run the admin edits on messages, categories, languages and translators, patching the static
 * caches after each write so lookups see the change without a full refresh. getMessage is the read
 * path: it counts every hit per message and per display source, and uploadMessageCount later
 * writes those counts back.
 */
package com.ixtador.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.AuthenticationException;
import com.ixtador.error.LanguageException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.MessageNotFoundException;
import com.ixtador.error.SqlException;
import com.ixtador.error.ValidationException;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * All caches are static and shared by every instance; only dbObj belongs to an instance.
 */
public final class Language implements Serializable {
	private static Logger cat = new Logger(Language.class.getName());
	/**
	 * Null until refreshDefaultLanguage runs; getMessage's fallback and listUntranslatedMessage
	 * both read it.
	 */
	private static String defaultLanguage = null;
	/**
	 * Language code to a Hashtable of messagename to text. refreshLanguages seeds an empty inner
	 * table for each code, refreshMessages replaces the whole map, and updateMessageHash and
	 * deleteMessageHash patch single entries.
	 */
	private static Hashtable messages = new Hashtable();
	/**
	 * Holds only languages with status Active, as code to name; stays null until refreshLanguages
	 * first completes.
	 */
	private static Hashtable languages = null;
	/**
	 * Messagename to Integer hit count; getMessage increments it and refreshMessageCount overlays
	 * database values on it.
	 */
	private static Hashtable messagecount = new Hashtable();
	/**
	 * Two levels: display source name to a Hashtable of messagename to Integer hit count.
	 */
	private static Hashtable sourceMessagecount = new Hashtable();
	/**
	 * Every language row regardless of status, code to name; refreshLanguages adds entries but
	 * never removes them.
	 */
	private static Hashtable alllanguages = new Hashtable();
	/**
	 * Languages with status Demo; refreshLanguages adds to this table without clearing it, so
	 * modLanguage removes entries itself.
	 */
	private static Hashtable demoLanguages = new Hashtable();
	/**
	 * Code to charset for every language row whatever its status; replaced whole by
	 * refreshLanguages.
	 */
	private static Hashtable charsets = null;
	/**
	 * Connection used by the instance methods that do not open their own; those methods commit
	 * through it.
	 */
	private Database dbObj = null;
	/**
	 * Active language_users rows as built by Util.getHashFromResultSet; authenticate and
	 * changePassword read it under the string keys 1 through its size.
	 */
	private static Hashtable translators = null;
	/**
	 * Every language_users row keyed by its userid string, each value holding username, signupdate
	 * and status.
	 */
	private static Hashtable allTranslators = null;
	/**
	 * Userid string to a Vector of the language codes that user may translate.
	 */
	private static Hashtable translatorLanguages = null;
	
	static {
		// A failed load throws out of the initializer, so the class fails to initialize and later
		// uses of Language fail too; the refresh methods also throw RuntimeException themselves,
		// which passes straight through.
		try {
			long start=System.currentTimeMillis();
			System.out.println("loading lang...");
			cat.info("inside static block");
			Language.refreshLanguages();
			Language.refreshTranslator();
			Language.refreshAllTranslator();
			Language.refreshMessageCount();
			Language.refreshSourceMessageCount();
			cat.info("leaving static block"); 
			long end = System.currentTimeMillis();
			// Integer division reports whole seconds, so a load of 1800 ms prints 1.
			System.out.println("lang loaded time taken:"+((end-start)/1000)+" sec");
		} catch (IxtaDorException ex) {
			// Only the message is kept; the original exception and its stack trace are not
			// attached.
			throw new RuntimeException(ex.getMessage());
		}
	} // end of static block.

	/**
	 * Takes the connection stored under "dbObj" in the Call; the cast fails if another type is
	 * stored there.
	 */
	public Language(Call callObj) throws IxtaDorException {
		dbObj = (Database) callObj.getValue("dbObj");
		Profiler.addProfile(this);
		cat.debug("Entering Language callobj cTor");
	}

	/**
	 * Registers the instance with Profiler, as the Call constructor does.
	 */
	public Language(Database dbObj) throws IxtaDorException {
		this.dbObj = dbObj;
		Profiler.addProfile(this);
		cat.debug("Entering Language Param cTor");
	}

	/**
	 * Gives the message Hashtable for the given language code.
	 */
	public static Hashtable getMessageHash(String languagecode) {
		// Returns the live inner table, not a copy, so later cache edits show through it; null for
		// an unknown code.
		return (Hashtable) messages.get(languagecode);
	}

	/**
	 * message usage counts per display source.
	 */
	public static Hashtable getMessageSourceHash() {
		// The live table that getMessage keeps incrementing and uploadSourceMessageCount writes
		// out.
		return sourceMessagecount;
	}

	/**
	 *  messagecount, messagename as key,always increasing. 
	 */
	public static Hashtable getMessageCountHash() {
		// The live table; counts only go up in memory until refreshMessageCount overlays database
		// values.
		return messagecount;
	}

	//========================================================
	//  information of user like username, creation date     =
    //=========================================================

	public static String getAllTranslatorUserName(String userid) {
		// Keyed by userid string, so a caller must pass the same string form the database
		// returned; null for an unknown user.
		Hashtable hash = (Hashtable) allTranslators.get(userid);
		if (hash == null) {
			return null;
		}
		return (String) hash.get("username");
	}

	/**
	 * Reads the status stored by refreshAllTranslator, which includes inactive users.
	 */
	public static String getAllTranslatorStatus(String userid) {
		Hashtable hash = (Hashtable) allTranslators.get(userid);
		if (hash == null) {
			return null;
		}
		return (String) hash.get("status");
	}

	/**
	 * signupdate is the value the SQL in refreshAllTranslator derived from creationdt, kept as a
	 * string.
	 */
	public static String getAllTranslatorCreationDT(String userid) {
		Hashtable hash = (Hashtable) allTranslators.get(userid);
		if (hash == null) {
			return null;
		}
		return (String) hash.get("signupdate");
	}

	/**
	 * translators is not keyed by userid, so this scans every entry and returns the username of
	 * the first whose userid string equals the argument; null when none match or translators is
	 * null.
	 */
	public static String getTranslatorUserName(String userid) {
		String key = "";
			cat.debug("Entering TranslatorHash4");
			// Only Active users are in translators, so an inactive user yields null here but not
			// from getAllTranslatorUserName.
			if (translators != null) {
				Enumeration en = translators.keys();
				while (en.hasMoreElements()) {
					key = (String) en.nextElement();
					if (((String) ((Hashtable) translators.get(key)).get(
							"userid")).equals(userid))
						return (String) ((Hashtable) translators.get(key))
								.get("username");
				}
				return null;
			} else {
				cat.debug("TranslatorHash " + translators);
				return null;
			}
	}

	/**
	 * Same linear scan as getTranslatorUserName, returning the signupdate of the first Active user
	 * with this userid.
	 */
	public static String getTranslatorCreationDT(String userid) {
		String key = "";
		cat.debug("Entering TranslatorHash4");
		if (translators != null) {
			Enumeration en = translators.keys();
			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				if (((String) ((Hashtable) translators.get(key)).get("userid"))
						.equals(userid))
					return (String) ((Hashtable) translators.get(key))
							.get("signupdate");
			}
			return null;
		} else {
			cat.debug("TranslatorHash " + translators);
			return null;
		}
	}

	//===================Refresh Caching methods
	/**
	 * Refresh languages loads the supported Languages for Display 
	 * This method is called at the startUp.
	 * Languages which are active will be available to the users.
	 */
	public static void refreshLanguages() throws IxtaDorException {
		// Each static refresh method opens a separate connection with these properties, flagged
		// false and labelled with this class and method, and closes it in finally.
		cat.info("Entering refreshLanguages");
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"refreshLanguage");
			// languages and charsets are built fresh and swapped in; demoLanguages, messages and
			// alllanguages are instead updated in place.
			Hashtable newLanguages = new Hashtable();
			Hashtable newCharsets = new Hashtable();
			String query = "select languagecode,name,charset,status from language  order by languagecode";
			ResultSet rs = dbObj.executeQuery(query);
			while (rs.next()) {
				String status = rs.getString("status");
				// Active rows go to languages and Demo rows to demoLanguages; any other status
				// appears only in charsets and alllanguages.
				if ("Active".equals(status)) {
					newLanguages.put(rs.getString("languagecode"), rs
							.getString("name"));
				} else if ("Demo".equals(status)) {
					demoLanguages.put(rs.getString("languagecode"), rs
							.getString("name"));
				}
				// An inner table is created only when the code has none, so texts already cached
				// for that language survive the refresh.
				if (messages.get(rs.getString("languagecode")) == null) {
					messages.put(rs.getString("languagecode"), new Hashtable());
				}
				newCharsets
						.put(rs.getString("languagecode"), rs.getString("charset"));
				alllanguages
						.put(rs.getString("languagecode"), rs.getString("name"));
			}
			// Swap first, then clear the old map, so readers of the field never see a half-built
			// table; anyone still holding the old reference sees it empty.
			Hashtable oldLanguages = languages;
			languages = newLanguages;
			charsets = newCharsets;
			if (oldLanguages != null) {
				oldLanguages.clear();
			}
		} catch (Exception e) {
			cat.error(Util.getStackTrace(e));
			// Any failure, including a bad property or query, is logged and rethrown unchecked;
			// the finally block still closes the connection.
			throw new RuntimeException(e.getMessage());
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
	}

   /**
	* Load the messages translated in all languages.
	*/
	public static void refreshMessages() throws IxtaDorException {
		// Rows come sorted by language then messagename, so each language's rows arrive in one run
		// and are gathered into one inner table.
		cat.info("Entering refreshMessages");
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"refreshMessages");
			// Starts from a shallow copy of the current map, so languages with no rows in
			// language_message keep their existing inner table.
			Hashtable newMessages = new Hashtable(messages);
			Hashtable data = new Hashtable();
			String oldLanguage = "";
			String newLanguage = "";
			String query = "select languagecode,messagename,message from language_message order by languagecode,messagename";
			ResultSet rs = dbObj.executeQuery(query);
			while (rs.next()) {
				// Codes are lowercased before use as keys, matching the lowercased value
				// refreshDefaultLanguage stores.
				newLanguage = rs.getString("languagecode").toLowerCase();
				// A change of code closes the previous run. Example rows (en,a), (en,b), (fr,a):
				// at the third row en is stored with {a,b} and a fresh table starts for fr.
				if (!oldLanguage.equals(newLanguage)) {
					if (oldLanguage != null && !oldLanguage.equals("")) {
						newMessages.put(oldLanguage, data);
					}
					data = new Hashtable();
					oldLanguage = newLanguage;
				}
				data.put(rs.getString("messagename"), rs.getString("message"));
			}
			// The last run has no following code change to close it, so it is stored here; in the
			// example this stores fr with {a}.
			newMessages.put(oldLanguage, data);
			Hashtable oldMessages = messages;
			messages = newMessages;
			// Clearing the old outer map does not touch inner tables, which the copy still shares
			// for languages not reloaded.
			if (oldMessages != null) {
				oldMessages.clear();
			}
			cat.info("No Exception in refreshMessages ");
		} catch (Exception e) {
			cat.info("Exception in refreshMessages " + e);
			cat.error(Util.getStackTrace(e));
			throw new RuntimeException(e.getMessage());
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		cat.info("Leaving refreshMessages");
	}

	/**
	 * count of the occurance of message.
	 * messagename, count 
	 */
	
	public static void refreshMessageCount() throws IxtaDorException {
		cat.info("Entering refreshMessageCount");
		// Starts from a copy of the current counts, so names absent from the message table keep
		// their in-memory counts.
		Hashtable tempHash = new Hashtable(messagecount);
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"refreshMessageCount");
			String query = "select messagename,messagecount from message";
			ResultSet rs = dbObj.executeQuery(query);
			// For names present in the table, the database value overwrites any in-memory
			// increments made since the last upload.
			while (rs.next()) {
				tempHash.put(rs.getString("messagename"), new Integer(rs
						.getInt("messagecount")));
			}
		} catch (Exception e) {
			cat.info("Exception in refreshMessageCount " + e);
			cat.error(Util.getStackTrace(e));
			throw new RuntimeException(e.getMessage());
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		// Reached only on success, because a failure is rethrown before this assignment.
		messagecount = tempHash;
		cat.info("Leaving refreshMessageCount");
	}

	 /**
	  * Refresh the messagesource usages from DB.
	  */
	public static void refreshSourceMessageCount()
			throws IxtaDorException {
		cat.info("Entering refreshSourceMessageCount");
		// A shallow copy: the inner per-source tables are the same objects getMessage increments,
		// and the loop below writes into them directly.
		Hashtable tempHash = new Hashtable(sourceMessagecount);
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"refreshSourceMessageCount");
			String query = "select messageid,messageDisplaySource,numofTimes from message_usage order by messageDisplaySource";
			ResultSet rs = dbObj.executeQuery(query);
			while (rs.next()) {
				// Looks up the existing table for this source so several rows for one source merge
				// into it.
				Hashtable innerhash = (Hashtable) tempHash
						.get(rs.getString("messageDisplaySource"));
				if (innerhash == null) {
					innerhash = new Hashtable();
				}
				innerhash.put(rs.getString("messageid"), new Integer(rs
						.getInt("numofTimes")));
				tempHash.put(rs.getString("messageDisplaySource"), innerhash);
			}
		} catch (Exception e) {
			// Unlike the other refresh methods this one does not rethrow, so the merge done before
			// a failure is still published below.
			cat.info("Exception in refreshSourceMessageCount " + e);
			cat.error(Util.getStackTrace(e));
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		// Runs whether or not the query failed, replacing the field with the merged copy.
		sourceMessagecount = tempHash;
		cat.info("Leaving refreshSourceMessageCount");
	}

	/**
	 * writeSource count into the DB.
	 */
	public void uploadSourceMessageCount() {
		// Writes each in-memory source count back: an UPDATE per message and source, and an INSERT
		// when the UPDATE matched no row.
		cat.info("Entering uploadSourceMessageCount");
		try {
			Hashtable tempHash = sourceMessagecount;
			Enumeration en = tempHash.keys();
			// One prepared statement is reused; parameter 3 is set once per source and parameters
			// 1 and 2 per message inside.
			PreparedStatement ps = dbObj.getPreparedStatement("update message_usage set numofTimes=? where messageid=? and messageDisplaySource=?");
			String key = "";
			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				ps.setString(3, key);
				Hashtable innerHash = (Hashtable) tempHash.get(key);
				Enumeration inneren = innerHash.keys();
				String innerKey = "";
				int value = 0;
				while (inneren.hasMoreElements()) {
					innerKey = (String) inneren.nextElement();
					ps.setString(2, innerKey);
					value = ( (Integer) innerHash.get(innerKey)).intValue();
					ps.setInt(1, value);
					int updateCount = ps.executeUpdate();
					cat.debug("PS in UploadMessage " + key + " " + innerKey +
							  " " + value + " " + updateCount + " " +
							  ps.toString());
					// Zero updated rows means the pair has no row yet, so one is inserted.
					if (updateCount < 1) {
						// The insert lists no columns, so it depends on the table's column order
						// being messageid, messageDisplaySource, numofTimes.
						dbObj.executeUpdate(
								"insert into message_usage values('" + QueryBuilder.escape(innerKey) +
								"','" + QueryBuilder.escape(key) + "','" + value + "')");
					}
				}
			}
		} catch (Exception e) {
			try {
				cat.error(Util.getStackTrace(e));
			} catch (Exception ex) {
				cat.error(Util.getStackTrace(ex));
			}
		} finally {
			if (dbObj != null) {
				try {
					// The commit runs in finally, whether or not the loop threw; the commit flag
					// is set true for it and then back to false.
					dbObj.setDoCommit("com.ixtador.util.Language", true).
							commit();
					dbObj.setDoCommit("com.ixtador.util.Language", false);
				} catch (Exception e) {
					cat.error(Util.getStackTrace(e));
				}
			}
		}
		cat.info("Leaving uploadSourceMessageCount");
	}

	/**
	 * writeCount into the DB.
	 */
	public void uploadMessageCount() {
		// Source counts are uploaded and committed first, then the per-message totals in a second
		// commit.
		uploadSourceMessageCount();
		cat.info("Entering uploadMessageCount");
		try {
			Enumeration en = messagecount.keys();
			// Only updates existing message rows; a name with no row matches nothing and nothing
			// is inserted for it.
			PreparedStatement ps = dbObj.getPreparedStatement("update message set messagecount = ? where messagename= ?");
		String key = "";
		while (en.hasMoreElements()) {
			key = (String) en.nextElement();
			ps.setInt(1, ( (Integer) messagecount.get(key)).intValue());
			ps.setString(2, key);
			// Update counts are not checked here, unlike uploadSourceMessageCount.
			ps.executeUpdate();
		}
		} catch (Exception e) {
			try {
				cat.error(Util.getStackTrace(e));
			} catch (Exception ex) {
				cat.error(Util.getStackTrace(ex));
			}
		} finally {
			if (dbObj != null) {
				try {
					dbObj.setDoCommit("com.ixtador.util.Language", true).
							commit();
					dbObj.setDoCommit("com.ixtador.util.Language", false);
				} catch (Exception e) {
					cat.error(Util.getStackTrace(e));
				}
			}
		}
     cat.info("Leaving uploadMessageCount");
	}

	//====================================================
    //      2 TRANSLATOR HASHING METHODS
    //=====================================================   

	/**
	 * Refresh the hashTable for translatorusers.
	 *
	 */
	public static void refreshTranslator() throws IxtaDorException {
		// Reloads the Active translator accounts and each user's language list.
		cat.info("Entering refreshTranslator ");
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"refreshTranslator");
			// signupdate is computed in SQL from creationdt; only Active users are loaded, which
			// is why authenticate cannot match inactive ones.
			String query = "select *,'epoch'::timestamp + \"interval\"(creationdt::int4) as signupdate from language_users where status='Active'";
			// translators is replaced before the language query runs, so a failure in that query
			// leaves translators new and translatorLanguages unchanged.
			translators = Util.getHashFromResultSet(dbObj.executeQuery(query));
			Hashtable newTranslatorLanguages = new Hashtable();
			query = "select userid,languagecode from translator_language order by userid";
			ResultSet rs = dbObj.executeQuery(query);
			// -9999 marks that no row has been read yet.
			int userId = -9999;
			int prevUserId = -9999;
			String langCode = null;
			Vector vec = new Vector();
			while (rs.next()) {
				userId = rs.getInt(1);
				langCode = rs.getString(2);
				// Rows are sorted by userid, so a new id closes the previous user's list. Example
				// rows (3,en), (3,fr), (7,de): at the third row "3" gets [en, fr] and a new Vector
				// starts with de.
				if (prevUserId != -9999 && prevUserId != userId) {
					// The clone gives the stored entry its own Vector.
					newTranslatorLanguages.put("" + prevUserId, vec.clone());
					vec = new Vector();
				}
				vec.add(langCode);
				prevUserId = userId;
			}
			// Stores the last user's list, "7" with [de] in the example; when there are no rows
			// userId is still -9999 and nothing is stored.
			if (userId != -9999) {
				newTranslatorLanguages.put("" + userId, vec.clone());
			}
			// Assigned whole, so readers see either the old map or the complete new one.
			translatorLanguages = newTranslatorLanguages;
		} catch (Exception e) {
			cat.error(Util.getStackTrace(e));
			throw new RuntimeException(e.getMessage());
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
	cat.info("Leaving refreshTranslator " + translatorLanguages);
	}

	/**
	 * alltranslator whejter active or not.
	 */
	public static void refreshAllTranslator() throws IxtaDorException {
		// Loads every language_users row whatever its status, unlike refreshTranslator.
		cat.info("Entering refreshTranslator ");
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"refreshAllTranslator");
			// Built aside and assigned only after all rows are read.
			Hashtable newAllTranslators = new Hashtable();
			String query = "select *,'epoch'::timestamp + \"interval\"(creationdt::int4) as signupdate from language_users";
			ResultSet rs = dbObj.executeQuery(query);
			while (rs.next()) {
				Hashtable innerHash = new Hashtable();
				innerHash.put("username", rs.getString("username"));
				innerHash.put("signupdate", rs.getString("signupdate"));
				innerHash.put("status", rs.getString("status"));
				// Keyed by the userid column read as a string, the form the getAllTranslator
				// methods expect.
				newAllTranslators.put(rs.getString("userid"), innerHash);
			}
			allTranslators = newAllTranslators;
		} catch (Exception e) {
			cat.error(Util.getStackTrace(e));
			throw new RuntimeException(e.getMessage());
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		cat.info("Leaving refreshAllTranslator " + allTranslators);
	}

	/**
	 * returns the DefaultValue 
	 */
	public static String getDefaultLanguage() {
		// Null until refreshDefaultLanguage runs; the static initializer does not call it.
		return defaultLanguage;
	}

	//================================================
	//  Lanaguge Tables
	//=================================================
	/**
	 * Returns the full Name of the language corresponds to the language code 
	 */
	public static String getLanguageName(String languageCode) throws
			IxtaDorException {
		// Rejects input for which Util.parseData yields null, before touching the cache.
		if (Util.parseData(languageCode) == null) {
			throw new IxtaDorException(Language.class,
										  "languageCode passed is null", "error");
		}
		// Reads alllanguages, so names of Demo and inactive languages are returned too; null for
		// an unknown code.
		return (String) alllanguages.get(languageCode);
	}

	/**
	 * Refresh the defualt language from the ApplicationProperties.
	 */
	public static void refreshDefaultLanguage() throws IxtaDorException {
		// The property must be set; its absence is an error rather than a quiet default.
		if (ApplicationProperties.getProperty("DEFAULT_LANGUAGE") == null) {
			throw new IxtaDorException(Language.class,
										  "DEFAULT_LANGUAGE not found.", "error");
		}
		// Lowercased so it matches the keys refreshMessages stores, for example "EN" becomes "en".
		defaultLanguage = ApplicationProperties.getProperty("DEFAULT_LANGUAGE",
				"en").toLowerCase();
	}

	/**
	 * true if the language code belongs to an active language. 
	 */
	public static boolean isLanguagePresent(String langCode) {
		// True only for Active languages; Demo languages count as absent.
		if (languages.get(langCode) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 *  All active Languages present.
	 */
	public static Hashtable getAllLanguageList() {
		// A Hashtable copy of the name-to-code map; the sort order of the TreeMap is lost.
		return new Hashtable(getLanguageList());
	}

	/**
	 * returns TreeMap of the active languages, name as key and code as value.
	 */
	public static TreeMap getLanguageList() {
		// Inverts languages into name to code, sorted by name.
		TreeMap tm = new TreeMap();
		Enumeration e = languages.keys();
		String cc = null;
		while (e.hasMoreElements()) {
			cc = (String) e.nextElement();
			// If two codes share a name, the one enumerated later replaces the earlier.
			tm.put(languages.get(cc), cc);
		}
		return tm;
	}

	/**
	 *  returns deomLanguage TreeMap
	 */
	public static TreeMap getDemoLanguageList() {
		// Same inversion as getLanguageList, over the Demo languages.
		cat.info("In getDemoLanguageList");
		TreeMap tm = new TreeMap();
		Enumeration e = demoLanguages.keys();
		String cc = null;
		while (e.hasMoreElements()) {
			cc = (String) e.nextElement();
			tm.put(demoLanguages.get(cc), cc);
		}
		cat.info("Leaving getDemoLanguageList");
		return tm;
	}

	/**
	 * Get List of all laguages for the translator to translate the messages
	 * Statuses can be either Active or Demo. 
	 * refresh it on demand.
	 * name languagecode as key and value pairs
	 */
	public static TreeMap getLanguageListForTranslator() throws
			IxtaDorException {
		// Reads the database directly rather than the caches, so status changes not yet refreshed
		// are reflected; the TreeMap sorts by name regardless of the query order.
		cat.info("Entering getLanguageListForTranslator");
		Database dbObj = null;
		TreeMap tm = new TreeMap();
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"getLanguageListForTranslator");
			String query = "select languagecode,name from language where status in ('Active','Demo') order by name ";
			ResultSet rs = dbObj.executeQuery(query);
			while (rs.next()) {
				tm.put(rs.getString("name"), rs.getString("languagecode"));
			}
		} catch (Exception e) {
			cat.error(Util.getStackTrace(e));
			throw new RuntimeException(e.getMessage());
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		return tm;
	}

	/**
	 * All Languages present in language table.
	 * at the admin end. Sort by name.	
	 */

	public Hashtable listLanguage(String status) throws IxtaDorException {
		// Runs on the instance connection and optionally filters on status.
		cat.info("Entering listLanguage");
		StringBuffer query = new StringBuffer("select * from language ");
		if (Util.parseData(status) != null) {
			query.append("where status='" + QueryBuilder.escape(status) + "'");
		}
		query.append(" order by name");
		Hashtable hash = Util.getHashFromResultSet(dbObj.executeQuery(query));
		// Counts the result entries before either count key is added.
		hash.put("recsonpage", String.valueOf(hash.size()));
		// hash.size() is read after recsonpage was added, so subtracting one yields the same
		// number recsonpage reports.
		hash.put("recsindb", String.valueOf(hash.size() - 1));
		return hash;
	}

	/**
	 * gets the Message or internalation of the message for the message name,
	 * falling back to the default language.
	 */
	public static String getMessage(String languageCode, String messageName,
									String displaySourceName) throws
			LanguageException {
		// Both arguments are required; the exceptions carry Mail.class as their source class.
		if (Util.parseData(languageCode) == null) {
			throw new LanguageException(Mail.class,
										" Languagecode is null ", "error");
		}
		if (Util.parseData(messageName) == null) {
			throw new LanguageException(Mail.class,
										" MessageName is null ", "error");
		}
		// Looks up the requested language first; a language with no table or no text for this name
		// falls back below.
		Hashtable data = (Hashtable) messages.get(languageCode);
		String message = null;
		if (data != null) {
			message = (String) data.get(messageName);
		}
		// Fallback example: with default en, getMessage("fr", "greet") where fr lacks greet
		// returns en's text for greet. defaultLanguage must be set first, since Hashtable.get
		// throws on a null key.
		if (data == null || Util.parseData(message) == null) {
			data = (Hashtable) messages.get(getDefaultLanguage());
			if (data == null) {
				throw new LanguageException(Language.class,
											"Could not extract defaultLanguage Hash",
											"error");
			}
			message = (String) data.get(messageName);
		}

		// When no text is found even in the default language, an HTML-escaped placeholder naming
		// the message is returned, and no counters are bumped.
		if (message == null) {
			return "&lt;msg: " + messageName + "&gt;";
		}
		// Total hits per message, created at 1 on the first hit.
		if (messagecount.get(messageName) != null) {
			messagecount.put(messageName,
							 new Integer( ( (Integer) messagecount.get(
									 messageName)).intValue() + 1));
		} else {
			messagecount.put(messageName, new Integer(1));
		}
		// The per-source table is read before the try, so a failure here is not caught by it.
		Hashtable sourceHash = (Hashtable) sourceMessagecount.get(displaySourceName);
		// Counts are kept per display source; a source seen for the first time gets a new table
		// with this message at 1.
		try {
			if (sourceHash != null) {
				if (sourceHash.get(messageName) != null) {
					sourceHash.put(messageName,
								   new Integer( ( (Integer) sourceHash.get(
							messageName)).intValue() + 1));
				} else {
					sourceHash.put(messageName, new Integer(1));
				}
			} else {
				sourceHash = new Hashtable();
				sourceHash.put(messageName, new Integer(1));
			}
			sourceMessagecount.put(displaySourceName, sourceHash);
		} catch (Exception e) {
			// Counting failures are only logged; the message text is still returned.
			cat.error("Error in GetMessage " + e.getMessage());
		}
		return message;
	}

	public static String getMessage(String languageCode, String messageName) throws
			LanguageException {
		// Hits from callers that give no source are counted under "UnknownSource".
		return getMessage(languageCode, messageName, "UnknownSource");
	}

	//gets the cached message of the language without default language fallback.
	public static String getActualMessage(String languageCode, String messageName) throws
			LanguageException {
		// Same argument checks as getMessage, but with no fallback and no counting; null when the
		// language has no table or no text for the name.
		if (Util.parseData(languageCode) == null) {
			throw new LanguageException(Mail.class,
										" Languagecode is null ", "error");
		}
		if (Util.parseData(messageName) == null) {
			throw new LanguageException(Mail.class,
										" MessageName is null ", "error");
		}
		Hashtable data = (Hashtable) messages.get(languageCode);
		String message = null;
		if (data != null) {
			message = (String) data.get(messageName);
		}
		return message;
	}

	public Hashtable listMessage(int rootcatid, int catid, String messagename,
								 String description, int noOfRecords, int pageNo,
								 String[] selectedmessage, String[] orderby) throws
			IxtaDorException, SqlException {
		// Pages the messages that have English text, with their summed usage counts, and counts
		// all matches for the pager.
		cat.info("inside listMessage");
		Hashtable outerhash = new Hashtable();
		int count = -9999;
		StringBuffer sb = new StringBuffer();
		StringBuffer wheresb = new StringBuffer();
		// The left join to message_usage sums numofTimes per message, and the CASE turns a message
		// with no usage rows into 0 instead of null.
		sb.append(
				"select case when sum(u.numofTimes) is null then 0 else sum(u.numofTimes) end as \"message.messagecount\", catid as \"message.catid\", M.messagename as \"message.messagename\", description as \"message.description\", allowlanguage as \"message.allowlanguage\", parentid as \"message.parentid\", message as \"language_message.message\" ");
		// Fixed to English text and to categories with catid greater than 0.
		sb.append(" from language_message,message as M left outer join message_usage u on u.messageid = M.messagename where language_message.messagename = M.messagename and languagecode ='en' and catid>0 ");

		// Filters are kept in wheresb so the same text is appended to both the page query and the
		// count query below.
		if (catid > 0) {
			wheresb.append("and M.catid=" + catid);
		}
		if (rootcatid > 0) {
			wheresb.append(" and M.parentid=" + rootcatid);
		}
		if (Util.parseData(messagename) != null) {
			// ~* is PostgreSQL's case-insensitive regular expression match, so the name and
			// description filters are patterns, not exact values.
			wheresb.append(" and  M.messagename ~* '" + QueryBuilder.escape(messagename) + "'");
		}
		if (Util.parseData(description) != null) {
			wheresb.append(" and M.description ~* '" + QueryBuilder.escape(description) + "'");
		}

		// Selected names are ORed inside one parenthesised group, for example ( M.messagename =
		// 'a' or M.messagename = 'b' ).
		if (selectedmessage != null && selectedmessage.length > 0) {
			wheresb.append(" and (");
			StringBuffer selectedsb = new StringBuffer();
			for (int i = 0; i < selectedmessage.length; i++) {
				selectedsb.append(" M.messagename = '" + QueryBuilder.escape(selectedmessage[i]) +
								  "' ");
				if (i < selectedmessage.length - 1) {
					selectedsb.append(" or ");
				}
			}
			wheresb.append(selectedsb);
			wheresb.append(" ) ");
		}
		sb.append(wheresb.toString());
		sb.append(" group by u.messageid, \"message.catid\", \"message.messagename\", \"message.description\", \"message.allowlanguage\"," +
				" \"message.parentid\", \"language_message.message\" ");
		if (orderby != null) {
			sb.append(" order by ");
			for (int i = 0; i < orderby.length; i++) {
				// Usage count and allowlanguage sort descending; any other column sorts ascending,
				// quoted as an identifier with embedded quotes doubled.
				if (orderby[i].equals("message.messagecount") || orderby[i].equals("message.allowlanguage"))
					sb.append("\"" + orderby[i] + "\" desc ,");
				else
					sb.append("\"" + orderby[i].replace("\"", "\"\"") + "\",");

			}
			// Removes the comma left after the last sort column.
			sb.deleteCharAt(sb.length() - 1);
		} else {
			sb.append(" order by M.messagename asc ");
		}
		// pageNo is 1-based: 20 records on page 3 gives limit 20 offset 40.
		sb.append(" limit " + noOfRecords + " OFFSET " +
				  (noOfRecords * (pageNo - 1)));
		cat.debug("From Language 34 " + sb);

		QueryBuilder qb = new QueryBuilder();
		qb.setSelect("M.messagecount", "message.messagecount");
		qb.setSelect("catid", "message.catid");
		qb.setSelect("M.messagename", "message.messagename");
		qb.setSelect("description", "message.description");
		qb.setSelect("allowlanguage", "message.allowlanguage");
		qb.setSelect("parentid", "message.parentid");
		qb.setSelect("message", "language_message.message");

		qb.setFrom("language_message");
		qb.setFrom("message as M ");

		qb.setWhere("language_message.messagename", "M.messagename", true, false, QueryBuilder.EQUALS);
		qb.setWhere("en", "languagecode", true, true, QueryBuilder.EQUALS);
		qb.setWhere(messagename, "M.messagename", false, true, QueryBuilder.LIKE); //false is set for Full Text Search
		qb.setWhere(selectedmessage, "M.messagename", QueryBuilder.IN);
		qb.setWhere(description, "M.description", false, true, QueryBuilder.EQUALS);

		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"listMessage");
			// The query text in sb is what runs; the result map is read from it.
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));

			count = outerhash.size();
			String query = "select count(*) ";
			query += " from language_message,message as M where language_message.messagename = M.messagename and languagecode ='en' and catid>0 ";
			// The count query omits the usage join and grouping, but shares the same filter text
			// as the page query.
			ResultSet rs = dbObj.executeQuery(query + wheresb);
			cat.debug("From Language 35 " + query);
			rs.next();
			count = rs.getInt(1);

			outerhash.put("recsonpage", String.valueOf(outerhash.size()));
			outerhash.put("recsindb", String.valueOf(count));
		} catch (SQLException e) {
			// The SQL text is passed on with the exception so the failing query can be seen.
			throw new SqlException(getClass(), sb.toString(), "error");
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		cat.info("leaving listMessage ");
		return outerhash;
	}

	//======================================
	//  Language Message Table Methods
	//======================================

	public Hashtable listLanguageMessage(String mode,int rootcatid,int catId, String messageName,
										 String languageCode, String message,
										 boolean allLanguage, int noOfRecords,
										 int pageNo,String currlangcode) throws
			IxtaDorException, SqlException {
		// Lists translation rows of one language for translators, with an optional root-category
		// split, a pending or modified mode, and paging; it uses its own connection.
		cat.info("inside listLanguageMessage ");
		Database dbObj = AbstractDatabaseFactory.getDefaultFactory().
				createDatabase(ApplicationProperties.getProperty(
						"LANGUAGE_DB_DRIVER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
							   ApplicationProperties.getProperty(
						"LANGUAGE_DB_USER"),
							   ApplicationProperties.getProperty(
						"LANGUAGE_DB_PASSWORD"), false,
							   "com.ixtador.util.Language",
							   "listLanguageMessage");
		Hashtable outerhash = new Hashtable();
		StringBuffer sb = new StringBuffer();
		OldQueryBuilder wheresb = new OldQueryBuilder();
		sb.append("select M.messagename as \"message.messagename\",");
		sb.append("M.description as \"message.description\",");
		sb.append("L.languagecode as \"language_message.languagecode\",");
		sb.append("L.message as \"language_message.message\",");
		sb.append("C.catid as \"message_category.catid\",");
		sb.append("C.catname as \"message_category.catname\",");
		sb.append("C.catdesc as \"message_category.catdesc\" ");
		sb.append(
				" from message as M,message_category as C,language_message as L, rootcategories where rootcatid = parentid and M.messagename is not null and ");
			 // Root category 1 selects messages of at most 5 words; any other positive id selects
			 // those longer than 5.
			 if(rootcatid>0){
 				   if(rootcatid==1) wheresb.setQuery("M.wordcount <= 5 " ,true,OldQueryBuilder.APPEND);
				   else   wheresb.setQuery("M.wordcount > 5 " ,true,OldQueryBuilder.APPEND);
			 }

		// Messages in category 2 are always left out.
		wheresb.setQuery("M.catid != 2", true, OldQueryBuilder.APPEND);
		wheresb.setQuery("M.catid=C.catid", true, OldQueryBuilder.APPEND);
		if (Util.parseData(messageName) != null) {
			wheresb.setQuery(messageName, "M.messagename", OldQueryBuilder.LIKE);
		}	
		wheresb.setQuery(languageCode, "L.languagecode", OldQueryBuilder.EQUALS);
		if (Util.parseData(message) != null) {
			wheresb.setQuery(message, "L.message", OldQueryBuilder.LIKE);
		}	
		wheresb.setQuery("M.messagename=L.messagename", true, OldQueryBuilder.APPEND);
		if (!allLanguage) {
			wheresb.setQuery("M.allowlanguage=true", true, OldQueryBuilder.APPEND);
		}	
		// When LANG_MESSAGE_COUNT is set, only messages used more often than that value are
		// listed; the value is placed in the SQL as written.
		if (ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") != null) {
		cat.debug("LANG_MESSAGE_COUNT = " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
		wheresb.setQuery("M.messagecount > " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"), true, OldQueryBuilder.APPEND);
		}

		
		sb.append(wheresb.getQuery());

		// mode "pending" keeps messages with no row yet in currlangcode; "modified" keeps those
		// whose currlangcode row has modified set to true; any other mode adds no filter.
		String inquery="";
		if(mode.equals("pending")) {
			inquery =" and L.messagename not in (select A.messagename from language_message as A where languagecode='"+QueryBuilder.escape(currlangcode)+"')";
		}
		else if(mode.equals("modified")) {
			inquery =" and L.messagename in (select A.messagename from language_message as A where languagecode='"+
			QueryBuilder.escape(currlangcode)+"' and modified = true)";
		}

		// inquery is appended here and also to the count query, so recsindb counts under the same
		// mode.
		sb.append(inquery);
		sb.append(" order by L.message limit " + noOfRecords + " OFFSET " +
				  (noOfRecords * (pageNo - 1)));
		cat.debug("In Lang 89 " + sb.toString());
		int count = -9999;
		try {
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
			String query = " select count(*) from message as M,message_category as C,language_message as L, rootcategories where rootcatid = parentid and M.messagename is not null and ";
			// The count repeats the FROM and the fixed conditions of the page query, then the same
			// filters.
			ResultSet rs = dbObj.executeQuery(query + wheresb.getQuery() + inquery );
			rs.next();
			count = rs.getInt(1);
			outerhash.put("recsonpage", String.valueOf(outerhash.size()));
			outerhash.put("recsindb", String.valueOf(count));
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		finally {
		if(dbObj != null) dbObj.close();
		}
		cat.info("leaving listLanguageMessage  ");
		return outerhash;
	}

	//==================Untranslated and modified methods
	public Hashtable listUntranslatedMessage(String messageName,
											 String languageCode,
											 String message,
											 boolean allLanguage,
											 int noOfRecords, int pageNo) throws
			IxtaDorException, SqlException {
		// Lists default-language texts of messages that have no row yet in languageCode, shortest
		// first; it runs on the instance connection.
		cat.info("Entering listUntranslatedMessage");
		Hashtable outerhash = new Hashtable();
		StringBuffer sb = new StringBuffer();
		OldQueryBuilder wheresb = new OldQueryBuilder();
		sb.append("select M.messagename as \"message.messagename\",");
		sb.append("M.description as \"message.description\",");
		sb.append("L.languagecode as \"language_message.languagecode\",");
		sb.append("L.message as \"language_message.message\",");
		sb.append("C.catid as \"message_category.catid\",");
		sb.append("C.catname as \"message_category.catname\",");
		sb.append("C.catdesc as \"message_category.catdesc\" ");
		sb.append(
				" from message as M,message_category as C,language_message as L where M.messagename is not null and ");
		// The untranslated test: the message name has no row for the target language.
		wheresb.setQuery(
				"L.messagename not in " +
				"(select A.messagename from language_message as A where languagecode='" +
				QueryBuilder.escape(languageCode) + "')", true, OldQueryBuilder.APPEND);
		if (Util.parseData(messageName) != null) {
			wheresb.setQuery(messageName, "M.messagename", OldQueryBuilder.LIKE);
		}	
		// The rows returned are the default-language texts, to be translated from.
		wheresb.setQuery(defaultLanguage, "L.languagecode", OldQueryBuilder.EQUALS);
		if (Util.parseData(message) != null) {
			wheresb.setQuery(message, "L.message", OldQueryBuilder.LIKE);
		}	
		wheresb.setQuery("M.catid=C.catid", true, OldQueryBuilder.APPEND);
		wheresb.setQuery("M.messagename=L.messagename", true, OldQueryBuilder.APPEND);
		if (!allLanguage) {
			wheresb.setQuery("M.allowlanguage=true", true, OldQueryBuilder.APPEND);
		}
		if (ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") != null) {
		cat.debug("LANG_MESSAGE_COUNT = " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
		wheresb.setQuery("M.messagecount > " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"), true, OldQueryBuilder.APPEND);
		}

		sb.append(wheresb.getQuery());
		// Sorted by word count then name, so short messages come first.
		sb.append(" order by M.wordcount, L.messagename limit " + noOfRecords +
				  " OFFSET " + (noOfRecords * (pageNo - 1)));
		int count = -9999;
		try {
			// The count query reuses the same filter text, so recsindb matches the listing's
			// conditions.
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
			String query = "select count(*) from message as M ," +
						   "message_category as C,language_message as L  " +
						   "where M.messagename is not null and ";
			ResultSet rs = dbObj.executeQuery(query + wheresb.getQuery());
			rs.next();
			count = rs.getInt(1);
			outerhash.put("recsonpage", String.valueOf(outerhash.size()));
			outerhash.put("recsindb", String.valueOf(count));
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
	cat.info("Entering listUntranslatedMessage");
		return outerhash;
	}

	public Hashtable listModifiedMessage(String messageName, String languageCode,
										 String message, boolean allLanguage,
										 boolean modified, int noOfRecords,
										 int pageNo) throws IxtaDorException,
			SqlException {
		// Lists a language's rows whose modified flag equals the argument; modLanguageMessage sets
		// that flag to true when the default text changes and back to false when a translation is
		// saved.
		cat.info("Entering listModifiedMessage");
		Hashtable outerhash = new Hashtable();
		StringBuffer sb = new StringBuffer();
		OldQueryBuilder wheresb = new OldQueryBuilder();
		sb.append("select M.messagename as \"message.messagename\",");
		sb.append("M.description as \"message.description\",");
		sb.append("L.languagecode as \"language_message.languagecode\",");
		sb.append("L.message as \"language_message.message\",");
		sb.append("C.catid as \"message_category.catid\",");
		sb.append("C.catname as \"message_category.catname\",");
		sb.append("C.catdesc as \"message_category.catdesc\" ");
		sb.append(
				" from message as M,message_category as C,language_message as L where M.messagename is not null and ");
		if (Util.parseData(messageName) != null) {
			wheresb.setQuery(messageName, "M.messagename", OldQueryBuilder.LIKE);
		}	
		wheresb.setQuery(languageCode, "L.languagecode", OldQueryBuilder.EQUALS);
		if (Util.parseData(message) != null) {
			wheresb.setQuery(message, "L.message", OldQueryBuilder.LIKE);
		}
		// The boolean is concatenated directly, giving L.modified=true or L.modified=false.
		wheresb.setQuery("L.modified=" + modified, true, OldQueryBuilder.APPEND);
		wheresb.setQuery("M.messagename=L.messagename", true, OldQueryBuilder.APPEND);
		wheresb.setQuery("C.catid=M.catid", true, OldQueryBuilder.APPEND);
		if (!allLanguage) {
			wheresb.setQuery("M.allowlanguage=true", true, OldQueryBuilder.APPEND);
		}
		if (ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") != null) {
		cat.debug("LANG_MESSAGE_COUNT = " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
		wheresb.setQuery("M.messagecount > " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"), true, OldQueryBuilder.APPEND);
		}
		sb.append(wheresb.getQuery());
		// Same shortest-first order and paging as listUntranslatedMessage.
		sb.append(" order by M.wordcount, L.messagename limit " + noOfRecords +
				  " OFFSET " + (noOfRecords * (pageNo - 1)));
		int count = -9999;
		try {
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
			String query = "select count(*) from message as M ,message_category as C,language_message as L  where M.messagename is not null and ";
			ResultSet rs = dbObj.executeQuery(query + wheresb.getQuery());
			rs.next();
			count = rs.getInt(1);
			outerhash.put("recsonpage", String.valueOf(outerhash.size()));
			outerhash.put("recsindb", String.valueOf(count));
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		cat.info("Entering listUntranslatedMessage");
		return outerhash;
	}

	//====================== listing messages
	public Hashtable getMessageDetails(String messagename) throws
			IxtaDorException, SqlException {
		cat.info("inside getMessageDetails");
		
		// Opens and closes its own connection; the finally block closes it even when the query
		// fails.
		Database dbObj = AbstractDatabaseFactory.getDefaultFactory().
				createDatabase(ApplicationProperties.getProperty(
						"LANGUAGE_DB_DRIVER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
							   ApplicationProperties.getProperty(
						"LANGUAGE_DB_USER"),
							   ApplicationProperties.getProperty(
						"LANGUAGE_DB_PASSWORD"), false,
							   "com.ixtador.util.Language",
							   "getMessageDetails"); // string just for info 
		Hashtable hash = null;
		String query = "select messagename,description from message where " +
					   "messagename='" + QueryBuilder.escape(messagename) + "'";
		cat.info("leaving getMessageDetails");
		try {
			hash = Util.getDetailedHashFromResultSet(dbObj.executeQuery(query));
		} finally {
			dbObj.close();
		}
		return hash;
	}

	public Hashtable getLanguageMessageDetails(String messagename,
											   String languagecode) throws
			IxtaDorException, SqlException {
		cat.info("inside getLanguageMessageDetails  ");
		Hashtable hash = null;
		// Both arguments are required; the row joins the category, the message and its text in the
		// given language.
		if (Util.parseData(messagename) != null &&
			Util.parseData(languagecode) != null) {
			String query =
					"select C.catid as \"catid\",C.catname as \"catname\"," +
					"M.messagename as \"messagename\",M.description as \"description\"," +
					"L.languagecode as \"languagecode\",L.message as \"message\"" +
					" from message_category as C, message as M " +
					",language_message as L  where M.messagename='" +
					OldQueryBuilder.escape(messagename) +
					"' and L.languagecode='" +
					OldQueryBuilder.escape(languagecode) +
					"' and  C.catid=M.catid  and M.messagename=L.messagename";
			cat.info("leaving getLanguageMessageDetails  ");
			hash = Util.getDetailedHashFromResultSet(dbObj.executeQuery(query));
		} else {
			throw new IxtaDorException(getClass(),
										  "Messagename or Languagecode is invalid. messagename :" +
										  messagename +
										  "  languagecode :" + languagecode,
										  "error");
		}
		return hash;
	}

	public int getWordCount(String message) {
		// Counts tokens separated by spaces only: "  Save  your work " gives 3, "Save\tnow" gives
		// 1 and "" gives 0.
		StringTokenizer token = new StringTokenizer(message.trim(), " ");
		return token.countTokens();
	}

	//===============message table
	/**
	 * adds the new message into the message table
	 * messages which need to be translated.
	 */
	public void addMessage(int rootcatid, int catid, String messagename,
						   String desc, boolean allowLanguage,String message) throws
			IxtaDorException {
		// Inserts only the message row; its text in any language is added separately by
		// addLanguageMessage.
		cat.info("inside addMessage msgname:" + messagename+" msg:"+message);
		QueryBuilder qb = new QueryBuilder();
		qb.setTable("message");
		qb.setInsert(rootcatid, "parentid", true, true);
		qb.setInsert(catid, "catid", true, true);
		qb.setInsert(messagename, "messagename", true, true);
		qb.setInsert(desc, "description", true, true);
		qb.setInsert(allowLanguage, "allowlanguage");
		// The word count is taken from the text passed in, which later listings sort by.
		qb.setInsert(getWordCount(message), "wordcount", true, true);
		try {
			dbObj.executeUpdate(qb.getQuery());
			dbObj.commit();
		} catch (SqlException e) {
			// A duplicate is recognised by "duplicate key" in the database error text and reported
			// as the message already existing.
			if (e.getMessage().indexOf("duplicate key") != -1) {
				throw new SqlException( getClass(), "Message  "+ messagename+" is already present", "error");
			} else {
				throw e;
			}
		}
		cat.info("leaving addMessage");
	}

	public void addLanguageMessage(String userid, String messagename,
								   String languagecode, String message) throws
			IxtaDorException {
		// Checks run in order: message exists, language allowed, text not already used in the
		// default language, no page-level tags; only then is the row inserted.
		cat.info("Entering addLanguageMessage");
		try {
			// Reads allowlanguage, which also proves the message exists.
			ResultSet rs = dbObj.executeQuery("select allowlanguage from " +
											  " message where " +
											  "messagename='" +
											  QueryBuilder.escape(messagename) +
											  "'");
			if (!rs.next()) {
				throw new IxtaDorException(getClass(),
											  "Messagename " + messagename +
											  " not found.", "error");
			}
			// A message with allowlanguage false may only get text in the default language.
			if (!rs.getBoolean(1) &&
				!languagecode.equals(defaultLanguage)) {
				throw new IxtaDorException(getClass(),
											  getLanguageName(languagecode) +
											  " language messages cannot be add to " +
											  messagename, "error");
			}
			// Only default-language texts must be unique; the error names the message that already
			// uses this text.
			if (languagecode.equals(getDefaultLanguage())) {
				rs = dbObj.executeQuery("select messagename from " +
										" language_message where " +
										"message='" +
										QueryBuilder.escape(message) +
										"' and languagecode='" + QueryBuilder.escape(languagecode) +
										"'");
				if (rs.next()) {
					throw new IxtaDorException(getClass(),
												  "Message '" + message +
												  "' is already present.<br>" +
												  "You can directly use Message Name <b>'" +
												  rs.getString("messagename") +
												  "'</b>.", "error");
				}
			}
			// Page-level tags are rejected; the text is lowercased first, so <HTML> is caught too.
			String[] illegalTags = {
					"<html>", "</html>", "<body>", "</body>", "<head>",
					"</head>"};
			for (int i = 0; i < illegalTags.length; i++) {
				if (message.toLowerCase().indexOf(illegalTags[i]) >= 0) {
					throw new IxtaDorException(getClass(),
												  "Message '" + message +
												  "' contains illegal tag <br> &lt;html&gt;," +
												  "&lt;body&gt; tags are not allowed replace < with &amp;lt; and > with &amp;gt ",
												  "error");
				}
			}
			QueryBuilder qb = new QueryBuilder();
			qb.setTable("language_message");
			qb.setInsert(messagename, "messagename", true, true);
			qb.setInsert(languagecode, "languagecode", true, true);
			qb.setInsert(message, "message", true, true);
			dbObj.executeUpdate(qb.getQuery());
			// The cache is patched right after the insert, before the history row and the commit.
			updateMessageHash(languagecode, messagename, message);
			String history =
					"insert into translator_history values (" + userid +
					",'" + QueryBuilder.escape(messagename) + "','" +
					QueryBuilder.escape(message) + "',now(),'Add','" +
					QueryBuilder.escape(languagecode) + "')";
			dbObj.executeUpdate(history);
			dbObj.commit();
		} catch (SQLException | SqlException e) {
			// Both exception types are turned into SqlException, with a duplicate key reported in
			// readable terms.
			if (e.getMessage().indexOf("duplicate key") != -1) {
				throw new SqlException(getClass(),
									   "Duplicate Entry found. Either " +
									   " messagename " + messagename +
									   " is already present for the language " +
									   getLanguageName(languagecode) + " or " +
									   "the  message : " + message +
									   " already exist for language " +
									   getLanguageName(languagecode),
									   "error");
			} else {
				throw new SqlException(getClass(), e, "error");
			}
		}
		cat.info("Leaving addLanguageMessage");
	}

	public void singleStepAddLanguageMessage(String userid,int rootcatid, 
		int catid, String messagename,
		String messagedesc, boolean allowlanguage,
		String languagecode, String message) throws IxtaDorException {

		cat.info("Entering oneStepAddLanguageMessage ");
		try {
			// Unlike addLanguageMessage, this rejects a repeated text in whatever language is
			// given, not only the default.
			ResultSet rs = dbObj.executeQuery("select messagename from " +
											  " language_message where " +
											  "message='" +
											  QueryBuilder.escape(message) +
											  "' and languagecode='" +
											  QueryBuilder.escape(languagecode) +
											  "'");
			if (rs.next()) {
				throw new IxtaDorException(getClass(),
											  "Message '" + message +
											  "' is already present.<br>" +
											  "You can directly use Message Name <b>'" +
											  rs.getString("messagename") +
											  "'</b>.","error");
			}

			// addMessage commits on its own, so if addLanguageMessage then fails the message row
			// remains.
			addMessage(rootcatid,catid, messagename, messagedesc,
					   allowlanguage,message);
			addLanguageMessage(userid,messagename, languagecode, message);
		} catch (SQLException e) {
			// Rollback runs only for SQLException.
			dbObj.rollback();
			if (e.getMessage().indexOf("duplicate key") != -1) {
				throw new SqlException(getClass(),
									   "Duplicate Entry found. Either " +
									   " messagename " + messagename +
									   " is already present for the language " +
									   getLanguageName(languagecode) + " or " +
									   "the  message : " + message +
									   " already exist for language " +
									   getLanguageName(languagecode),
									   "error");
			} else {
				throw new SqlException(getClass(), e, "error");
			}
		}
		cat.info("Leaving oneStepAddLanguageMessage");
	}

	public void modMessage(String messagename,int rootcatid,
						   int catid, String desc, boolean allow) throws
			IxtaDorException {
		// Uses its own connection and throws MessageNotFoundException when the name is absent.
		cat.info("inside modMessage");
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().
					createDatabase(ApplicationProperties.getProperty(
							"LANGUAGE_DB_DRIVER"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_URL"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_USER"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_PASSWORD"), false,
								   "com.ixtador.util.Language",
								   "modMessage");

			//check if message exists
			String selectquery = "select * from message where " +
								 "messagename='" + QueryBuilder.escape(messagename) + "'";
			ResultSet rs = dbObj.executeQuery(selectquery);
			if (!rs.next()) {
				throw new MessageNotFoundException(getClass(),
						"Messagename " + messagename + " is not present ",
						"error");
			}
			String query = "update message set ";
			OldQueryBuilder qb = new OldQueryBuilder();
			// Sets description, root category, category and allowlanguage; wordcount is left as it
			// is.
			qb.setQuery(desc, "description", true, OldQueryBuilder.UPDATE);
			qb.setQuery(rootcatid, "parentid", true, OldQueryBuilder.UPDATE);
			qb.setQuery(catid, "catid", true, OldQueryBuilder.UPDATE);
			qb.setQuery(allow, "allowlanguage", true, OldQueryBuilder.UPDATE);
			qb.setQuery(" where messagename='" + QueryBuilder.escape(messagename) + "'", OldQueryBuilder.APPEND);
			query += qb.getQuery();
			dbObj.executeUpdate(query);
			dbObj.commit();
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		cat.info("leaving modMessage");
	}
	
	
	// sets whether the messages may be translated in the different langauges.
	public void allowMessage(boolean allow,int rootcatid, int catid,
							 String messagename, String desc,
							 String[] selectedmessage) throws
			IxtaDorException {
		// Sets allowlanguage on every message in the given root category and category, narrowed to
		// the selected names when any are given.
		cat.info("inside allowMessage");
		
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().
					createDatabase(ApplicationProperties.getProperty(
							"LANGUAGE_DB_DRIVER"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_URL"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_USER"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_PASSWORD"), false,
								   "com.ixtador.util.Language",
								   "allowMessage"); // string just for info 
			String query = "update message set ";
			OldQueryBuilder qb = new OldQueryBuilder();
			qb.setQuery(allow, "allowlanguage", true, OldQueryBuilder.UPDATE);
			// Both ids are written as quoted values in the WHERE clause.
			qb.setQuery(" where parentid ='"+rootcatid+"' and catid='"+ catid+"' ", OldQueryBuilder.APPEND);
			query += qb.getQuery();
			StringBuffer sb = new StringBuffer(query);
			// Selected names are ORed in one group, as in listMessage.
			if (selectedmessage != null && selectedmessage.length > 0) {
				sb.append(" and (");
				StringBuffer selectedsb = new StringBuffer();
				for (int i = 0; i < selectedmessage.length; i++) {
					selectedsb.append(" messagename = '" + QueryBuilder.escape(selectedmessage[i]) +
									  "' ");
					if (i < selectedmessage.length - 1) {
						selectedsb.append(" or ");
					}
				}
				sb.append(selectedsb);
				sb.append(" ) ");
			}
			cat.debug(" in Language allow " + sb.toString());
			dbObj.executeUpdate(sb.toString());
			dbObj.commit();
		} catch (Exception e) {
			throw new MessageNotFoundException(getClass(), e, "error");
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		cat.info("leaving allowMessage");
	}

	//used internally to refresh the messages.
	private void updateMessageHash(String languagestr, String messageName,
								   String messagestr) {
		cat.debug("inside updateMessageHash " + languagestr + " " +
				  messageName + " " + messagestr);
		// Creates an inner table when the language has none yet.
		Hashtable innerLangHash = (Hashtable) messages.get(languagestr);
		if (innerLangHash == null) {
			innerLangHash = new Hashtable();
		}
		// Overwrites any existing text for the name.
		innerLangHash.put(messageName, messagestr);
		// Needed for a newly created table; for an existing one it stores the same object again.
		messages.put(languagestr, innerLangHash);
		cat.debug("leaving updateMessageHash");
	}

	//========================================
	//Language Message  Methods
	public void modLanguageMessage(String userid, String messagename,
								   String lang,
								   String message, boolean deleteothermessage) throws
			IxtaDorException {
		cat.info("inside modLanguageMessage ");
		cat.debug("messagename = "+messagename);
		cat.debug("message = " +message);
		cat.debug("lang = " + lang);
		cat.debug("deleteothermessage = " + deleteothermessage);
		cat.debug("Check the message ");
		// Same tag check as addLanguageMessage, applied before any write.
		String[] illegalTags = {
				"<html>", "</html>", "<body>", "</body>", "<head>", "</head>"};
		for (int i = 0; i < illegalTags.length; i++) {
			if (message.toLowerCase().indexOf(illegalTags[i]) >= 0) {
				cat.debug("tag found "+ illegalTags[i]);  
				throw new IxtaDorException(getClass(),
											  "Message '" + message +
											  "' contains illegal tag <br> &lt;html&gt;, &lt;body&gt;, &lt;html&gt;, &lt;body&gt; tags are not allowed replace &amp;lt; with < and &amp;gt with >",
											  "error");
			}
		}
		String query = "update language_message set modified=false,message='" +
					   QueryBuilder.escape(message) +
					   "' where messagename='" +
					   QueryBuilder.escape(messagename) + "' and " +
					   "languagecode='" +
					   QueryBuilder.escape(lang) + "'";
		// For the default language the word count is updated first, before the text update and
		// whether or not that update matches a row.
		if (lang.equals(defaultLanguage)) {
			dbObj.executeUpdate("update message set wordcount = " +
								getWordCount(message) +
								" where messagename='" +
								QueryBuilder.escape(messagename) + "'");
		}
		// Saving a text resets its own modified flag to false.
		int result = dbObj.executeUpdate(query);
		// Exactly one row must match; otherwise MessageNotFoundException is thrown without a
		// commit.
		if (result == 1) {

			String history = "insert into translator_history values (" +
							 userid + ",'"
							 + QueryBuilder.escape(messagename) + "','" +
							 QueryBuilder.escape(message) +
							 "',now(),'Update','" + QueryBuilder.escape(lang) + "')";
			dbObj.executeUpdate(history);

			// The language must already have a cache table, or the change is refused before
			// commit.
			Hashtable innerLangHash = (Hashtable) messages.get(lang);
			if (innerLangHash == null) {
				throw new IxtaDorException(getClass(),
											  "Unable to update messages for messagename : " +
											  messagename, "error");
			}
			innerLangHash.put(messagename, message);
			messages.put(lang, innerLangHash);
			// A default-language edit either deletes all other translations of the message, in the
			// database and in every cached language, or flags them as modified.
			if (deleteothermessage && lang.equals(defaultLanguage)) {
				dbObj.executeUpdate(
						"delete from language_message where messagename='" +
						QueryBuilder.escape(messagename) +
						"' and languagecode!='" + defaultLanguage + "'");
				Enumeration codes = messages.keys();
				while (codes.hasMoreElements()) {
					String code = (String) codes.nextElement();
					if (!code.equals(defaultLanguage)) deleteMessageHash(code, messagename);
				}
			} else if (lang.equals(defaultLanguage)) { //Set the modified status to true when default message is modified.
				// Example: editing en "greet" flags the fr and de rows for greet, so
				// listModifiedMessage with modified true lists them for retranslation.
				dbObj.executeUpdate(
						"update language_message set modified=true where messagename='" +
						QueryBuilder.escape(messagename) +
						"' and languagecode!='" +
						QueryBuilder.escape(lang) + "'");
			}
			// One commit covers the word count, text, history and the delete or flag step.
			dbObj.commit();
			cat.info("leaving modLanguageMessage ");
		} else {
			throw new MessageNotFoundException(getClass(),
											   "Message " + messagename +
											   " for the language " +
											   lang + " not found.", "error");
		}
	}

	/**
	 * delete the messages which are no longer in use
	 * delete messages of the given languages from the language_message table.
	 */
	public void deleteLanguageMessage(String[] messagename,
									  String[] languagecode) throws
			IxtaDorException {
		cat.info("inside deleteLanguageMessage  ");
		// The arrays are parallel: pair i is messagename[i] in languagecode[i].
		if (Util.parseData(messagename) != null &&
			Util.parseData(languagecode) != null) {
			OldQueryBuilder qb = new OldQueryBuilder();
			// Pairs are ORed: ( messagename='a' and languagecode='fr') or ( ... ).
			for (int i = 0; i < messagename.length; i++) {
				if (i == 0) {
					qb.setQuery("( messagename='" + QueryBuilder.escape(messagename[i]) +
								"' and languagecode='" + QueryBuilder.escape(languagecode[i]) +
								"')", OldQueryBuilder.APPEND);
				} else {
					qb.setQuery("or ( messagename='" + QueryBuilder.escape(messagename[i]) +
								"' and languagecode='" + QueryBuilder.escape(languagecode[i]) +
								"')", false, OldQueryBuilder.APPEND);
				}
			}
			String query = "delete from language_message where  ";
			int result = dbObj.executeUpdate(query + qb.getQuery());
			// Zero rows deleted throws before the cache is touched or anything is committed.
			if (result == 0) {
				throw new IxtaDorException(getClass(), "No records deleted",
											  "error");
			}
			// Loops over the language array, removing each pair from the cache.
			for (int i = 0; i < languagecode.length; i++) {
				deleteMessageHash(languagecode[i], messagename[i]);
			}
			dbObj.commit();
			cat.info("leaving deleteLanguageMessage  ");
		} else {
			throw new ValidationException(getClass(),
										  "Messagename or languagecode is null",
										  "error");
		}
	}

	//internal used to update the hash.
	private void deleteMessageHash(String languagecode, String messagename) {
		// No-op when the language has no cache table.
		Hashtable tempMessageHash = (Hashtable) messages.get(languagecode);
		if (tempMessageHash != null) {
			// Removed from the current table first, so a caller still holding that table sees the
			// removal.
			tempMessageHash.remove(messagename);
			// A copy then replaces it in the cache, so later edits go to the copy, not to tables
			// handed out earlier.
			messages.put(languagecode, tempMessageHash.clone());
		}
	}

	/**
	 * delete the Messages from DB
	 */
	public void deleteMessage(String[] messagename) throws IxtaDorException {
		cat.info("inside deleteMessage  ");
		// An empty or null array is refused before any delete.
		if (Util.parseData(messagename) == null) {
			throw new ValidationException(getClass(),
										  "Messagename  is empty",
										  "error");
		}
		OldQueryBuilder qb = new OldQueryBuilder();
		qb.setQuery(messagename, "messagename", OldQueryBuilder.IN);
		// Translations are deleted first, then the message rows themselves.
		String query = "delete from language_message where ";
		int result = dbObj.executeUpdate(query + qb.getQuery());
		query = "delete from message where ";
		result = dbObj.executeUpdate(query + qb.getQuery());
		// Only the message-row delete is checked; if it removed nothing, this throws before the
		// cache update and the commit.
		if (result == 0) {
			throw new IxtaDorException(getClass(), "No records deleted",
										  "error");
		}
		// The names are dropped from every cached language.
		Enumeration enu = messages.keys();
		while (enu.hasMoreElements()) {
			String code = (String) enu.nextElement();
			for (int i = 0; i < messagename.length; i++) {
				deleteMessageHash(code, messagename[i]);

			}
		}
		dbObj.commit();
		cat.info("leaving deleteMessage ");

	}

	/**
	 * A translator password as language_users keeps it: a salt and the PBKDF2 hash of the password
	 * with that salt, in Base64 as "salt:hash". The salt is taken from stored, or made new when
	 * stored is null. An empty password stays empty, so that it is still refused as missing.
	 */
	private static String hashPassword(String password, String stored) {
		// A null or empty password is returned unchanged, not hashed.
		if (password == null || password.equals("")) {
			return password;
		}
		try {
			// Sixteen random bytes make the salt for a new hash.
			byte[] salt = new byte[16];
			if (stored == null) {
				new SecureRandom().nextBytes(salt);
			} else {
				// The salt is the Base64 text before the first colon of the stored value, so
				// hashing the same password again reproduces the stored string exactly.
				salt = Base64.getDecoder().decode(stored.split(":")[0]);
			}
			// PBKDF2 with HMAC-SHA256, 65536 iterations and a 256-bit output.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
					new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
			// Returns salt and hash in Base64 joined by a colon, the same shape as the input
			// stored value.
			return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

 //=================Translator  method
	/**
	 *  Varify translator login and password.
	 *  return the hashtable which is subset of translator hashtable. 
	 */
	public static Hashtable authenticate(String username, String password,
										 String role, String language) throws
			IxtaDorException {
		// Checks a username and password against the Active translators and the requested role,
		// and for translators also the language; it returns a copy of the matching entry.
		cat.info("Entering authenticate");
		cat.debug("username = " + username);
		cat.debug("language = " + language);
		cat.debug("role = " + role);
		//Authenticate at root level, Throw an exception if Fails.
		int userid = -9999;
		// Only the roles admintranslator and translator are accepted.
		if (!role.equals("admintranslator") &&
			!role.equals("translator")) {
			cat.info(
					"Leaving authenticate throwing AuthenticationException for role user.");
			throw new AuthenticationException(Language.class,
											  role +
											  " is not a valid role",
											  "error");
		}
		// Translators must name a language; admin translators need not.
		if (Util.parseData(language) == null && !role.equals(
				"admintranslator")) {
			throw new AuthenticationException(Language.class,
											  "Language is null", "error");
		}
		Hashtable userHash = null;
		boolean isUser = false;
		// Reads entries under the keys 1 through size; the password matches when rehashing it with
		// the stored salt gives the stored value.
		for (int i = 1; i <= translators.size(); i++) {
			Hashtable innerHash = (Hashtable) translators.get(String.valueOf(i));
			if (username.equals(innerHash.get("username")) &&
				hashPassword(password, (String) innerHash.get("password")).equals(innerHash.get("password"))) {
				userid = Integer.parseInt( (String) innerHash.get("userid"));
				Vector vec = (Vector) translatorLanguages.get(String.valueOf(userid));
				cat.debug("inner = " + innerHash);
				// An admin translator must have the admintranslator role; if it does not, the loop
				// goes on without an error.
				if (role.equals("admintranslator")) {
					cat.debug("inside  admintranslator");
					if (role.equals(innerHash.get("role"))) {
						isUser = true;
						userHash = new Hashtable(innerHash);
					}
				} else if (role.equals("translator")) {
					// A translator whose user id has no language list, or whose list lacks the
					// language, is refused with a warning naming that language.
					if (vec == null || !vec.contains(language)) {
						throw new AuthenticationException(Language.class,
								"You are not allowed to translate  " +
								getLanguageName(language) +
								" language messages",
								"warn");
					} else if (!role.equals(innerHash.get("role"))) {
						// A role mismatch gets the same generic wording as a bad password.
						throw new AuthenticationException(Language.class,
								"Invalid Email/Password or User is not active.",
								"warn");
					}
					isUser = true;
					userHash = new Hashtable(innerHash);
				}
			}
		}
		// The loop does not stop at a match, so the last matching entry wins; with no match a
		// generic AuthenticationException is thrown.
		if (!isUser) {
			throw new AuthenticationException(Language.class,
											  "Invalid Email/Password or User is not active.",
											  "warn");
		}
		// A copy of the entry, including the stored password hash; later changes to the cache do
		// not reach it.
		return userHash;
	}


	//=================catagory Table Methods
	/**
	 * Modified category.
	 */
	public void modCategory(int catid, String catname, String catdesc) throws
			IxtaDorException {
		// Uses its own connection, checks that the category exists, then updates name and
		// description.
		cat.info("inside modCategory");
		Database dbObj = null;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().
					createDatabase(ApplicationProperties.getProperty(
							"LANGUAGE_DB_DRIVER"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_URL"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_USER"),
								   ApplicationProperties.getProperty(
							"LANGUAGE_DB_PASSWORD"), false,
								   "com.ixtador.util.Language",
								   "refreshLanguage");

			//check if category exists
			String selectquery = "select * from message_category where " +
								 "catid='" + catid + "'";
			ResultSet rs = dbObj.executeQuery(selectquery);
			if (!rs.next()) {
				throw new IxtaDorException(getClass(),
											  "This catagory is not present " +
											  catname, "error");
			}

			String query = "update message_category set ";
			OldQueryBuilder qb = new OldQueryBuilder();
			qb.setQuery(catname, "catname", true, OldQueryBuilder.UPDATE);
			qb.setQuery(catdesc, "catdesc", true, OldQueryBuilder.UPDATE);
			qb.setQuery(" where catid=" + catid, OldQueryBuilder.APPEND);
			query += qb.getQuery();
			dbObj.executeUpdate(query);
			dbObj.commit();
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
		cat.info("Leaving modCategory");
	}

	//=============TranslatorLanguage  Table Methods
	/**
	 * returns vector of languages which tranlator can translator
	 */
	public static Vector getTranslatorLanguage(String userId) {
		// Null when the user has no language list.
		if (translatorLanguages.get(userId) == null) {
			return null;
		} else {
			// A copy, so callers can change the Vector without touching the cache.
			return new Vector( (Vector) translatorLanguages.get(userId));
		}
	}

	//========= Catogary Tables override page
	/**
	 * all the catagory in message_category table 
	 */
	public Hashtable listAllCategory() throws IxtaDorException, SqlException {
		cat.info("inside listAllCategory");
		String query =
				"select catid as \"message_category.catid\",catname as \"message_category.catname\"  " +
				"from message_category order by catname";
		cat.info("Leaving listAllCategory");
		// Runs on the instance connection and shapes the rows with
		// Util.getNameValueHashFromResultSet.
		return Util.getNameValueHashFromResultSet(dbObj.executeQuery(query));
	}

	public Hashtable listAllRootCategory() throws IxtaDorException, SqlException {
		cat.info("inside listAllRootCategory");
		String query =
				"select rootcatid as \"rootcategories.rootcatid\",rootcategoryname as \"rootcategories.rootcategoryname\"  " +
				"from rootcategories order by rootcategoryname";
		cat.info("Leaving listAllRootCategory");
		// Same shape as listAllCategory, over the root categories.
		return Util.getNameValueHashFromResultSet(dbObj.executeQuery(query));
	}

	/**
	 * all the category present in message table only those catagories which 
	 * are alloted to messages are returned.
	 */
	public Hashtable listCategory(int noOfRecords, int pageNo, String[] orderBy,String[] whereclause) throws
			IxtaDorException, SqlException {
		cat.info("inside listCategory");
		Hashtable outerhash = new Hashtable();
		// whereclause[0] is the root category id compared with message.parentid. The inner query
		// picks the distinct categories that have messages under it; the outer one adds the
		// constant 'Add' and 'Modify' columns.
		StringBuffer sbQuery = new StringBuffer("select \"message_category.catname\",\"message_category.catid\",\"message_category.catdesc\",'Add' as" +
					" \"message_category.pending\" ,'Modify' as \"message_category.modified\" " +
					"from (select distinct message_category.catname as \"message_category.catname\",message_category.catid as"+ 
					" \"message_category.catid\",message_category.catdesc as \"message_category.catdesc\" "+
					" from message_category,message where message_category.catid = message.catid and message.parentid = '"+QueryBuilder.escape(whereclause[0])+"'");
		// Sort columns are quoted as identifiers, with embedded quotes doubled, and the trailing
		// comma is removed.
		if (orderBy != null) {
			sbQuery.append(" order by ");
			for (int i = 0; i < orderBy.length; i++) {
				sbQuery.append("\"" + orderBy[i].replace("\"", "\"\"") + "\",");
			}
			sbQuery.deleteCharAt(sbQuery.length() - 1);
		}
		// Ordering, limit and offset all go inside the subquery aliased Foo; pageNo is 1-based.
		sbQuery.append(" limit " + noOfRecords + " OFFSET " +
				  (noOfRecords * (pageNo - 1)));
		sbQuery.append(" ) as Foo ");
		int count = -9999;
		try {
		cat.debug(sbQuery.toString());
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sbQuery.
					toString()));
			count = outerhash.size();
			// The total counts distinct categories under the same root id, for recsindb.
			String query = "select count(distinct message.catid) from message_category,message where message_category.catid = message.catid and message.parentid = '"+QueryBuilder.escape(whereclause[0])+"'";
			ResultSet rs = dbObj.executeQuery(query);
			if(rs.next()){
				count = rs.getInt(1);	
			}
			outerhash.put("recsonpage", String.valueOf(outerhash.size()));
			outerhash.put("recsindb", String.valueOf(count));
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		cat.info("leaving listCategory ");
		return outerhash;
	}
	/**Get the List Of Rootcategories  From The Rootcategories Table
		*/ 
	public Hashtable listRootCategory(int noOfRecords, int pageNo, String[] orderBy) throws
			IxtaDorException, SqlException {
		cat.info("inside listCategory");
		Hashtable outerhash = new Hashtable();
		// Pages the rootcategories table with optional sort columns quoted as in listCategory.
		StringBuffer sbQuery = new StringBuffer("select rootcategoryname" + 
		" as \"rootcategories.rootcategoryname\" ,rootcatid as \"rootcategories.rootcatid\" from rootcategories");
		
		if (orderBy != null) {
			sbQuery.append(" order by ");
			for (int i = 0; i < orderBy.length; i++) {
				sbQuery.append("\"" + orderBy[i].replace("\"", "\"\"") + "\",");
			}
			sbQuery.deleteCharAt(sbQuery.length() - 1);
		}
		// Example: 10 per page on page 2 gives limit 10 offset 10.
		sbQuery.append(" limit " + noOfRecords + " OFFSET " +
				  (noOfRecords * (pageNo - 1)));
		
		int count = -9999;
		try {
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sbQuery.
					toString()));
			
			String query = "select count(*) from rootcategories";
			ResultSet rs = dbObj.executeQuery(query);
			if(rs.next()){
				count = rs.getInt(1);	
			}
			outerhash.put("recsonpage", String.valueOf(outerhash.size()));
			outerhash.put("recsindb", String.valueOf(count));
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		cat.info("leaving listCategory ");
		return outerhash;
	}
	/**
	 * add the Vategory in the catagory table.
	 */
	public void addCategory( String catname, String catdesc) throws
			IxtaDorException {
		cat.info("inside addCategory");
		// catid is not part of the insert; the database supplies it.
		String query = "insert into message_category (catname,catdesc) values (";
		OldQueryBuilder qb = new OldQueryBuilder();
		qb.setQuery(catname, "catname", true, OldQueryBuilder.INSERT);
		qb.setQuery(catdesc, "catdesc", true, OldQueryBuilder.INSERT);
		query += qb.getQuery() + ")";
		try {
		dbObj.executeUpdate(query);
		dbObj.commit();
		} catch (SqlException e) {
			// A duplicate key is reported as the category name already existing.
			if (e.getMessage().indexOf("duplicate key") != -1) {
				throw new SqlException( getClass(), "Category  "+ catname+" is already present", "error");
			} else {
				throw e;
			}
		}
		cat.info("leaving addCategory");
	}
	/**
	 * add the Vategory in the RootCategories Table.
	 * used for inserting values in Rootcategories Table('RootCategory Names')
	 */
	public void addRootCategory(  String catname) throws
			IxtaDorException {
		cat.info("inside addCategory");
		// Inserts only the name; the duplicate case is reported the same way as in addCategory.
		String query = "insert into rootcategories (rootcategoryname) values (";
		OldQueryBuilder qb = new OldQueryBuilder();
		qb.setQuery(catname, "rootcategoryname", true, OldQueryBuilder.INSERT);
		
		query += qb.getQuery() + ")";
		try {
			dbObj.executeUpdate(query);
			dbObj.commit();
		} catch (SqlException e) {
			if (e.getMessage().indexOf("duplicate key") != -1) {
				throw new SqlException(getClass(), "Root Category  "+ catname+" is already present", "error");
			} else {
				throw e;
			}
		}
		cat.info("leaving addRootCategory");
	}
    
	//=================Translator users Table
	/**
	 * change the password.
	 */
	public void changePassword(int userId, String password) throws
			SqlException, IxtaDorException {
		cat.info("Entering changePassword.");
		// The format check runs on the plain password, before hashing.
		if(!FormatChecker.checkPassword(password,false)){
		   	Hashtable errors = new Hashtable();
			errors.put("password","Invalid Password");
			throw new ValidationException(getClass(), errors, "error");
		}
		// Each change gets a fresh salt.
		password = hashPassword(password, null);
		String query = "update language_users set password = '" +
					   OldQueryBuilder.escape(password) + "' , timestamp=now() where userid = " +
					   userId;
		dbObj.executeUpdate(query);
		// Modify the hash table.
		boolean updated = false;
		// Patches the cached entry so authenticate accepts the new password at once; only Active
		// users are in translators.
		for (int i = 1; i <= translators.size(); i++) {
			Hashtable innerHash = (Hashtable) translators.get(String.valueOf(i));
			if ( innerHash.get("userid").equals( String.valueOf(userId) ) ) {
				updated = true;
				innerHash.put("password",password);
				translators.put(String.valueOf(i),innerHash);
			}
		}	 
		// When the user is not in the cache this throws before commit, so this method does not
		// commit the database update.
		if ( !updated) {
			throw new IxtaDorException(getClass(), "Unable to update hash", "error");	
		}												
		dbObj.commit();
		cat.info("Leaving changePassword.");
	}
	
	public Hashtable listTranslator(int noOfRecords,int pageNo) throws IxtaDorException,SqlException{
	cat.info("inside listTranslator  ");
	Hashtable outerhash=new Hashtable();
	 // Only users with role translator, paged by userid; pageNo is 1-based.
	 String query = "select * from language_users where role='translator' order by userid limit " + noOfRecords + " OFFSET " + (noOfRecords*(pageNo-1));
		int count = -9999;
		try {
			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(query));
			count = outerhash.size();
			query = "select count(*) from language_users where role='translator'";
			ResultSet rs=dbObj.executeQuery(query);
			rs.next();
			count=rs.getInt(1);		
			outerhash.put("recsonpage",String.valueOf(outerhash.size()));
			outerhash.put("recsindb",String.valueOf(count));
		}
	catch(SQLException e){
		throw new SqlException(getClass(),e,"error");
	}
    cat.info("Leaving listTranslator");
	return outerhash;
	}

	/**
	 * Add the Translator to the DB
	 */

	public int addTranslator(String username,String password, String role,String name) throws IxtaDorException{
		cat.info("Entering addTranslator");
		// status is not part of the insert, so the database supplies its value.
		String query="insert into language_users (username,password,role,name) values (";
		OldQueryBuilder qb=new OldQueryBuilder();
		qb.setQuery(username ,"username" ,true ,OldQueryBuilder.INSERT);
		// Stored as salt and hash from hashPassword with a fresh salt.
		qb.setQuery(hashPassword(password, null) ,"password" ,true ,OldQueryBuilder.INSERT);
		qb.setQuery(role ,"role" ,true ,OldQueryBuilder.INSERT);
		qb.setQuery(name ,"name" ,true ,OldQueryBuilder.INSERT);
		query +=qb.getQuery()+")";
		int userId = -9999;
		try{
		dbObj.executeUpdate(query); 		
		// currval reads the id the sequence handed out in this session, so it must run on the same
		// connection right after the insert.
		ResultSet rs=dbObj.executeQuery("SELECT currval('seq_language_users_userid'::text)");
		rs.next();
		userId=rs.getInt(1);
		dbObj.commit();
		// Reloads both translator caches after commit; the new user appears in translators only if
		// its status is Active.
		refreshTranslator();
		refreshAllTranslator();
		}
		catch(SQLException | SqlException e){
		if(e.getMessage().indexOf("duplicate key")!=-1){
		throw new SqlException(getClass(),"User  "+ username+" is already present","error");
		}
		else{
		throw new SqlException(getClass(),e,"error");
		}
		}
		cat.info("Leaving addTranslator");
		return userId;
	}

	public void addTranslatorLanguage(int userId,String[] languagecode) throws IxtaDorException{
		cat.info("Entering addTranslatorLanguage");
		// Inserts one translator_language row per code for this user.
		String query="insert into translator_language (userid,languagecode) values ("+userId+",";
		try{
			// The cached Vector is extended in place as each row is inserted; a new Vector is
			// stored only when at least one code was given.
			Vector userLanguages = (Vector)translatorLanguages.get(String.valueOf(userId));
			if(userLanguages == null) userLanguages = new Vector();
			for(int i=0;i<languagecode.length;i++){
				String code = languagecode[i];
				dbObj.executeUpdate(query +"'"+ OldQueryBuilder.escape(code)+"')");	
				userLanguages.add(code);
			}
			if(userLanguages.size() != 0) translatorLanguages.put(String.valueOf(userId),userLanguages);
			dbObj.commit();
		}
		catch(SqlException e){
			// A duplicate key reports all the requested codes together.
			if(e.getMessage().indexOf("duplicate key")!=-1){
			throw new SqlException(getClass(),"languagecode  "+ Util.getDelimitedList(languagecode, ",")+" is already present for the user.","error");
			}
			else{
			throw e;
			}
		}
		cat.info("Leaving addTranslatorLanguage");
	}

	//==========Language Table Methods
	/**
	 * Adding the new Language in the Language table
	 * updating the message table with the new language.
	 * with the label of translator.
	 */
	public void addLanguage(String userId,String name,String languagecode,String charset) throws IxtaDorException{
		cat.info("Entering addLanguage");
		// A new language starts InActive, so refreshLanguages keeps it out of languages until
		// modLanguage activates it.
		String query="insert into language (name,languagecode,charset,status) values (";
		OldQueryBuilder qb=new OldQueryBuilder();
		qb.setQuery(name ,"name" ,true ,OldQueryBuilder.INSERT);
		qb.setQuery(languagecode ,"languagecode" ,true ,OldQueryBuilder.INSERT);
		qb.setQuery(charset ,"charset" ,true ,OldQueryBuilder.INSERT);
		qb.setQuery("InActive" ,"status" ,true ,OldQueryBuilder.INSERT);
		query +=qb.getQuery()+")";
		try{
		dbObj.executeUpdate(query);
		// Also records the language's name as an English message named by the language code, under
		// root category 1 and category 1, committed inside that call.
		this.singleStepAddLanguageMessage(userId,1,1,languagecode,"Label For Language in Language Tag", true, "en", name);
		QueryBuilder update = new QueryBuilder();
		update.setTable("message");
		// Sets that message's messagecount to 201.
		update.setUpdate("201","messagecount",false,true);
		update.setWhere(languagecode, "messagename", false, true, QueryBuilder.EQUALS);
		dbObj.executeUpdate(update.getQuery());
		dbObj.commit();
		// Reloads the language caches so the new code gets its charset and an empty message table.
		refreshLanguages();
		}
		catch(SqlException e){
			if(e.getMessage().indexOf("duplicate key")!=-1){
				throw new SqlException(getClass(),"Language  "+ name+" is already present","error");
			}
			else{
				throw e;
			}
		}
		cat.info("Leaving addLanguage");
	}

	/**
	 *modify language
	 */
	public void modLanguage(String languageCode,String name,String charset, String status) throws IxtaDorException{
		cat.info("Entering modLanguage");
		try{
			//check if language exists
			String selectquery = "select * from language where languagecode='"+QueryBuilder.escape(languageCode)+"'";
			ResultSet rs=dbObj.executeQuery(selectquery);
			if(!rs.next()) {		  		  
				throw new IxtaDorException(getClass(),"This language is not present "+languageCode,"error");
			}
			String query="update language set ";
			OldQueryBuilder qb=new OldQueryBuilder();
			qb.setQuery(name,"name" ,true ,OldQueryBuilder.UPDATE);
			qb.setQuery(status,"status" ,true ,OldQueryBuilder.UPDATE);
			qb.setQuery(charset ,"charset" ,true ,OldQueryBuilder.UPDATE);
			qb.setQuery(" where languageCode='"+QueryBuilder.escape(languageCode)+"'" ,OldQueryBuilder.APPEND);
			query +=qb.getQuery();
			dbObj.executeUpdate(query);
			// Caches are patched by status: Active goes into languages and charsets and leaves
			// demoLanguages, Demo goes into demoLanguages, and any other status is removed from
			// both.
			if ( "Active".equals(status) ) {
				languages.put( languageCode, name );
				charsets.put(languageCode,charset);
				demoLanguages.remove(languageCode);
			} else {
				// refreshLanguages never removes from demoLanguages, so the removals here are what
				// take a language off the demo list.
				if ( "Demo".equals(status) ) {
					demoLanguages.put( languageCode, name );
				}else{
					demoLanguages.remove(languageCode);
				}
				languages.remove(languageCode);
			}	
		dbObj.commit();
		// Rebuilds languages and charsets from the committed rows.
		refreshLanguages();
		}
		catch(SQLException e){	
			throw new SqlException(getClass(),e,"error");
		}
		cat.info("Leaving modLanguage");
	}

	/**
	 *getCharset from the languagecode.
	 */
	public static String getCharset(String languageCode) throws IxtaDorException{
		// charsets holds every status, so inactive languages have a charset too; an unknown code
		// throws LanguageException.
		if(charsets.get(languageCode) == null)   throw new LanguageException(Language.class,"Charset for language code "+languageCode+" not found.","error");
		return (String)charsets.get(languageCode);
	}

	/**
	 * get Translator detail for the modify finction
	 */
	public Hashtable getTranslatorDetails(int userId) throws
			IxtaDorException, SqlException {
		cat.info("Entering getTranslatorDetails");
		// Opens and closes its own connection and returns the user row as shaped by
		// Util.getDetailedHashFromResultSet.
		Database dbObj = AbstractDatabaseFactory.getDefaultFactory().
				createDatabase(ApplicationProperties.getProperty(
						"LANGUAGE_DB_DRIVER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
							   ApplicationProperties.getProperty(
						"LANGUAGE_DB_USER"),
							   ApplicationProperties.getProperty(
						"LANGUAGE_DB_PASSWORD"), false,
							   "com.ixtador.util.Language",
							   "refreshLanguage"); // string just for info 
		Hashtable hash = null;
		String query = "select * from language_users where userid=" + userId;
		try {
			hash = Util.getDetailedHashFromResultSet(dbObj.executeQuery(query));
		} finally {
			dbObj.close();
		}
		cat.info("Leaving getTranslatorDetails");
		return hash;
	}

	/**
	 * Modify the Tranlator details
	 */
	public void modTranslatorDetails(int userId, String[] languageCodes,
									 String username, String password,
									 String role, String name,
									 String status) throws IxtaDorException {
		// Requires the user to exist, then rewrites the account columns and the user's language
		// list.
		cat.info("Entering modTranslatorDetails");
		try {
			//check if user exists
			String selectquery = "select * from language_users where userid=" +
								 userId;
			ResultSet rs = dbObj.executeQuery(selectquery);
			if (!rs.next()) {
				throw new IxtaDorException(getClass(),
											  "Language user " +
											  userId + " is not present.",
											  "error");
			}
			String query = "update language_users set ";
			OldQueryBuilder qb = new OldQueryBuilder();
			qb.setQuery(username, "username", true, OldQueryBuilder.UPDATE);
			qb.setQuery(name, "name", true, OldQueryBuilder.UPDATE);
			qb.setQuery(status, "status", true, OldQueryBuilder.UPDATE);
			// The password is always rehashed with a new salt; an empty value stays empty.
			qb.setQuery(hashPassword(password, null), "password", true, OldQueryBuilder.UPDATE);
			qb.setQuery(role, "role", true, OldQueryBuilder.UPDATE);
			qb.setQuery(" where userid=" + userId, OldQueryBuilder.APPEND);
			query += qb.getQuery();
			dbObj.executeUpdate(query);
			// All language rows are removed and then re-added from languageCodes;
			// addTranslatorLanguage commits on its own.
			dbObj.executeUpdate(
					"delete from translator_language where userid=" +
					userId);
			addTranslatorLanguage(userId, languageCodes);
			dbObj.commit();
			// Reloading both caches replaces the Vector that addTranslatorLanguage extended with
			// one read from the database.
			refreshTranslator();
			refreshAllTranslator();
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		cat.info("Leaving modTranslatorDetails");
	}

	public Hashtable translationStatus(String langCode) throws
			IxtaDorException {
		cat.info("inside translationStatus");
		Hashtable returnHash = new Hashtable();
		try {
			int total = 0;
			int translated = 0;
			ResultSet rs = null;
			// total counts default-language texts and translated counts langCode texts, both
			// limited by LANG_MESSAGE_COUNT when it is set.
			if (ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") != null) {
			cat.debug("LANG_MESSAGE_COUNT = " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
			rs = dbObj.executeQuery(
			"select count(*) as count from language_message,message where message.messagename  = language_message.messagename and languagecode = '" +
					getDefaultLanguage() +"' and messagecount > " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
					}
					else {
						rs = dbObj.executeQuery(
					"select count(*) as count from language_message,message where message.messagename  = language_message.messagename and languagecode = '" +
						getDefaultLanguage() + "'");
					}
			if (rs.next()) {
				total = rs.getInt("count");
				returnHash.put("total", "" + total);
			}

			if (ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") != null) {
			cat.debug("LANG_MESSAGE_COUNT = " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
			rs = dbObj.executeQuery(
			"select count(*) as count from language_message,message where message.messagename  = language_message.messagename and languagecode = '" +
					QueryBuilder.escape(langCode) + "' and messagecount > " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
					}
					else {
			rs = dbObj.executeQuery(
			"select count(*) as count from language_message,message where message.messagename  = language_message.messagename and languagecode = '" +
				QueryBuilder.escape(langCode) + "'");
				}

			if (rs.next()) {
				translated = rs.getInt("count");
				returnHash.put("translated", "" + translated);
			}
			// Integer percentage, for example 37 of 120 gives 3700 / 120 = 30; a total of 0 gives
			// 0 rather than dividing by zero.
			int percentage = total == 0 ? 0 : (translated * 100) / total;
			returnHash.put("percentage", "" + percentage);
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "debug");
		}
		cat.info("leaving translationStatus with " + returnHash);
		return returnHash;
	}

	public Hashtable translatorStatus(String langCode) throws
			IxtaDorException {
		cat.info("inside translatorStatus");
		Hashtable returnHash = new Hashtable();
		try {
			// The code is escaped once here and then used in every subquery.
			langCode = QueryBuilder.escape(langCode);
			String countQuery = "";
			// When LANG_MESSAGE_COUNT is set, every subquery gets the same usage threshold.
			if (ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") != null) {
				cat.debug("LANG_MESSAGE_COUNT = " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT"));
				countQuery = " message.messagecount > " + ApplicationProperties.getProperty("LANG_MESSAGE_COUNT") +" and ";
			}
			// The first half gives users with adds, plus their updates; the second swaps the
			// aliases so users with only updates land in the same columns. A user with 5 adds of
			// 20 words and 2 updates of 8 words yields (id,5,20,2,8) from both halves, merged by
			// UNION; with only those updates, (id,null,null,2,8). A final part adds a constant row
			// per userid from translator_language that passes the language_users subquery.
			String query =
					"select A.userid,\"Added\",\"AWords\",\"Modified\",\"UWords\" from \n"
					+
					"(select userid,count(*) as \"Added\",sum(wordcount) as \"AWords\" from translator_history,message where " + countQuery + " type = 'Add' and languagecode = '" +
					langCode +"'"+
					" and message.messagename = translator_history.messagename\n"

					+
					"\tgroup by userid) A left outer join\n"
					+
					"(select userid,count(*) as \"Modified\",sum(wordcount) as \"UWords\" from translator_history,message where " + countQuery + " type = 'Update' and languagecode = '" +
					langCode + "'\n" + "\t and message.messagename = translator_history.messagename\n"
					+
					"\tgroup by userid) B on A.userid = B.userid\n"
					+
					"union\n" +
					"select A.userid,\"Modified\",\"UWords\",\"Added\",\"AWords\" from \n" //2nd Part
					+
					"(select userid,count(*) as \"Added\",sum(wordcount) as \"AWords\" from translator_history,message where " + countQuery + " " + " type = 'Update' and languagecode = '" +
					langCode +
					"' and message.messagename = translator_history.messagename\n"
					+
					"\tgroup by userid) A left outer join\n" +
					"(select userid,count(*) as \"Modified\",sum(wordcount) as \"UWords\" from translator_history,message where " + countQuery + " type = 'Add' and languagecode = '" +
					langCode + "'\n" + "\t and message.messagename = translator_history.messagename\n"
					+
					"\tgroup by userid) B on A.userid = B.userid"
					+
					" union " +
					//To Show those Translators for whom Messages Are not added
					"select userid,999999999,0,0,0 from translator_language where userid in (select userid from language_users where languagecode = '" +langCode + "' and status='Active') ";
					
			// Any failure, not only SQL errors, is rethrown as SqlException.
			returnHash = Util.getHashFromResultSet(dbObj.executeQuery(query));
		} catch (Exception e) {
			throw new SqlException(getClass(), e, "debug");
		}
		cat.info("leaving translatorStatus with " + returnHash);
		return returnHash;
	}

	public void setWordCountForOldMessage() throws Exception {
		cat.debug("inside setWordCountForOldMessage");
		
		// Requires the cache to hold an "en" table; it recomputes wordcount from each cached
		// English text.
		Hashtable msgHash = (Hashtable) messages.get("en");
		Enumeration en = msgHash.keys();
		String key = "";
		try {
			// One prepared statement, run once per message.
			PreparedStatement ps = dbObj.getPreparedStatement("update message set wordcount =? where messagename= ?");
			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				ps.setInt(1, getWordCount((String) msgHash.get(key)));
				ps.setString(2, key);
				ps.executeUpdate();
			}
		} finally {
			if (dbObj != null) {
				// The instance connection is committed and closed in finally, so this instance
				// cannot run further queries on it.
				dbObj.setDoCommit("com.ixtador.util.Language", true).commit();
				dbObj.setDoCommit("com.ixtador.util.Language", false);
				dbObj.close();
			}
		}
	}

	public static Hashtable getAllUsers() {
		cat.info("Entering getAllUsers");
		Database dbObj = null;
		Hashtable users = new Hashtable();
		// Separate counters give keys "0", "1" and up within each table.
		int i=0;
		int j=0;
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
					ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
					ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
					ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
					false, "com.ixtador.util.Language",
					"getAllUsers");
			Hashtable active = new Hashtable();
			Hashtable inactive = new Hashtable();
			QueryBuilder qb =new QueryBuilder();
			qb.setTable("language_users ");
			qb.setSelect("username");
			qb.setSelect("status");
			qb.setOrderBy("userid");
			// Rows are read in userid order, so the numbering follows userid.
			ResultSet rs = dbObj.executeQuery(qb.getQuery());
			while(rs.next()){
				// Any status other than Active counts as inactive. Rows (a Active), (b InActive),
				// (c Active) give active {0:a, 1:c} and inactive {0:b}.
				if(rs.getString("status").equals("Active")){
					active.put(""+i++,rs.getString("username"));
				} else {
					inactive.put(""+j++,rs.getString("username"));
				}
			}
			users.put("active",active);
			users.put("inactive",inactive);
		} catch (Exception e) {
			// Errors are only logged, so callers get an empty map, or rows read up to the failure,
			// instead of an exception.
			cat.error("Ex in getAllUsers1" + e);
		} finally {
			if (dbObj != null) {
			  try{
				dbObj.setDoCommit("com.ixtador.util.Language", true).commit();
				dbObj.setDoCommit("com.ixtador.util.Language", false);
				dbObj.close();
			  } catch (Exception e) {
			  	cat.error("Ex in getAllUsers2" + e);
			  }
			}
			cat.info("Exiting getAllUsers ");
		}
		return users;
	}
}

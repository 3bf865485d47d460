/*
 * Exercises Mail's static sending paths and its instance methods for categories, templates,
 * translations and counters, against a real database and the GreenMail server supplied by
 * TestSupport. setUp deletes every test_ template row and the Test category, calls
 * Mail.refershMail, adds a fresh Test category, and keeps its id for later addMail calls. Each
 * test then sends through Mail and reads the delivered messages back with received or only, which
 * re-parse GreenMail's stored text as javax.mail messages. One test changes Mail's private static
 * host list, index and session by reflection, and restores all three in a finally block so later
 * tests see the normal host.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.LanguageException;
import com.ixtador.error.SystemException;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MailTest {

	/**
	 * Shared by every test and by admin; it is opened once for the class rather than per test.
	 */
	private static Database db;
	private static Mail admin;
	/**
	 * Id of the Test category; it stays 0 if no category named Test is found in the scan below.
	 */
	private static int catid;
	/**
	 * Taken again before each test by purge; every assertion about delivered mail goes through
	 * this instance.
	 */
	private GreenMail mail;

	@BeforeClass
	public static void setUp() throws Exception {
		db = TestSupport.db(MailTest.class.getName());
		// Rows keyed by mail name are deleted before the mail rows, and the mail rows before the
		// category. This is the reverse of the order in which the tests add them.
		db.executeUpdate("delete from language_mail where mailname like 'test_%'");
		db.executeUpdate("delete from translator_mail_history where mailname like 'test_%'");
		db.executeUpdate("delete from mail where mailname like 'test_%'");
		db.executeUpdate("delete from mail_category where catname = 'Test'");
		// The commit comes before Mail.refershMail, so the refresh works on the cleaned tables.
		db.commit();
		Mail.refershMail();
		admin = new Mail(db);
		admin.addCategory("Test", "Test mails");
		Hashtable categories = admin.listAllCategory();
		for (Object id : categories.keySet()) {
			// listAllCategory maps id strings to category names, so the key is parsed to an int.
			// If several rows were named Test, the last one visited would win.
			if ("Test".equals(categories.get(id))) catid = Integer.parseInt((String) id);
		}
	}

	@Before
	public void purge() throws Exception {
		mail = TestSupport.mail();
	}

	/** The mails that reached the mailboxes of the domain (or of the one address), read back with javax.mail. */
	public static MimeMessage[] received(GreenMail mail, String domain) throws Exception {
		Object[] found = mail.findReceivedMessages(u -> u.getEmail().endsWith(domain.contains("@") ? domain : "@" + domain), m -> true).toArray();
		MimeMessage[] messages = new MimeMessage[found.length];
		for (int i = 0; i < found.length; i++) {
			// GreenMail keeps its messages as jakarta.mail objects. The whole raw message is
			// written out as text and parsed again, as UTF-8 bytes with a null session, so the
			// tests can use the javax.mail API.
			String text = GreenMailUtil.getWholeMessage((jakarta.mail.Part) found[i]);
			messages[i] = new MimeMessage(null, new ByteArrayInputStream(text.getBytes("UTF-8")));
		}
		return messages;
	}

	public static MimeMessage only(GreenMail mail, String domain) throws Exception {
		MimeMessage[] messages = received(mail, domain);
		// Fails the test unless exactly one message matched, so callers can use the single result
		// directly.
		assertEquals(1, messages.length);
		return messages[0];
	}

	private MimeMessage only(String domain) throws Exception {
		return only(mail, domain);
	}

	public static String body(MimeMessage m) throws Exception {
		// Valid only for single-part text messages; multipart content is not a String and would
		// make the cast fail.
		return (String) m.getContent();
	}

	private String column(String query) throws Exception {
		ResultSet rs = db.executeQuery(query);
		// Requires at least one row and returns the first column of the first row as text.
		assertTrue(rs.next());
		return rs.getString(1);
	}

	@Test
	public void aMailReachesEveryRecipientWithItsHeaders() throws Exception {
		// From the assertions, the arguments are to, cc, bcc, from address, from name, content
		// type, language, subject, body, Errors-To and Reply-To.
		assertTrue(Mail.sendMail("one@to.example, two@to.example", "cc@cc.example", "bcc@bcc.example", "sender@from.example", "Sender Name",
				"text/plain", "en", "Hello", "Plain body", "errors@from.example", "reply@from.example"));
		// Four copies are expected: two To addresses, one Cc and one Bcc.
		assertTrue(mail.waitForIncomingEmail(5000, 4));
		// The Bcc recipient's copy still carries the To and Cc headers but no Bcc header, so the
		// blind copy stays hidden.
		MimeMessage m = only("bcc.example");
		assertEquals("Hello", m.getSubject());
		assertEquals("Plain body", body(m).trim());
		assertEquals("Sender Name <sender@from.example>", m.getFrom()[0].toString());
		assertEquals("one@to.example, two@to.example", m.getHeader("To", ","));
		assertEquals("cc@cc.example", m.getHeader("Cc", ","));
		assertNull(m.getHeader("Bcc"));
		assertEquals("reply@from.example", m.getHeader("Reply-To", ","));
		assertEquals("errors@from.example", m.getHeader("Errors-To", ","));
		// Both To recipients got their own copy.
		assertEquals(2, received(mail, "to.example").length);
		try {
			// A To value that is only whitespace is rejected with SystemException.
			Mail.sendMail(" ", "sender@from.example", "Sender", "text/plain", "en", "s", "m");
			fail();
		} catch (SystemException e) {
			assertEquals("To field cannot be empty.", e.getMessage());
		}
	}

	@Test
	public void anAttachmentComesFirstThenTheText() throws Exception {
		// The two extra trailing arguments are the attachment text and its file name. Null cc,
		// bcc, from name, Errors-To and Reply-To are accepted.
		Mail.sendMail("one@to.example", null, null, "sender@from.example", null, "text/html", "en", "Rates", "See the file", null, null,
				"EUR,1.1", "rates.csv");
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		// The attachment is part 0 and the text is part 1. The text part is read back as
		// text/plain although text/html was passed.
		MimeMultipart parts = (MimeMultipart) only("to.example").getContent();
		assertEquals(2, parts.getCount());
		assertEquals("rates.csv", parts.getBodyPart(0).getFileName());
		assertEquals("EUR,1.1", (String) parts.getBodyPart(0).getContent());
		assertTrue(parts.getBodyPart(1).isMimeType("text/plain"));
		assertEquals("See the file", (String) parts.getBodyPart(1).getContent());
	}

	private static Field field(String name) throws Exception {
		Field f = Mail.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static javax.mail.Session session(String host) {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		return javax.mail.Session.getInstance(props);
	}

	@Test
	public void aHostThatIsDownPassesTheMailToTheNext() throws Exception {
		// The address is put at the front of Mail's private host list, and the index and session
		// are pointed at it. The first send attempt therefore goes to a host where the test
		// expects no server, and delivery has to move on to the next host.
		List hosts = (List) field("smtpHosts").get(null);
		String down = "127.0.0.254";
		hosts.add(0, down);
		field("currentSMTPHostIndex").setInt(null, 0);
		field("session").set(null, session(down));
		try {
			Mail.sendMail("one@to.example", "sender@from.example", "Sender", "text/html", "en", "Over", "<b>next host</b>");
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			assertTrue(only("to.example").isMimeType("text/html"));
		} finally {
			// Removes the extra host and resets the index and session to the first remaining host,
			// whether or not the send succeeded.
			hosts.remove(down);
			field("currentSMTPHostIndex").setInt(null, 0);
			field("session").set(null, session((String) hosts.get(0)));
		}
	}

	@Test
	public void aTemplateFallsBackToTheDefaultLanguageAndIsLogged() throws Exception {
		Hashtable data = new Hashtable();
		data.put("subject", "Disk full");
		data.put("message", "Free some space");
		data.put("notificationtype", "Ops");
		// This overload takes to, cc, bcc, from address, from name, template name, language and
		// the tag values. No from address is passed, so the sender comes from the
		// notification_mail template. The language de is asked for, and the test name says the
		// template falls back to the default language.
		Mail.sendMail("ops@to.example", "cc@cc.example", null, null, "", "notification_mail", "de", data);
		// Two messages are expected, one for To and one for Cc.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage m = only("to.example");
		assertEquals("Disk full", m.getSubject());
		assertEquals("Notification <notification@mailer.example>", m.getFrom()[0].toString());
		assertTrue(body(m).contains("Notification type: Ops"));
		assertTrue(body(m).contains("Free some space"));
		List<String> log = Files.readAllLines(Paths.get(ApplicationProperties.getProperty("SEND_MAIL_LOG_FILE")));
		// Each send appends a line to the file named by SEND_MAIL_LOG_FILE, with fields separated
		// by "~". The line starts with the template name, the recipient and then null for the
		// address that was not given.
		assertTrue(log.get(log.size() - 1).startsWith("notification_mail~ops@to.example~null~"));
		try {
			// An unknown template name raises LanguageException.
			Mail.sendMail("ops@to.example", "sender@from.example", "Sender", "no_such_mail", "en", data);
			fail();
		} catch (LanguageException e) {
		}
	}

	@Test
	public void anAccentedTemplateArrivesAsWritten() throws Exception {
		admin.addMail(catid, "test_accent", "Accent", "true", "true", "info@from.example", "Sénder");
		admin.addLanguageMail("1", "test_accent", "utf-8", "text/plain", "en", "<#=who#> is ready", "Ready");
		admin.addLanguageMail("2", "test_accent", "utf-8", "text/plain", "fr", "<#=who#> est prête", "Prête à Köln");
		Hashtable data = new Hashtable();
		data.put("who", "Grüße");
		// The tag <#=who#> is filled from data. Accented characters must survive in the subject,
		// the body and the sender's display name.
		Mail.sendMail("one@to.example", null, null, "test_accent", "fr", data);
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage m = only("to.example");
		assertEquals("Prête à Köln", m.getSubject());
		assertEquals("Grüße est prête", body(m));
		assertEquals("Sénder", ((javax.mail.internet.InternetAddress) m.getFrom()[0]).getPersonal());
	}

	@Test
	public void aTranslationIntoALanguageNewToTheCacheKeepsTheSender() throws Exception {
		admin.addMail(catid, "test_newlang", "New language", "true", "true", "desk@from.example", "Desk");
		admin.addLanguageMail("1", "test_newlang", "utf-8", "text/plain", "en", "Hello <#=who#>", "Hi");
		admin.addLanguageMail("2", "test_newlang", "utf-8", "text/plain", "pt", "Olá <#=who#>", "Oi");
		Hashtable data = new Hashtable();
		data.put("who", "Ana");
		// Empty cc and bcc strings are accepted like nulls. With no sender given, the from address
		// and name come from the mail row added above.
		Mail.sendMail("one@to.example", "", "", "test_newlang", "pt", data);
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage m = only("to.example");
		assertEquals("Olá Ana", body(m));
		assertEquals("Desk <desk@from.example>", m.getFrom()[0].toString());
	}

	@Test
	public void errorMailsGoToTheAddressGivenOrToTheAdminGroup() throws Exception {
		Util.sendErrorMail("ops@to.example", "Rates failed", new Exception("no feed"), "run", "RatesJob", null);
		Hashtable extra = new Hashtable();
		extra.put("node", "n1");
		Util.sendErrorMail("Cron failed", null, "tick", "CronJob", extra);
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage m = only("to.example");
		assertEquals("Rates failed", m.getSubject());
		assertTrue(body(m).contains("Class: RatesJob"));
		assertTrue(body(m).contains("no feed"));
		assertFalse(body(m).contains("Notification type: AdminGroup"));
		m = only("mailer.example");
		assertEquals("admin@mailer.example", m.getHeader("To", ","));
		assertEquals("Cron failed", m.getSubject());
		assertTrue(body(m).contains("node: n1"));
	}

	@Test
	public void templatesAndCategoriesAreAdministered() throws Exception {
		try {
			admin.addCategory("Test", "again");
			fail();
		} catch (IxtaDorException e) {
			// The expected text keeps the double space exactly as the exception produces it.
			assertEquals("Category  Test is already present", e.getMessage());
		}
		Hashtable categories = admin.listCategory(50, 1);
		// All categories fit on the first page of 50, so the total count equals the count on the
		// page.
		assertEquals(categories.get("recsindb"), categories.get("recsonpage"));
		admin.addMail(catid, "test_welcome", "Welcome", "true", "false", "info@from.example", "Info");
		try {
			admin.addMail(catid, "test_welcome", "Welcome", "true", "false", "info@from.example", "Info");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Mail test_welcome is already present", e.getMessage());
		}
		admin.modMail(catid, "test_welcome", "Welcome mail", "true", "false", "hello@from.example", "Hello");
		assertEquals("hello@from.example", admin.getMailDetails("test_welcome").get("fromaddress"));
		try {
			admin.modMail(catid, "test_missing", "x", "true", "false", "x@from.example", "X");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Mail not present test_missing", e.getMessage());
		}
		// The search term "welcome" finds the one test mail. Rows come back keyed by their
		// position as strings, with column names prefixed by the table name.
		Hashtable list = admin.listMail(catid, "welcome", null, 10, 1, null);
		assertEquals("1", list.get("recsindb"));
		assertEquals("Welcome mail", ((Hashtable) list.get("1")).get("mail.description"));
	}

	@Test
	public void aTranslationKeepsTheDefaultTags() throws Exception {
		admin.addMail(catid, "test_reset", "Reset", "true", "true", "info@from.example", "Info");
		admin.addLanguageMail("1", "test_reset", "utf-8", "text/html", "en", "<p>Hi <#=name#> <#=charset#></p>", "Reset <#=site#>");
		// Adding the default en template stores a word count of 5 on the mail row.
		assertEquals("5", column("select wordcount from mail where mailname='test_reset'"));
		try {
			// Editing the default template may not drop a tag it already has. The rejected edit
			// leaves the word count at 5 even after the commit.
			admin.modLanguageMail("1", "test_reset", "utf-8", "text/html", "en", "<p>Hi there</p>", "Reset", false);
			fail();
		} catch (IxtaDorException e) {
			assertEquals("<#=charset#> not present in mail body", e.getMessage());
		}
		db.commit();
		assertEquals("5", column("select wordcount from mail where mailname='test_reset'"));
		try {
			// A translation must contain every tag of the default body; here <#=name#> is missing,
			// so it is refused.
			admin.addLanguageMail("2", "test_reset", "utf-8", "text/html", "fr", "<p>Salut <#=charset#></p>", "RàZ <#=site#>");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Following tags not present <br><br> <#=name#><br>in mail body.", e.getMessage());
		}
		admin.addLanguageMail("2", "test_reset", "utf-8", "text/html", "fr", "<p>Salut <#=name#> <#=charset#></p>", "RàZ <#=site#>");
		assertEquals("RàZ <#=site#>", admin.getLanguageMailDetails("test_reset", "fr").get("subject"));
		assertEquals("1", admin.listLanguageMail(catid, "test_reset", "fr", 10, 1).get("recsindb"));
		admin.addMail(catid, "test_late", "Late", "true", "true", "info@from.example", "Info");
		admin.addLanguageMail("1", "test_late", "utf-8", "text/plain", "en", "Late text", "Late");
		// test_late has no fr template, so the English subject "Late" is sent.
		Mail.sendMail("one@to.example", null, null, "test_late", "fr", new Hashtable());
		assertEquals("Late", only("to.example").getSubject());
		// test_reset has no de translation, so it is listed as untranslated for de. It has an fr
		// one, so nothing is listed for fr.
		assertEquals("1", admin.listUntranslatedMail("test_reset", "de", 10, 1).get("recsindb"));
		assertEquals("0", admin.listUntranslatedMail("test_reset", "fr", 10, 1).get("recsindb"));
		// Changing the default template after the fr translation exists makes that translation
		// show up as modified for fr.
		admin.modLanguageMail("1", "test_reset", "utf-8", "text/html", "en", "<p>Hello <#=name#> <#=charset#></p>", "Reset <#=site#>", false);
		assertEquals("1", admin.listModifiedMail("test_reset", "fr", true, 10, 1).get("recsindb"));
		Hashtable status = admin.translationStatus("fr");
		assertEquals(column("select count(*) from language_mail where languagecode='fr'"), status.get("translated"));
		Hashtable translators = admin.translatorStatus("fr");
		assertEquals("1", ((Hashtable) translators.get("1")).get("Added"));
		assertEquals("5", ((Hashtable) translators.get("1")).get("AWords"));
	}

	@Test
	public void withNoDefaultTemplatesTheTranslatedShareIsZero() throws Exception {
		Database tx = TestSupport.db("tx");
		// The delete runs with commit turned off on a separate connection and is rolled back in
		// finally, so the en templates are back for other tests. With no default templates, the
		// translated percentage must be "0".
		tx.setDoCommit("tx", false).executeUpdate("delete from language_mail where languagecode = 'en'");
		try {
			assertEquals("0", new Mail(tx).translationStatus("fr").get("percentage"));
		} finally {
			tx.setDoCommit("tx", true).rollback();
			tx.close();
		}
	}

	@Test
	public void countsAndWordCountsReachTheDatabase() throws Exception {
		// The apostrophe in the name checks that Mail quotes it. The raw SQL here doubles it as
		// ''.
		admin.addMail(catid, "test_o'count", "Quoted", "true", "false", "info@from.example", "Info");
		admin.addLanguageMail("1", "test_o'count", "utf-8", "text/plain", "en", "Dear <#=name#>!", "Hello <#=name#>");
		// The word count is set to 0 so that setWordCountForOldMail recomputes it; it must come
		// back as 4.
		db.executeUpdate("update mail set wordcount = 0 where mailname = 'test_o''count'");
		db.commit();
		Mail.setWordCountForOldMail();
		assertEquals("4", column("select wordcount from mail where mailname='test_o''count'"));
		// Two spaces in a row still count as one gap, giving 2 words.
		assertEquals(2, Mail.getWordCount("Hello  world"));
		// The in-memory count is set to 6, and fetching the message raises it to 7.
		// uploadMailCount writes 7 to the row, and after the cache is cleared refreshMailCount
		// reads 7 back from the database.
		Mail.getMailCountHash().put("test_o'count", Integer.valueOf(6));
		Mail.getMailMessage("test_o'count", "en");
		admin.uploadMailCount();
		assertEquals("7", column("select mailcount from mail where mailname='test_o''count'"));
		Mail.getMailCountHash().clear();
		Mail.refreshMailCount();
		assertEquals(Integer.valueOf(7), Mail.getMailCountHash().get("test_o'count"));
		assertTrue(Mail.getMailNames().contains("test_o'count"));
	}
}

/*
 * Checks how OBMailer decides which template mails reach resellers and customers. Mails named in
 * COMPULSORYMAILS are sent whatever the preferences and are recorded in maillogger. Other mails
 * depend on reseller and customer flags, on the general preference column named by GENMAILPREF and
 * on customer_mail rows. setUp sets both properties, rebuilds resellers 901 and 902, customer 903
 * and three ob_ templates, commits, refreshes Mail, and builds one OBMailer over the shared
 * database through a Call. Delivered mail is counted per address with MailTest.received, and these
 * counts add up within a test.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;

import java.sql.ResultSet;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OBMailerTest {

	private static Database db;
	private static OBMailer mailer;
	/**
	 * Tag values shared by every send; name fills <#=name#> in each ob_ template.
	 */
	private static final Hashtable DATA = new Hashtable();
	private GreenMail mail;

	@BeforeClass
	public static void setUp() throws Exception {
		ApplicationProperties.reSetProperty("COMPULSORYMAILS", "ob_invoice");
		ApplicationProperties.reSetProperty("GENMAILPREF", "ob_news");
		db = TestSupport.db(OBMailerTest.class.getName());
		// GENMAILPREF names ob_news, so the preference table needs a column of that name.
		db.executeUpdate("alter table customer_general_mailpref add column if not exists ob_news boolean");
		db.executeUpdate("delete from reseller where resellerid in (901, 902)");
		db.executeUpdate("delete from customer where customerid = 903");
		db.executeUpdate("delete from customer_mail where customerid = 903");
		db.executeUpdate("delete from customer_general_mailpref where resellerid = 901");
		db.executeUpdate("delete from maillogger where toaddress like '%@ob.example'");
		db.executeUpdate("delete from language_mail where mailname like 'ob_%'");
		db.executeUpdate("delete from mail where mailname like 'ob_%'");
		// Reseller 901 does not take mailers itself but allows them for its customers; reseller
		// 902 is set up the other way round.
		db.executeUpdate("insert into reseller (resellerid, receivemailer, receivemailerforcustomers) values (901, false, true), (902, true, false)");
		db.executeUpdate("insert into customer (customerid, resellerid, receivemailer) values (903, 901, true)");
		// Reseller 901's general preference for ob_news starts off false; a later test turns it
		// on.
		db.executeUpdate("insert into customer_general_mailpref (resellerid, ob_news) values (901, false)");
		for (String code : new String[] {"ob_invoice", "ob_news", "ob_offer"}) {
			// The names come from the fixed array above, so building the SQL by concatenation
			// inserts only those three literals.
			db.executeUpdate("insert into mail (mailname, fromaddress, fromname) values ('" + code + "', 'shop@ob.example', 'Shop')");
			db.executeUpdate("insert into language_mail (mailname, languagecode, subject, message, contenttype) values ('" + code + "', 'en', '"
					+ code + " for <#=name#>', 'Hello <#=name#>', 'text/plain')");
		}
		db.commit();
		Mail.refershMail();
		Call call = new Call();
		call.setValue(Call.DBOBJ, db);
		mailer = new OBMailer(call);
		DATA.put("name", "Ann");
	}

	@Before
	public void purge() throws Exception {
		mail = TestSupport.mail();
	}

	private int received(String to) throws Exception {
		return MailTest.received(mail, to).length;
	}

	@Test
	public void compulsoryMailsAreAlwaysSentAndLogged() throws Exception {
		// Reseller 901 has receivemailer false, yet ob_invoice is compulsory, so it is still
		// delivered and a maillogger row records the template name.
		mailer.sendMail(902, 901, "r901@ob.example", null, null, "ob_invoice", "en", DATA, "reseller");
		assertEquals(1, received("r901@ob.example"));
		assertEquals("ob_invoice for Ann", MailTest.only(mail, "ob.example").getSubject());
		ResultSet rs = db.executeQuery("select mailname from maillogger where toaddress = 'r901@ob.example'");
		assertTrue(rs.next());
		assertEquals("ob_invoice", rs.getString(1));
		// The compulsory send reaches the cc address too. No fr template exists, yet one copy
		// still arrives.
		mailer.sendCompulsoryMail("c@ob.example", "cc@ob.example", null, null, null, "ob_invoice", "fr", DATA);
		assertEquals(1, received("cc@ob.example"));
		mailer.sendCompulsoryMail("x@ob.example", null, null, null, null, "ob_offer", "en", DATA);
		assertEquals(0, received("x@ob.example"));
		assertTrue(MailTest.body(MailTest.only(mail, "mailer.example")).contains("ob_offer is  not compulsory mail."));
	}

	@Test
	public void aLogThatFailsIsReportedAndTheMailStaysSent() throws Exception {
		// Renaming maillogger makes the log write fail. The finally block renames it back before
		// the assertions, so later tests find the table.
		db.executeUpdate("alter table maillogger rename to maillogger_off");
		db.commit();
		try {
			mailer.sendCompulsoryMail("log@ob.example", null, null, null, null, "ob_invoice", "en", DATA);
		} finally {
			db.executeUpdate("alter table maillogger_off rename to maillogger");
			db.commit();
		}
		// The mail is delivered although logging failed, and a report naming the recipient and the
		// null sender goes to mailer.example.
		assertEquals(1, received("log@ob.example"));
		String report = MailTest.body(MailTest.only(mail, "mailer.example"));
		assertTrue(report.contains("to: log@ob.example"));
		assertTrue(report.contains("from: null"));
	}

	@Test
	public void preferencesDecideTheOtherMails() throws Exception {
		// ob_offer is not compulsory: reseller 901 (receivemailer false) gets nothing and reseller
		// 902 (true) gets one copy.
		mailer.sendMail(902, 901, "r901@ob.example", null, null, "ob_offer", "en", DATA, "reseller");
		mailer.sendMail(901, 902, "r902@ob.example", null, null, "ob_offer", "en", DATA, "reseller");
		assertEquals(0, received("r901@ob.example"));
		assertEquals(1, received("r902@ob.example"));
		// Customer 903 receives nothing on this call, made with 902 as the first argument.
		mailer.sendMail(902, 903, "c903@ob.example", null, null, "ob_offer", "en", DATA, "customer");
		assertEquals(0, received("c903@ob.example"));
		// With 901 as the first argument, ob_news is still held back while 901's general
		// preference is false. Once it is set to true, one copy arrives.
		mailer.sendMail(901, 903, "c903@ob.example", null, null, "ob_news", "en", DATA, "customer");
		assertEquals(0, received("c903@ob.example"));
		db.executeUpdate("update customer_general_mailpref set ob_news = true where resellerid = 901");
		db.commit();
		mailer.sendMail(901, 903, "c903@ob.example", null, null, "ob_news", "en", DATA, "customer");
		assertEquals(1, received("c903@ob.example"));
		// After a customer_mail row for 903 and ob_news is added, the count stays at 1, so this
		// send delivers nothing new.
		db.executeUpdate("insert into customer_mail (customerid, mailname) values (903, 'ob_news')");
		db.commit();
		mailer.sendMail(901, 903, "c903@ob.example", null, null, "ob_news", "en", DATA, "customer");
		assertEquals(1, received("c903@ob.example"));
	}
}

/*
 * Checks notification mail sent to the groups stored in internal_notification_group. The class
 * first seeds a disabled group and refreshes the group cache once. Each test then captures
 * outgoing mail with the GreenMail server from TestSupport.mail. The tests cover the headers and
 * body of error and plain notifications, silence for a disabled group, refusal of an unknown
 * group, lookups and paging in the group cache, and reads made while the cache is being refreshed.
 */
package com.ixtador.core.mail;

import static com.ixtador.util.MailTest.body;
import static com.ixtador.util.MailTest.only;
import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Call;

import java.util.Hashtable;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class InternalNotificationMailTest {

	private static Database db;

	@BeforeClass
	public static void setUp() throws Exception {
		db = TestSupport.db(InternalNotificationMailTest.class.getName());
		// QuietGroup is deleted before it is inserted, so a rerun against the same database does
		// not add it twice. It is seeded with isenabled false, and the cache is refreshed only
		// after the commit.
		db.executeUpdate("delete from internal_notification_group where groupname = 'QuietGroup'");
		db.executeUpdate("insert into internal_notification_group (groupname, groupdesc, toaddr, isenabled) values ('QuietGroup', 'Quiet', 'quiet@mailer.example', false)");
		db.commit();
		InternalNotificationGroupTableCache.refresh();
	}

	@Test
	public void notificationsReachTheGroupAndNameTheirCaller() throws Exception {
		GreenMail mail = TestSupport.mail();
		Hashtable extra = new Hashtable();
		extra.put("node", "n1");
		// The extra table carries context that the body prints as "key: value" lines. The first
		// argument names the target group.
		InternalNotificationMail.sendErrorNotification("AdminGroup", "Query failed", new Exception("bad query"), extra);
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage m = only(mail, "mailer.example");
		// To comes from the group's stored address, while From is built from the group name itself
		// at mailer.example.
		assertEquals("admin@mailer.example", m.getHeader("To", ","));
		assertEquals("AdminGroup <AdminGroup@mailer.example>", m.getFrom()[0].toString());
		assertEquals("Query failed", m.getSubject());
		// The body names the calling class and method, so the sender identifies its own caller.
		// The exception's text is included as well.
		assertTrue(body(m).contains("Class: " + getClass().getName()));
		assertTrue(body(m).contains("Method: notificationsReachTheGroupAndNameTheirCaller"));
		assertTrue(body(m).contains("java.lang.Exception: bad query"));
		assertTrue(body(m).contains("node: n1"));
		// The mail server is fetched again before the second send, so only() looks at the mail
		// from this send.
		mail = TestSupport.mail();
		// A null extra table is accepted for a plain notification.
		InternalNotificationMail.sendNotification("AdminGroup", "Copy done", "All rows copied", null);
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		assertTrue(body(only(mail, "mailer.example")).contains("All rows copied"));
	}

	@Test
	public void aDisabledGroupGetsNothingAndAnUnknownOneIsRefused() throws Exception {
		GreenMail mail = TestSupport.mail();
		// The disabled group must not throw and must not send anything. The unknown group must
		// throw, with the group name in the message. The zero count at the end covers both calls.
		InternalNotificationMail.sendNotification("QuietGroup", "Ignored", "nothing", null);
		try {
			InternalNotificationMail.sendErrorNotification("NoSuchGroup", "Lost", "nowhere", null);
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Notification Type:NoSuchGroup Not found", e.getMessage());
		}
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void theGroupCacheLooksUpAndLists() throws Exception {
		assertEquals("admin@mailer.example", InternalNotificationGroupTableCache.getRecord("AdminGroup").getToAddress());
		assertNull(InternalNotificationGroupTableCache.getRecord("NoSuchGroup"));
		Hashtable quiet = InternalNotificationGroupTableCache.getRecordHash("QuietGroup");
		// getRecordHash returns strings: the enabled flag as "false" and an absent cc address as
		// an empty string, not null.
		assertEquals("false", quiet.get("enabled"));
		assertEquals("", quiet.get("ccaddr"));
		// list works on an instance, which is built from a Call that carries the database and its
		// owner name.
		Call call = new Call();
		call.setValue(Call.DBOWNER, getClass().getName());
		call.setValue(Call.DBOBJ, db);
		InternalNotificationGroupTableCache cache = new InternalNotificationGroupTableCache(call);
		// With no filter and a page of 50, at least three groups exist and all of them fit on the
		// page. Filtering on "admin" finds exactly AdminGroup, and the first row is stored under
		// key "1" with its type and description.
		Hashtable all = cache.list(null, 50, 0, null);
		assertTrue(Integer.parseInt((String) all.get("recsindb")) >= 3);
		assertEquals(all.get("recsindb"), all.get("recsonpage"));
		Hashtable admin = cache.list("admin", 10, 1, null);
		assertEquals("1", admin.get("recsindb"));
		assertEquals("AdminGroup", ((Hashtable) admin.get("1")).get("notificationtype"));
		assertEquals("Administrators", ((Hashtable) admin.get("1")).get("notificationdesc"));
	}

	@Test
	public void aRefreshKeepsEveryGroupReadable() throws Exception {
		// Five refreshes run on another thread while this thread keeps reading. getRecord must
		// never return null in between, so a reload must not leave the cache empty at any point
		// while it is rebuilt.
		Thread refresher = new Thread(() -> {
			try {
				for (int i = 0; i < 5; i++)
					InternalNotificationGroupTableCache.refresh();
			} catch (IxtaDorException e) {
				throw new RuntimeException(e);
			}
		});
		refresher.start();
		while (refresher.isAlive())
			assertNotNull(InternalNotificationGroupTableCache.getRecord("AdminGroup"));
	}
}

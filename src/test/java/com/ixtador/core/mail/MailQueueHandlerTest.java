package com.ixtador.core.mail;

import static com.ixtador.util.MailTest.body;
import static com.ixtador.util.MailTest.only;
import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.authentication.StandInAuthentication;
import com.ixtador.core.database.Database;
import com.ixtador.error.DuplicateMailQueueEntryException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Call;
import com.ixtador.util.Mail;

import java.sql.ResultSet;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class MailQueueHandlerTest {

	private static Database db;
	private static MailQueueHandler queue;

	/** A mail category's handler, as the queue's rows name it: it mails the row's parameters, a "Slow" one late. */
	public static class Handler {
		public Handler(Call callObj) {
		}

		public void send(MailQueueData data) throws Exception {
			// A row whose parameters are "fail" makes the send throw, which the queue records as a
			// failed try.
			if ("fail".equals(data.getMailParameters())) {
				throw new Exception("refused");
			}
			if ("Slow".equals(data.getMailName())) {
				Thread.sleep(500);
			}
			// The identifier key becomes the recipient's local part, so each row's mail can be
			// found by its address.
			Mail.sendMail(data.getMailIdentifierKey() + "@queue.example", "queue@from.example", "Queue", "text/plain", "en",
					data.getMailName(), data.getMailParameters());
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		db = TestSupport.db(MailQueueHandlerTest.class.getName());
		db.executeUpdate("delete from mail_queue where mailcategory = 'test'");
		db.executeUpdate("delete from mail_queue_archive where mailcategory like 'test%'");
		db.commit();
		Call call = new Call();
		call.setValue(Call.DBOWNER, MailQueueHandlerTest.class.getName());
		call.setValue(Call.DBOBJ, db);
		call.setValue(Call.AUTHOBJ, new StandInAuthentication("queue"));
		queue = new MailQueueHandler(call);
	}

	private static String status(String key) throws Exception {
		// Status and trycount are joined with ||, giving for example "Pending 1". When the row has
		// left mail_queue, the query finds nothing and "archived" is returned.
		ResultSet rs = db.executeQuery("select status || ' ' || trycount from mail_queue where mailcategory = 'test' and mailidentifierkey = '" + key + "'");
		return rs.next() ? rs.getString(1) : "archived";
	}

	@Test
	public void queuedMailsAreSentOnceAndFailuresCounted() throws Exception {
		GreenMail mail = TestSupport.mail();
		String handler = Handler.class.getName();
		// k1 uses the Slow mail name, so sending it takes 500 ms. k3 is scheduled for yesterday,
		// and a send time in the past is still sent on the first run.
		queue.addMail("test", "k1", "Hello k1", "Slow", handler, "send");
		queue.addMail("test", "k2", "Hello k2", "Welcome", handler, "send");
		queue.addMail("test", "bad", "fail", "Broken", handler, "send");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		queue.addMail("test", "k3", "Hello k3", "Kept", handler, "send", yesterday);
		assertTrue(queue.isRecordPresent("test", "k1"));
		assertFalse(queue.isRecordPresent("test", "k9"));
		try {
			// A second add with the same category and key is refused with a duplicate error. A
			// blank category is refused with its own message.
			queue.addMail("test", "k1", "again", "Slow", handler, "send");
			fail();
		} catch (DuplicateMailQueueEntryException e) {
		}
		try {
			queue.addMail(" ", "k9", "x", "x", handler, "send");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Empty or NULL mail category", e.getMessage());
		}

		// After one run, both good rows are Sent with trycount 0 and the failing row is Pending
		// with 1 try. Three mails arrive, for k1, k2 and k3.
		queue.sendMailAndCleanUpCron();
		assertEquals("Sent 0", status("k1"));
		assertEquals("Sent 0", status("k2"));
		assertEquals("Pending 1", status("bad"));
		assertEquals("Hello k3", body(only(mail, "k3@queue.example")));
		assertEquals(3, mail.getReceivedMessages().length);
		// Four more runs bring the failing row to Failed at 5 tries, while the sent rows move to
		// the archive. A sixth run archives the failed row as well, without sending any further
		// mail, so the archive holds all four test rows.
		for (int run = 2; run <= 5; run++) {
			queue.sendMailAndCleanUpCron();
		}
		assertEquals("archived", status("k1"));
		assertEquals("archived", status("k3"));
		assertEquals("Failed 5", status("bad"));
		queue.sendMailAndCleanUpCron();
		assertEquals("archived", status("bad"));
		assertEquals(3, mail.getReceivedMessages().length);
		ResultSet rs = db.executeQuery("select count(*) from mail_queue_archive where mailcategory = 'test'");
		rs.next();
		assertEquals(4, rs.getInt(1));
	}

	@Test
	public void theArchiveKeepsNinetyDays() throws Exception {
		Database other = TestSupport.db("archive");
		// Both archive rows are committed on their own connection before the cleanup runs. The row
		// 91 days old is purged and the row 89 days old is kept, which puts the cutoff at ninety
		// days.
		other.executeUpdate("insert into mail_queue_archive (mailid, mailcategory, status, timestamp) values (-1, 'test-old', 'Sent', now() - interval '91 day'), (-2, 'test-old', 'Sent', now() - interval '89 day')");
		other.commit();
		other.close();
		queue.mailQueueArchiveCleanUpCron();
		ResultSet rs = db.executeQuery("select mailid from mail_queue_archive where mailcategory = 'test-old'");
		assertTrue(rs.next());
		assertEquals(-2, rs.getInt(1));
		assertFalse(rs.next());
	}
}

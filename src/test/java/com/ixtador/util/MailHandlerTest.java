/*
 * Sends mail to a GreenMail test server, downloads it with MailHandler over POP3 into the inbox
 * table under a key, and checks the stored rows, attachments and status changes. The cases cover
 * mail without a To header, a chosen attachment extension, attachment bytes kept exactly, and
 * failures. The failures show that a message which cannot be stored stops the download and stays
 * on the server. Each test uses its own mailbox user and inbox key so their rows do not mix.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;

public class MailHandlerTest {

	/**
	 * Reads the id field of the listed row with the given number. Rows are keyed by the strings 1,
	 * 2 and so on.
	 */
	private static int id(Hashtable inbox, int row) {
		return Integer.parseInt((String) ((Hashtable) inbox.get("" + row)).get("id"));
	}

	/** A mail with no To: header, delivered to the mailbox, with Delivered-To: when one is given. */
	private static void sendWithoutTo(String host, String mailbox, String subject, String deliveredTo) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress("c@from.example"));
		if (deliveredTo != null) message.setHeader("Delivered-To", deliveredTo);
		message.setSubject(subject);
		message.setText("No To header");
		Transport.send(message, new Address[] {new InternetAddress(mailbox)});
	}

	@Test
	public void aMailboxIsDownloadedIntoTheInbox() throws Exception {
		GreenMail mail = TestSupport.mail();
		mail.setUser("box@handler.example", "box", "secret");
		Database db = TestSupport.db(MailHandlerTest.class.getName());
		// Attachments are removed before the inbox rows whose IDs they refer to.
		db.executeUpdate("delete from mail_attachments where mailid in (select id from inbox where key like 'handler%')");
		db.executeUpdate("delete from inbox where key like 'handler%'");
		db.commit();
		// SMTP_HOST may list several hosts separated by commas; only the first is used.
		String host = ApplicationProperties.getProperty("SMTP_HOST").split(",")[0].trim();

		Mail.sendMail("box@handler.example", "a@from.example", "A", "text/plain", "en", "It's quoted", "First text");
		// The last two arguments give the attachment content and its file name.
		Mail.sendMail("box@handler.example", null, null, "b@from.example", "B", "text/plain", "en", "Rates", "See the file", null, null,
				"EUR,1.1", "rates.csv");
		sendWithoutTo(host, "box@handler.example", "Blind", "box@handler.example");
		// Waits up to five seconds for all three mails before downloading.
		assertTrue(mail.waitForIncomingEmail(5000, 3));

		MailHandler handler = new MailHandler(db);
		handler.setDownloadAttachments(true);
		handler.setAttachmentExtensions(new String[] {"csv"});
		handler.downloadMail(host + ":" + mail.getPop3().getPort(), "box", "secret", "handlertest");
		// Downloaded messages are removed from the server.
		assertEquals(0, mail.getReceivedMessages().length);

		Hashtable inbox = handler.getMail("New Mail", "handlertest");
		// The newest mail comes first: the one sent last is row 1 and the first one sent is row 3.
		assertEquals("3", inbox.get("recscount"));
		Hashtable newest = (Hashtable) inbox.get("1");
		assertEquals("Blind", newest.get("subject"));
		assertEquals("box@handler.example", newest.get("toaddr"));
		Hashtable oldest = (Hashtable) inbox.get("3");
		assertEquals("It's quoted", oldest.get("subject"));
		// The sender is stored as name plus address.
		assertEquals("A <a@from.example>", oldest.get("fromaddr"));
		assertTrue(((String) oldest.get("body")).contains("First text"));

		// getAttachments maps each file name to its content, and the first mail has none.
		assertEquals("EUR,1.1", handler.getAttachments(id(inbox, 2)).get("rates.csv"));
		assertTrue(handler.getAttachments(id(inbox, 3)).isEmpty());
		File dir = Files.createTempDirectory("attachments").toFile();
		handler.saveAttachmentToFile(id(inbox, 2), dir.getPath(), "rates.csv");
		assertEquals("EUR,1.1", new String(Files.readAllBytes(new File(dir, "rates.csv").toPath()), "UTF-8"));

		// Moving two rows to Completed leaves one under New Mail.
		handler.setStatus(new int[] {id(inbox, 1), id(inbox, 2)}, "Completed");
		assertEquals("1", handler.getMail("New Mail", "handlertest").get("recscount"));
		assertEquals("2", handler.getMail("Completed", "handlertest").get("recscount"));
	}

	@Test
	public void theChosenAttachmentIsSavedUnderItsName() throws Exception {
		GreenMail mail = TestSupport.mail();
		mail.setUser("parts@handler.example", "parts", "secret");
		Database db = TestSupport.db(MailHandlerTest.class.getName());
		String host = ApplicationProperties.getProperty("SMTP_HOST").split(",")[0].trim();
		// The non-ASCII letters make the byte-for-byte comparison below meaningful.
		byte[] rates = "EUR,1.1\nCHF,\u00e9t\u00e9".getBytes("UTF-8");
		MimeMultipart parts = new MimeMultipart();
		// Both parts carry file names: a.csv is set as text and b.csv as a binary stream. Only
		// b.csv is asked for when saving.
		MimeBodyPart small = new MimeBodyPart();
		small.setText("first");
		small.setFileName("a.csv");
		MimeBodyPart stream = new MimeBodyPart();
		stream.setDataHandler(new DataHandler(new ByteArrayDataSource(rates, "application/octet-stream")));
		stream.setFileName("b.csv");
		parts.addBodyPart(small);
		parts.addBodyPart(stream);
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress("c@from.example"));
		message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("parts@handler.example"));
		message.setSubject("Two files");
		message.setContent(parts);
		Transport.send(message);
		assertTrue(mail.waitForIncomingEmail(5000, 1));

		MailHandler handler = new MailHandler(db);
		handler.setDownloadAttachments(true);
		handler.downloadMail(host + ":" + mail.getPop3().getPort(), "parts", "secret", "handlerparts");
		File dir = Files.createTempDirectory("attachments").toFile();
		handler.saveAttachmentToFile(id(handler.getMail("New Mail", "handlerparts"), 1), dir.getPath(), "b.csv");
		assertArrayEquals(rates, Files.readAllBytes(new File(dir, "b.csv").toPath()));
	}

	@Test
	public void aFailedDownloadStillClosesTheMailbox() throws Exception {
		Database db = TestSupport.db(MailHandlerTest.class.getName());
		GreenMail mail = TestSupport.mail();
		mail.setUser("fail@handler.example", "fail", "secret");
		String host = ApplicationProperties.getProperty("SMTP_HOST").split(",")[0].trim();
		Mail.sendMail("fail@handler.example", "a@from.example", "A", "text/plain", "en", "Stored", "First text");
		// This mail has neither To nor Delivered-To, so storing it fails with the toaddr error.
		sendWithoutTo(host, "fail@handler.example", "Nobody", null);
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		try {
			new MailHandler(db).downloadMail(host + ":" + mail.getPop3().getPort(), "fail", "secret", "handlerfail");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Field toaddr required", e.getMessage());
		}
		// The stored mail was removed and only the failing one is left, so the failure lost no
		// mail.
		MimeMessage[] left = MailTest.received(mail, "fail@handler.example");
		assertEquals(1, left.length);
		assertEquals("Nobody", left[0].getSubject());
	}

	@Test
	public void aMailWithAPartThatCannotBeReadStaysOnTheServer() throws Exception {
		Database db = TestSupport.db(MailHandlerTest.class.getName());
		GreenMail mail = TestSupport.mail();
		mail.setUser("odd@handler.example", "odd", "secret");
		db.executeUpdate("delete from inbox where key = 'handlerodd'");
		db.commit();
		String host = ApplicationProperties.getProperty("SMTP_HOST").split(",")[0].trim();
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		String raw = "From: c@from.example\r\nTo: odd@handler.example\r\nSubject: Odd\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: text/plain; charset=x-no-such-charset\r\n\r\nUnreadable\r\n";
		Transport.send(new MimeMessage(Session.getInstance(props), new ByteArrayInputStream(raw.getBytes("US-ASCII"))));
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		try {
			new MailHandler(db).downloadMail(host + ":" + mail.getPop3().getPort(), "odd", "secret", "handlerodd");
			fail();
		} catch (IxtaDorException e) {
		}
		// Nothing is stored under this key, and the message stays on the server.
		assertEquals("0", new MailHandler(db).getMail("New Mail", "handlerodd").get("recscount"));
		assertEquals(1, MailTest.received(mail, "odd@handler.example").length);
	}
}

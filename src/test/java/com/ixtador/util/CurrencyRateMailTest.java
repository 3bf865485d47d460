/*
 * Runs the currency mail job end to end: a GreenMail server holds a rates CSV in a POP3 mailbox, a
 * local HTTP server counts update calls, and settings point the job at both.
 * updateDollarConversionRateCron reads the mail, stores rates for known symbols scaled by their
 * unit, reports unknown symbols by mail, calls the update URL and mails the result.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CurrencyRateMailTest {

	@Test
	public void mailedRatesAreStoredAndTheServersTold() throws Exception {
		GreenMail mail = TestSupport.mail();
		mail.setUser("rates@currency.example", "rates", "secret");
		AtomicInteger calls = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back when the update URL is set.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update", exchange -> {
			calls.incrementAndGet();
			byte[] reply = "updated".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// SMTP_HOST may list several hosts; the first one also serves GreenMail's POP3 port.
		String host = ApplicationProperties.getProperty("SMTP_HOST").split(",")[0].trim();
		ApplicationProperties.reSetProperty("CURRENCY_MAIL_SERVER", host + ":" + mail.getPop3().getPort());
		ApplicationProperties.reSetProperty("CURRENCY_MAIL_USERNAME", "rates");
		ApplicationProperties.reSetProperty("CURRENCY_MAIL_PASSWORD", "secret");
		ApplicationProperties.reSetProperty("CURRENCY_MAIL_EMAILADDRESS", "ops@currency.example");
		ApplicationProperties.reSetProperty("CURRENCY_UPDATE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/update");

		Database db = TestSupport.db(Currency.class.getName());
		db.executeUpdate("delete from currency where currencysymbol in ('EUR', 'JPY')");
		db.executeUpdate("delete from currency_dollar_conversionrate where currencysymbol in ('EUR', 'JPY')");
		db.executeUpdate("insert into currency (currencysymbol, currencyname, currencyunit) values ('EUR', 'Euro', 1), ('JPY', 'Yen', 100)");
		db.executeUpdate("insert into currency_dollar_conversionrate (currencysymbol, todollarrate, fromdollarrate) values ('EUR', 1, 1), ('JPY', 1, 1)");
		// Earlier currency mail is marked done so only the new message is handled.
		db.executeUpdate("update inbox set status = 'Completed' where key = 'currency'");
		db.commit();
		Currency.refreshCurrencies();
		Mail.sendMail("rates@currency.example", null, null, "feed@rates.example", "Feed", "text/plain", "en", "Rates", "Today's rates", null, null,
				"Symbol,Name,To USD,From USD,Quote Date\nEUR,Euro,1.1,0.9,2024-01-02\nJPY,Yen,0.0091,110,2024-01-02\nXYZ,Nowhere,1,1,2024-01-02\n",
				"rates.csv");
		// The mail must arrive before the job polls the mailbox.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		try {
			new Currency(db).updateDollarConversionRateCron();
		} finally {
			server.stop(0);
		}

		ResultSet rs = db.executeQuery("select todollarrate, fromdollarrate from currency_dollar_conversionrate where currencysymbol in ('EUR', 'JPY') order by currencysymbol");
		assertTrue(rs.next());
		assertEquals(1.1, rs.getDouble(1), 1e-9);
		assertEquals(0.9, rs.getDouble(2), 1e-9);
		assertTrue(rs.next());
		// JPY has unit 100, so the stored rates are scaled: 0.0091 times 100 gives 0.91 and 110
		// divided by 100 gives 1.1.
		assertEquals(0.91, rs.getDouble(1), 1e-9);
		assertEquals(1.1, rs.getDouble(2), 1e-9);
		// No new currency mail remains after the job.
		assertEquals("0", new MailHandler(db).getMail("New Mail", "currency").get("recscount"));
		assertEquals(1, calls.get());
		javax.mail.internet.MimeMessage[] reports = MailTest.received(mail, "ops@currency.example");
		// The problem report for XYZ comes first and the update notice second.
		assertEquals(2, reports.length);
		assertEquals("Currency Mail parsing problem", reports[0].getSubject());
		assertTrue(MailTest.body(reports[0]).contains("XYZ: Nowhere not available in our DB"));
		assertEquals("Dollar Rate Updated", reports[1].getSubject());
		assertTrue(MailTest.body(reports[1]).contains("Return value is updated"));
	}
}

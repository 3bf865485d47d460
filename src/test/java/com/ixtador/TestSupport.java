package com.ixtador;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Language;

import java.sql.PreparedStatement;

/**
 * What the tests share: the start's choice of the PostgreSQL factory and default language, a
 * database of the test's own, and GreenMail on the settings' SMTP host (port 25, as the code
 * sends) with POP3 on a free port.
 */
public class TestSupport {

	private static GreenMail mail;

	/** Selects the PostgreSQL factory and loads the default language and messages, as the start does. */
	public static synchronized void start() throws Exception {
		AbstractDatabaseFactory.setDefaultFactory(AbstractDatabaseFactory.POSTGRESQL_FACTORY);
		Language.refreshDefaultLanguage();
		Language.refreshMessages();
	}

	public static Database db(String owner) throws Exception {
		start();
		return AbstractDatabaseFactory.getDefaultFactory().createDatabase(owner, "test");
	}

	/** Runs one statement with the values as its parameters and commits it. */
	public static void update(String sql, Object... values) throws Exception {
		AbstractDatabaseFactory.setDefaultFactory(AbstractDatabaseFactory.POSTGRESQL_FACTORY);
		Database db = AbstractDatabaseFactory.getDefaultFactory().createDatabase("TestSupport", "update");
		PreparedStatement ps = db.getPreparedStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
		db.close(ps);
		db.commit();
		db.close();
	}

	/** One GreenMail for the whole run; its mailboxes are emptied on each call. */
	public static synchronized GreenMail mail() throws Exception {
		if (mail == null) {
			// GreenMail's jakarta.mail lists its own pop3 provider first; MailHandler's javax.mail takes its own by name.
			System.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
			String host = ApplicationProperties.getProperty("SMTP_HOST").split(",")[0].trim();
			mail = new GreenMail(new ServerSetup[] {new ServerSetup(25, host, "smtp"), new ServerSetup(0, host, "pop3")});
			mail.start();
		}
		mail.purgeEmailFromAllMailboxes();
		return mail;
	}
}

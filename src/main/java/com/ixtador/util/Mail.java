/*
 * Sends template-based e-mails in several languages and maintains those templates in the mail,
 * language_mail and mail_category tables. The static initialiser loads the per-language template
 * cache (`mails`) and the per-template send counts (`mailcount`) from the language database. It
 * then reads the comma-separated SMTP host list and the default language, and builds a JavaMail
 * Session for the first host. The template `sendMail` overloads resolve a MailMessage through
 * `getMailMessage`, which falls back to the default language and bumps the in-memory count. They
 * fill subject and body from the caller's data and pass the result down the overload chain to the
 * 13-argument `sendMail`, which builds the MimeMessage and fails over across SMTP hosts. Instance
 * methods work through the Database given to the constructor to list, add and modify templates,
 * translations and categories, report translation progress, keep the cache in step and write
 * counts back with `uploadMailCount`.
 */
package com.ixtador.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.LanguageException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.MailException;
import com.ixtador.error.MailNotFoundException;
import com.ixtador.error.SqlException;
import com.ixtador.error.SystemException;
import com.ixtador.mfl.Mfl;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail
{



		/**
		 * Shared class-wide logger used by both the static and the instance methods.
		 */
		static Logger cat = new Logger(Mail.class.getName());
		/**
		 * Template cache: lowercased language code maps to a Hashtable of mail name to
		 * MailMessage. `refershMail` replaces it as a whole, while `addMail`, `addLanguageMail`
		 * and `modLanguageMail` change the inner tables in place.
		 */
		static Hashtable mails = null;
                // Mail count - how many times mail has been sent
                private static Hashtable mailcount = new Hashtable();
		/**
		 * Language whose templates `getMailMessage` falls back to, and which `modLanguageMail`
		 * compares against when it decides whether to delete or flag the other translations.
		 */
		protected static String defaultLanguage = null;
		/**
		 * Raw comma-separated SMTP host property; besides feeding `smtpHosts`, it is checked again
		 * on every send.
		 */
		private static String SMTP_HOST = null;
		// List of all SMTP hosts
		private static List smtpHosts = new ArrayList();
                /**
                 * Position in `smtpHosts` of the host the current `session` was built for;
                 * failover advances it and wraps it back to zero.
                 */
                private static int currentSMTPHostIndex = 0 ;
        
        /**
         * Path of the send log; when it is null, `writeToFile` returns without writing.
         */
        private static final String FILE =  Util.parseData(ApplicationProperties.getProperty("SEND_MAIL_LOG_FILE"));
        /**
         * The Boolean(String) constructor yields true only for "true" in any letter case, so a
         * missing or other value leaves file logging off.
         */
        private static final boolean LOGMAIL = new Boolean(Util.parseData(ApplicationProperties.getProperty("SEND_MAIL_LOG")));

   /**
    * Session every outgoing message is created from; `getNewSession` replaces it when a host
    * fails.
    */
   private static Session session = null;

		/**
		 * Templates and counts are loaded before the host settings are read; any failure here
		 * becomes a RuntimeException, so the class fails to initialise and later uses of Mail
		 * raise errors.
		 */
		static
		{
		try{
		cat.info("inside static block");
		Mail.refershMail();
                Mail.refreshMailCount();
				SMTP_HOST = ApplicationProperties.getProperty("SMTP_HOST");
				defaultLanguage = ApplicationProperties.getProperty("DEFAULT_LANGUAGE");
							cat.debug("SMTP_HOST:-"+SMTP_HOST);
				// Hosts are used exactly as split on commas, without trimming; for example
				// "smtp1,smtp2" gives two hosts tried in that order, and a missing SMTP_HOST
				// throws here.
				smtpHosts.addAll(Arrays.asList(SMTP_HOST.split(",")));
				currentSMTPHostIndex = 0;
				// Must run after `smtpHosts` is filled, because `getNewSession` reads the host at
				// `currentSMTPHostIndex`.
				session = getNewSession();
			}catch (Exception e)
           	{
			cat.info("Exception in mail"+e);
           	 	throw new RuntimeException(e.getMessage());
			}
		}

   /**
    * Connection used by all instance methods, taken from the constructor; the static methods open
    * their own.
    */
   protected Database dbObj = null ;
   boolean autoCommit = false;

	/**
	 * Takes the Database stored under "dbObj" in the call object; a value of any other type fails
	 * the cast with ClassCastException.
	 */
	public Mail(Call callObj) throws IxtaDorException{
	 dbObj = (Database) callObj.getValue("dbObj");
         Profiler.addProfile(this);
    cat.debug("Entering Mail callobj cTor");
	}

  /**
     * Description :- Creates a Mail object
     * @param <Database> Object of Database
     * @exception <IxtaDorException>
     *
     *
   */
   public Mail(Database dbObj)  throws IxtaDorException{
	 	cat.info("inside Mail");
     Profiler.addProfile(this);
     this.dbObj = dbObj;
		cat.info("leaving Mail");
   }

	    /**
	     * Session.getInstance with a properties object returns a new session each time, so
	     * swapping this result into `session` is what moves later messages to another host; only
	     * mail.smtp.host is set and debug output stays off.
	     */
	    private static Session getNewSession(){
			cat.info("Entering getNewSession method");
			String smtpHost = (String) smtpHosts.get(currentSMTPHostIndex);
			Properties props = new Properties();
			cat.info("Setting smtp SMTP_HOST : "+smtpHost);
			 props.put("mail.smtp.host", smtpHost);
			//debug
			    boolean debug = false;
			    //Session
			    Session session = Session.getInstance(props, null);
			    session.setDebug(debug);
			cat.debug("session prop:-"+session.getProperties());
                        cat.info("Exiting getNewSession method");
			return session;
                   }

    /**
     * Description : Loads the mails of all languages from the MAIL and LANGUAGE_MAIL tables.
     *
     *
     * @exception    <IxtaDorException>.
     *
	*/
	public static void refershMail() throws IxtaDorException
	{
        // Uses a connection of its own, built from the LANGUAGE_DB_* properties and closed in the
        // finally block, so it can run from the static initialiser before any instance exists.
        cat.info("In refreshMails");
        Database dbObj = null ;
		try{
        cat.info("Creating Database Object");
					
				dbObj=AbstractDatabaseFactory.getDefaultFactory().createDatabase(
							   ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
							   false,
							   "com.ixtador.util.Mail",
							   "refreshMails"
							 );

        // A fresh table is filled and swapped in at the end, so readers see the old cache until
        // the whole load has finished.
        Hashtable languageMails = new Hashtable();
 		Hashtable data = new Hashtable();
		String oldLanguage="";
		String newLanguage="";

		String query=null;
		// The ordering by language code is what the grouping loop below depends on: each
		// language's rows must arrive together.
		query="select b.languagecode,b.mailname,a.fromaddress,a.fromname,subject,message,contenttype,charset,a.defaultsubscription,a.description from mail a,language_mail b where a.mailname=b.mailname  order by languagecode,a.mailname";
		cat.info("Query : "+query);
		ResultSet rs = dbObj.executeQuery(query);
		while(rs.next())
		{
			// Keys are lowercased here, while lookups elsewhere use the code unchanged, so callers
			// must pass lowercase codes to match.
			newLanguage = rs.getString("languagecode").toLowerCase();
			// A change of language closes the table being filled. For rows en/a, en/b, fr/a,
			// reaching fr stores {a, b} under "en" and starts a new table; the fr table is stored
			// after the loop.
			if(!oldLanguage.equals(newLanguage))
			{


				// On the first row `oldLanguage` is still empty, so there is no finished table to
				// store yet.
				if(oldLanguage!=null && !oldLanguage.equals(""))
					languageMails.put(oldLanguage,data);
				data=null;
				data = new Hashtable();
				oldLanguage = newLanguage;
			}
			MailMessage mailMsg = new MailMessage();
		     	String mailName = rs.getString("mailname");
			 	mailMsg.from = rs.getString("fromaddress");
				mailMsg.subject = rs.getString("subject");
				mailMsg.body = rs.getString("message");
				mailMsg.contentType = rs.getString("contenttype");
				mailMsg.charset = rs.getString("charset");
				mailMsg.defaultSubscription = rs.getBoolean("defaultsubscription");
				mailMsg.description = rs.getString("description");
				mailMsg.fromname = rs.getString("fromname");
				// A second row with the same mail name in a language overwrites the first; the
				// last row read wins.
				data.put(mailName,mailMsg);
		}
		cat.info("resultSet Completed");
		// Stores the last language's table; with no rows at all this stores an empty table under
		// the empty-string key.
		languageMails.put(oldLanguage,data);
		// After the swap the previous cache is cleared, so any code still holding a reference to
		// it sees it empty.
		Hashtable oldMails = mails;
		mails = languageMails;
		if (oldMails != null)
			oldMails.clear();
		oldMails = null;
	}catch(Exception e){
	throw new RuntimeException(e.toString());
}finally{
	if(dbObj != null)
	dbObj.close();
}

	cat.info("Leaving refreshMails");
}

        /**
         * Description : This function is used to refresh mail count to Hash from DB
         *
         *
         * @exception    <IxtaDorException>.
         */
	public static void refreshMailCount() throws IxtaDorException
	{
		cat.info("Entering refreshMailCount");
		// Starting from a copy keeps counts for names that have no row in the table. For in-memory
		// {a:5, x:2} and a table row a=3, the result is {a:3, x:2}.
		Hashtable tempHash = new Hashtable(mailcount);
                        Database dbObj = null ;
		try{

			dbObj=AbstractDatabaseFactory.getDefaultFactory().createDatabase(
							   ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
							   false,
							   "com.ixtador.util.Mail",
							   "refreshMailCount"
							 );


				String query = "select mailname,mailcount from mail";
				ResultSet rs = dbObj.executeQuery(query);
				// A NULL mailcount column is read by getInt as 0.
				while(rs.next())
					tempHash.put(rs.getString("mailname"),new Integer(rs.getInt("mailcount")));
		}catch(Exception e){
                      cat.info("Exception in refreshMailCount "+e);
		cat.error(Util.getStackTrace(e));
			throw new RuntimeException(e.getMessage());
		}finally{
			if(dbObj != null)
			dbObj.close();
		}
		// The new table replaces the old one only after the whole read has succeeded; on an
		// exception the counts stay as they were.
		mailcount = tempHash;
		cat.info("Leaving refreshMailCount");
	}

	/**
	 * Returns the live table rather than a copy, so later increments made by `getMailMessage` show
	 * up in it.
	 */
	public static Hashtable getMailCountHash()
	{
		return mailcount;
	}




    /**
     * Description : This function is used to send mail for a given mailname
     *
     *
     * @param        <String> Email id of the recipient
     * @param        <String> Mail From
     * @param        <String> From name
     * @param        <String> mailname of the mail template
     * @param        <String> languagecode of the mail to be sent
     * @param        <Hashtable> data to be replaced in mail template
     * @return       <boolean> true when the mail was sent
     * @exception    <IxtaDorException> when mail could not be send out ,some system exceptions
     *
    */
        public static boolean sendMail(String to,String from,String fromName,String mailName,String languageCode,Hashtable mailData)throws SystemException,IxtaDorException,MailException
	{

		// Delegates with no cc and no bcc.
		return sendMail(to,null,null,from,fromName,mailName,languageCode,mailData);

	}

   /**
    * Description : This function mail for a given mailname
    *
    * @param        <String> Email id of the recipient
	* @param        <String> Email cc.
	  * @param        <String> Email bcc.
	  * @param        <String> Mail From
    * @param        <String> From name
    * @param        <String> mailname of the mail template
    * @param        <String> languagecode of the mail to be sent
    * @param        <Hashtable> data to be replaced in mail template
    * @return       <boolean> true when the mail was sent
    * @exception    <IxtaDorException>.
	*
 	*/

   public static boolean sendMail(String to,String cc,String bcc,String from,String fromName,String mailName,String languageCode,Hashtable mailData)throws SystemException,IxtaDorException,MailException
	{
   			cat.info("In sendMail");
            // The log line is written before the template lookup, so attempts whose template is
            // missing or whose send fails are logged too.
            if(LOGMAIL)
                writeToFile(to,from,mailName);
   			// Throws LanguageException when neither the requested nor the default language has the
   			// template; a successful lookup also raises that template's in-memory send count.
   			MailMessage msg = getMailMessage(mailName,languageCode);
			cat.info("Setting subject");
			// Subject and body are both filled from `mailData` by Mfl.replaceLoop, and the filled
			// texts are what gets sent.
			String subject = Mfl.replaceLoop(msg.subject,mailData);
			cat.info("Setting message");
			String message = Mfl.replaceLoop(msg.body,mailData);
				cat.info("Setting message"+message);
			// Used when the template's contenttype or charset column is null; only the content
			// type affects the message built further down.
			String contentType = "text/plain";
			String charset = "en";
			if(msg.contentType != null){
				cat.info("Setting contentType : "+msg.contentType);
				contentType =msg.contentType;
				cat.info("contentType = "+contentType);
			}

			if(msg.charset != null){
				cat.info("Setting charset : "+msg.charset);
				charset =msg.charset;
			}
			cat.info("sending mail");

			// A caller-supplied sender overrides the template's sender only when Util.parseData
			// gives a non-null value for it; otherwise the template's fromaddress and fromname are
			// used.
			if(Util.parseData(from)==null){
				from = msg.from;
			}
			if(Util.parseData(fromName) == null){
				fromName = msg.fromname;
			}
			cat.info("Got from and fromname -- "+from+" && "+fromName);
			// The sender name may contain template placeholders of its own, filled from the same
			// `mailData`.
			if(Util.parseData(fromName)!=null)
				fromName = Mfl.replaceData(fromName,mailData);
			// Passes through the 9- and 11-argument overloads down to the 13-argument one, with no
			// reply or error addresses and no attachment.
			return sendMail(to,cc,bcc,from,fromName,contentType,charset,subject,message);
   }

   /**
    * Description : This function mail for a given mailname
    *
    * @param        <String> Email id of the recipient
		* @param        <String> Email cc.
		  * @param        <String> Email bcc.
		  * @param        <String> Mail From
    * @param        <String> From name
			* @param        <String> Error To
		  * @param        <String> Reply To
    * @param        <String> mailname of the mail template
    * @param        <String> languagecode of the mail to be sent
    * @param        <Hashtable> data to be replaced in mail template
    * @return       <boolean> true when the mail was sent
    * @exception    <IxtaDorException>.
 	*/
			public static boolean sendMail(String to,String cc,String bcc,String from,String fromName,String errorTo,String replyTo,String mailName,String languageCode,Hashtable mailData)throws SystemException,IxtaDorException,MailException
			{
			// Follows the same steps as the 8-argument template overload; the only difference is
			// that `errorTo` and `replyTo` are carried through to the headers.
			cat.info("In sendMail");
            if(LOGMAIL)
                writeToFile(to,from,mailName);
			MailMessage msg = getMailMessage(mailName,languageCode);
			cat.info("Setting subject");
			String subject = Mfl.replaceLoop(msg.subject,mailData);
			cat.info("Setting message");
			String message = Mfl.replaceLoop(msg.body,mailData);
			cat.info("Setting message"+message);
			String contentType = "text/plain";
			String charset = "en";
			if(msg.contentType != null){
			cat.info("Setting contentType : "+msg.contentType);
			contentType =msg.contentType;
			cat.info("contentType = "+contentType);
			}

			if(msg.charset != null){
			cat.info("Setting charset : "+msg.charset);
			charset =msg.charset;
			}
			cat.info("sending mail");

			if(Util.parseData(from)==null){
			from = msg.from;
			}
			if(Util.parseData(fromName) == null){
			fromName = msg.fromname;
			}
			cat.info("Got from and fromname -- "+from+" && "+fromName);
			if(Util.parseData(fromName)!=null)
			fromName = Mfl.replaceData(fromName,mailData);
			// Delegates to the 11-argument overload, which adds no attachment before reaching the
			// 13-argument send.
			return sendMail(to,cc,bcc,from,fromName,contentType,charset,subject,message,errorTo, replyTo);
			}


   /**
    * Description : This function is used to send a mail with the given subject and message
    *
    *
    * @param        <String> Email id of the recipient
	* @param		<String> Mail From
    * @param        <String> From name
    * @param        <String> Content type
    * @param        <String> Charset
	* @param		<String> Subject
    * @param        <String> Message
    * @return       <boolean> true when the mail was sent
    *
	*/

   public static boolean sendMail(String to,String from,String fromName,String contentType,String charset,String subject,String message)throws SystemException,IxtaDorException,MailException
	{
			// Delegates with no cc and no bcc.
			return sendMail(to,null,null,from,fromName,contentType,charset,subject,message);
	}


   /**
    * Description : This function is used to send a mail with the given subject and message
    *
    *
    * @param        <String> Email id of the recipient
    * @param        <String> Email cc.
    * @param        <String> Email bcc.
	* @param		<String> Mail From
    * @param        <String> From name
    * @param        <String> Content type
    * @param        <String> Charset
	* @param		<String> Subject
    * @param        <String> Message
    * @return       <boolean> true when the mail was sent
     * @exception    <IxtaDorException>.
	*/

   public static boolean sendMail(String to,String cc,String bcc,String from,String fromName,String contentType,String charset,String subject,String message)throws SystemException,IxtaDorException,MailException
	{
			// Delegates with no Errors-To or Reply-To header.
			return sendMail(to,cc,bcc,from,fromName,contentType,charset,subject,message,null,null);
	}


   /**
    * Description : This function is used to send a mail with the given subject and message
    *
    *
    * @param        <String> Email id of the recipient
    * @param        <String> Email cc.
    * @param        <String> Email bcc.
    * @param        <String> Mail From
    * @param        <String> From name
    * @param        <String> Content type
    * @param        <String> Charset
    * @param        <String> Subject
    * @param        <String> Message
		* @param		<String> Error To
		  * @param		<String> Reply To
    * @return       <boolean> true when the mail was sent
    *
	*/
   public static boolean sendMail(String to,String cc,String bcc,String from,String fromName,String contentType,String charset,String subject,String message,String errorto,String replyto)throws SystemException,IxtaDorException,MailException
	{
		cat.info("Entering (main) sendMail");
		// Delegates with no attachment, so the message body is sent as a single part.
		return sendMail(to, cc,bcc,from,fromName,contentType,charset,subject,message,errorto,replyto,null,null);
	}





	/**
	 * Description : This function is used to send a mail, optionally with a text attachment.
	 * Each SMTP host is tried in turn until the mail is sent.
	 *
	 *
	 * @param        <String> Email id of the recipient
	 * @param        <String> Email cc.
	 * @param        <String> Email bcc.
	 * @param        <String> Mail From
	 * @param        <String> From name
	 * @param        <String> Content type
	 * @param        <String> Charset
	 * @param        <String> Subject
	 * @param        <String> Message
	 * @param		<String> Error To
	 * @param		<String> Reply To
	 * @param        <String> Attachment text
	 * @param        <String> File name of the attachment
	 * @return       <boolean> true when the mail was sent
	 *
	 */
	public static boolean sendMail(String to,String cc,String bcc,String from,String fromName,String contentType,String charset,String subject,String message,String errorto,String replyto,String attachment, String attachedFileNameWithExt) throws IxtaDorException
	{

		long start = System.currentTimeMillis();
		cat.info("Entering sendMail starting at "+ (System.currentTimeMillis() -start) / 1000 );

		// Every address field goes through Util.parseData, and values for which it yields null
		// count as absent from here on; cc and bcc then add no recipients.
		to=Util.parseData(to);
		cc=Util.parseData(cc);
		bcc=Util.parseData(bcc);
		from=Util.parseData(from);
		fromName=Util.parseData(fromName);

		// The sender is checked before the recipient; both SystemExceptions are raised outside the
		// try block, so they reach the caller unwrapped.
		if(from == null){
			cat.info("Leaving (sendMail) throwing SystemException for Empty From field");
			throw new SystemException(Mail.class, "From field cannot be empty.","error");
		}

		if(to == null){
			cat.info("Leaving (sendMail) throwing SystemException for Empty To field");
			throw new SystemException(Mail.class, "To field cannot be empty.","error");
		}
		try{
			// Raised inside the try block, so this SystemException reaches the caller through the
			// generic handler and IxtaDorException.getException.
			if(Util.parseData(SMTP_HOST) == null){
				cat.debug("Leaving (sendMail) trowing SysteException for SMTP SMTP_HOST not found,"+ SMTP_HOST);				throw new SystemException(Mail.class, "Could not locate SMTP_HOST","error");

			}
			// The loop makes at most one attempt per host. With hosts [h1, h2, h3] and index 1 on
			// entry, it tries h2, then h3, then h1; if all three fail, the index ends back at 1
			// and the MailException below is thrown.
			boolean isSent = false;
			// Trying each time untill we can find a
			// server that works
			for (int i = 0; i < smtpHosts.size() && ! isSent; i++)
			{

				// The message is rebuilt on every attempt so that it is bound to the session
				// current at that moment, which after a failure points at the next host.
				MimeMessage msg = new MimeMessage(session);
				// With attachment text the message becomes two parts, the attachment first and the
				// UTF-8 message text second; the template content type is not applied in this
				// branch.
				if(Util.parseData(attachment) != null) {
					MimeBodyPart attachmentBodyPart = new MimeBodyPart();

					if(Util.parseData(attachedFileNameWithExt) != null) {
						attachmentBodyPart.setFileName(attachedFileNameWithExt);
					} else {
						// Attachment text without a usable file name is offered as
						// "attachment.txt".
						attachmentBodyPart.setFileName("attachment.txt");
					}
					MimeBodyPart textBodyPart= new MimeBodyPart();
					textBodyPart.setText(message, "UTF-8"); // Set the normal message as Text
					attachmentBodyPart.setText(attachment);

					Multipart multiPart = new MimeMultipart();
					multiPart.addBodyPart(attachmentBodyPart);
			multiPart.addBodyPart(textBodyPart); // Here we are adding the text part to the message body
			msg.setContent(multiPart);
			}else {
				// A text named without a charset is sent, and labelled, as UTF-8.
				msg.setContent(message, contentType.toLowerCase().indexOf("charset") == -1 ? contentType + "; charset=UTF-8" : contentType);
			}

					// These header values are set as given, without Util.parseData, so only null
					// omits them.
					if(replyto!=null)
						msg.setHeader("Reply-To", replyto);
					if(errorto!=null)
						msg.setHeader("Errors-To", errorto);

					cat.info("Setting from "+ from);

					if (fromName!=null){
						// The display name is encoded in UTF-8 where it is not plain ASCII.
						msg.setFrom(new InternetAddress(from, fromName, "UTF-8"));
					}else{
						// The one-argument InternetAddress parses the sender and throws
						// AddressException on bad syntax; that happens outside the inner try
						// block, so it is not retried on another host.
						msg.setFrom(new InternetAddress(from));
					}

					cat.info("Setting to "+ to);

					InternetAddress[] toAddress = InternetAddress.parse(to);

					msg.setRecipients(Message.RecipientType.TO, toAddress);
					if(cc!=null)
					{
						cat.debug("Setting cc "+ cc);
						InternetAddress[] ccAddress = InternetAddress.parse(cc);
						msg.setRecipients(Message.RecipientType.CC, ccAddress);
					}
					if(bcc!=null)
					{
						cat.debug("Setting bcc "+ bcc);
						InternetAddress[] bccAddress = InternetAddress.parse(bcc);
						msg.setRecipients(Message.RecipientType.BCC, bccAddress);
					}


					//Add the subject

					msg.setSubject(subject);
					msg.setSentDate(new Date());
					// Brings the headers in line with the content set above before the message is
					// handed to Transport.
					msg.saveChanges();
					// try the next SMTP host on failure
					try
					{
						// Sends through the session the message was created with.
						// SendFailedException is itself a MessagingException, so it is caught
						// right below and leads to the next host rather than to the outer
						// SendFailedException handler.
						Transport.send(msg);
						isSent = true;
					}catch(MessagingException e) {
						cat.error("Transport Failed;-"+Util.getStackTrace(e));
						// Failover advances the shared host index and wraps to zero, so it
						// persists across calls. Later sends start at the host that was switched
						// to, not at the first listed host. One thread at a time moves it.
						synchronized (Mail.class) {
							currentSMTPHostIndex++;
							if (currentSMTPHostIndex >= smtpHosts.size())
								currentSMTPHostIndex = 0;
							session = getNewSession();
						}

					}
				}
				if (!isSent)
				{
					// Thrown inside the try block, so it reaches the caller through the generic
					// handler below and IxtaDorException.getException.
					throw new MailException(Mail.class,"Unable to send Mail : finished trying all SMTP hosts.","error");
				}
			}
		catch(SendFailedException e){
				cat.error("Leaving sendmail throwing MailException");
				throw new MailException(Mail.class,e,"error");
			}
			catch(Exception e){
			cat.error("Leaving sendmail throwing IxtaDorException");
			throw IxtaDorException.getException(Mail.class,e,"error");
		}




		// Reached only after a successful send: the method returns true or throws, and never
		// returns false.
		cat.info("Leaving main (sendMail)  Time Taken "+ ( System.currentTimeMillis() - start)  + " milisec ");
		return true;
    }
    /**
     * Description : List mails in an order from the table MAIL
     * @param <int> catid of the mail
     * @param <String> mailname int pattern
     * @param <String> description pattern
     * @param <int>    record per page
     * @param <int>    pageno
     * @param <String[]> ordering contains order in which the query should be sorted
     * @exception <IxtaDorException>
     * Return Hash :  key recsonpage : records in this page
     *                key recsindb   : records in this db
     *                key mail.mailname , <values> : lists which have key = mail.mailname and value =mailname
     *                key mail.fromaddress, <values> : lists which have key = mail.fromaddress and value =fromaddress
     *                and likewise the other selected columns of the mail table
   */
      public Hashtable listMail(int catid,String mailname,String description,int noOfRecords, int pageNo,String[] orderBy)throws IxtaDorException,SqlException{
      cat.info("inside listMail");

      // The count query and the page query share one WHERE clause, so the reported total matches
      // the filter used for the page.
      StringBuffer countQuery = new StringBuffer("select count(*) from mail ");
      StringBuffer query = new StringBuffer("select catid as \"mail.catid\",mailname as \"mail.mailname\",description as \"mail.description\",fromaddress as \"mail.fromaddress\",fromname as \"mail.fromname\",defaultsubscription as \"mail.defaultsubscripstion\",creationdt as \"mail.creationdt\",timestamp as \"mail.timestamp\",mailcount as \"mail.mailcount\"  from mail ");

      OldQueryBuilder qb= new OldQueryBuilder();
      // Only a positive category id filters; 0 or a negative value lists every category.
      if(catid>0)
          qb.setQuery(catid,"catid",OldQueryBuilder.EQUALS );
	    qb.setQuery(mailname,"mailname",OldQueryBuilder.LIKE);
      qb.setQuery(description,"description",OldQueryBuilder.LIKE );
      // `where` is added only when the builder holds a condition; whether an empty name or
      // description pattern adds one is decided by OldQueryBuilder.
      if(!qb.isEmptyQuery()){
        countQuery.append(" where ");
        query.append(" where ");
      }



      // The WHERE text is copied into the count query before ordering and paging are appended to
      // the same builder, so the count covers all matching rows.
      countQuery.append(qb.getQuery());


      // The caller's ordering is used, with "creationdt desc" as the default.
      qb.setQuery(orderBy,"creationdt desc",OldQueryBuilder.ORDERBY);

      // Pages start at 1 and lower numbers are clamped to it. The offset is
      // (pageNo-1)*noOfRecords: page 3 with 20 per page gives LIMIT 20 OFFSET 40.
      if(pageNo<=0)
        pageNo=1;
        int startRecord=(pageNo-1)*noOfRecords ;
      qb.setQuery(" LIMIT "+noOfRecords+" OFFSET "+startRecord, false,OldQueryBuilder.APPEND);
     query.append(qb.getQuery());

      Hashtable data = Util.getHashFromResultSet(dbObj.executeQuery(query));
      // `recsonpage` is the size of the result hash taken before either count key is added.
      data.put("recsonpage",String.valueOf(data.size()));
      try
      {
        ResultSet rs = dbObj.executeQuery(countQuery);
        // count(*) always returns a single row, so the first row holds the total.
        rs.next();
        data.put("recsindb",rs.getString(1));
      }catch(SQLException e){
		    throw new SqlException(getClass(),e,"error");
      }
      cat.info("leaving listMail");
      return data;
   }

   public Hashtable listLanguageMail(int catid,String mailname,String languagecode,int noOfRecords,int pageNo)
  				throws IxtaDorException,SqlException

   {
             // Lists the default-language rows of translatable mails (allowlanguage 't') in one
             // category; `languagecode` only decides whether the send-count threshold applies, and
             // it must not be null.
             cat.info("inside listLanguageMail ");

			  Hashtable outerhash = new Hashtable();
   		  StringBuffer sb = new StringBuffer();
			  StringBuffer wheresb = new StringBuffer();
   		  sb.append("select M.mailname as \"mail.mailname\",");
   		  sb.append("C.catid as \"mail_category.catid\",");
   		  sb.append("C.catname as \"mail_category.catname\",");
   		  sb.append("M.description as \"mail.description\",");
   		  sb.append("M.fromaddress as \"mail.fromaddress\",");
				sb.append("M.fromname as \"mail.fromname\",");
				
   		  sb.append("M.defaultsubscription as \"mail.defaultsubscription\",");
   		  sb.append("L.languagecode as \"language_mail.languagecode\",");
   		  sb.append("L.subject as \"language_mail.subject\",");
   		  sb.append("L.contenttype as \"language_mail.contenttype\",");
   		  sb.append("L.charset as \"language_mail.charset\"");
			  sb.append(" from mail_category as C,mail as M ,language_mail as L where C.catid= "+catid);
      if(Util.parseData(mailname)!=null)
					wheresb.append(" and  M.mailname like '%"+OldQueryBuilder.escape(mailname)+"%'");
			  // Rows are always restricted to the default language, whichever language is passed
			  // in.
			  wheresb.append(" and L.languagecode='"+OldQueryBuilder.escape(Language.getDefaultLanguage())+"'");
			  wheresb.append(" and M.allowlanguage = 't' ");
			  wheresb.append(" and M.mailname=L.mailname ");
			  wheresb.append(" and C.catid=M.catid ");
			  // For any non-default language with LANG_MAIL_COUNT set, only mails sent more often
			  // than that value are listed; for example LANG_MAIL_COUNT=100 adds "M.mailcount >
			  // 100".
			  if(!languagecode.equals(Language.getDefaultLanguage()) && ApplicationProperties.getProperty("LANG_MAIL_COUNT")!=null){
					cat.debug("LANG_MAIL_COUNT = "+ApplicationProperties.getProperty("LANG_MAIL_COUNT"));
					wheresb.append(" and M.mailcount > " + ApplicationProperties.getProperty("LANG_MAIL_COUNT"));
			  }
   		  sb.append(wheresb.toString());
   		  // Unlike `listMail`, the page number is not clamped here; the offset is
   		  // noOfRecords*(pageNo-1), so page 2 of 10 gives OFFSET 10.
   		  sb.append(" order by M.description,M.mailname limit "+noOfRecords+ " OFFSET "+(noOfRecords*(pageNo-1)));

		int count = -9999;
		try
		{

			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
			// The same WHERE fragment is appended to the count query, so `recsindb` counts exactly
			// the rows that paging selects from.
			String query = "select count(*) from mail_category as C,mail as M,language_mail as L where C.catid="+catid;
			ResultSet rs = dbObj.executeQuery(query +  wheresb.toString());
			rs.next();
			count = rs.getInt(1);
			outerhash.put("recsonpage",String.valueOf(outerhash.size()));
			outerhash.put("recsindb",String.valueOf(count));
                }catch(SQLException e){
			throw new SqlException(Mail.class,e,"error");
                }

                cat.info("leaving listLanguageMail ");
                return outerhash;
   }

   public Hashtable listUntranslatedMail(String mailname,String languagecode,int noOfRecords,int pageNo)
  				throws IxtaDorException,SqlException

   {
             // Lists default-language mails that still have no language_mail row in
             // `languagecode`, with the same optional name filter and send-count threshold as
             // `listLanguageMail`.
             cat.info("inside listLanguageMail ");

			  Hashtable outerhash = new Hashtable();
   		  StringBuffer sb = new StringBuffer();
			  StringBuffer wheresb = new StringBuffer();
   		  sb.append("select M.mailname as \"mail.mailname\",");
   		  sb.append("C.catid as \"mail_category.catid\",");
   		  sb.append("C.catname as \"mail_category.catname\",");
   		  sb.append("M.description as \"mail.description\",");
   		  sb.append("M.fromaddress as \"mail.fromaddress\",");
				sb.append("M.fromname as \"mail.fromname\",");
				
   		  sb.append("M.defaultsubscription as \"mail.defaultsubscription\",");
   		  sb.append("L.languagecode as \"language_mail.languagecode\",");
   		  sb.append("L.subject as \"language_mail.subject\",");
   		  sb.append("L.contenttype as \"language_mail.contenttype\",");
   		  sb.append("L.charset as \"language_mail.charset\"");
			  sb.append(" from mail_category as C,mail as M ,language_mail as L where M.mailname is not null ");
				   // The subquery collects every mail name that already has a row in the target
				   // language, and those names are excluded.
				   wheresb.append(" and L.mailname not in (select A.mailname from language_mail as A where languagecode='"+OldQueryBuilder.escape(languagecode)+"')");
      if(Util.parseData(mailname)!=null)
					wheresb.append(" and  M.mailname like '%"+OldQueryBuilder.escape(mailname)+"%'");
			  wheresb.append(" and L.languagecode='"+OldQueryBuilder.escape(Language.getDefaultLanguage())+"'");
			  wheresb.append(" and M.mailname=L.mailname ");
			  wheresb.append(" and C.catid=M.catid ");
			  if(!languagecode.equals(Language.getDefaultLanguage()) && ApplicationProperties.getProperty("LANG_MAIL_COUNT")!=null){
					cat.debug("LANG_MAIL_COUNT = "+ApplicationProperties.getProperty("LANG_MAIL_COUNT"));
					wheresb.append(" and M.mailcount > " + ApplicationProperties.getProperty("LANG_MAIL_COUNT"));
			  }
   		  sb.append(wheresb.toString());
   		  // Sorted by mail name, then language code, with the same page arithmetic as the other
   		  // list methods.
   		  sb.append(" order by M.mailname,L.languagecode limit "+noOfRecords+ " OFFSET "+(noOfRecords*(pageNo-1)));

		int count = -9999;
		try
		{

			outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
			String query = "select count(*) from mail_category as C,mail as M,language_mail as L where M.mailname is not null ";
			ResultSet rs = dbObj.executeQuery(query +  wheresb.toString());
			rs.next();
			count = rs.getInt(1);
			outerhash.put("recsonpage",String.valueOf(outerhash.size()));
			outerhash.put("recsindb",String.valueOf(count));
                }catch(SQLException e){
			throw new SqlException(Mail.class,e,"error");
                }

                cat.info("leaving listLanguageMail ");
                return outerhash;
   }


   public Hashtable listModifiedMail(String mailname,String languagecode,boolean modified,int noOfRecords,int pageNo)
  				throws IxtaDorException,SqlException

   {
      // Lists translations whose modified flag equals `modified`; here the language filter is
      // optional and no send-count threshold is applied.
      cat.info("Entering listModifiedMail");
	  Hashtable outerhash = new Hashtable();
	  StringBuffer sb = new StringBuffer();
	  StringBuffer wheresb = new StringBuffer();

	  sb.append("select M.mailname as \"mail.mailname\",");
	  sb.append("C.catid as \"mail_category.catid\",");
	  sb.append("C.catname as \"mail_category.catname\",");
	  sb.append("M.description as \"mail.description\",");
	  sb.append("M.fromaddress as \"mail.fromaddress\",");
	  sb.append("M.fromname as \"mail.fromname\",");
	  sb.append("M.defaultsubscription as \"mail.defaultsubscription\",");
	  sb.append("L.languagecode as \"language_mail.languagecode\",");
	  sb.append("L.subject as \"language_mail.subject\",");
	  sb.append("L.contenttype as \"language_mail.contenttype\",");
	  sb.append("L.charset as \"language_mail.charset\"");
	  sb.append(" from mail_category as C,mail as M ,language_mail as L where M.mailname is not null ");
				
      if(Util.parseData(mailname)!=null)
		wheresb.append(" and  M.mailname like '%"+OldQueryBuilder.escape(mailname)+"%'");
	  if(Util.parseData(languagecode)!=null)
		wheresb.append(" and L.languagecode='"+OldQueryBuilder.escape(languagecode)+"'");
	  // A Java boolean concatenates as true or false, giving for example "and L.modified=false".
	  wheresb.append(" and L.modified="+modified);

	  wheresb.append(" and M.mailname=L.mailname ");
	  wheresb.append(" and C.catid=M.catid ");

	  sb.append(wheresb.toString());
	  sb.append(" order by M.mailname,L.languagecode limit "+noOfRecords+ " OFFSET "+(noOfRecords*(pageNo-1)));

	  int count = -9999;
	  try{
		outerhash = Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
		String query = "select count(*) from mail_category as C,mail as M,language_mail as L where M.mailname is not null ";
		// The count reuses the same WHERE fragment so that the total matches the paged rows.
		ResultSet rs = dbObj.executeQuery(query +  wheresb.toString());
		rs.next();
		count = rs.getInt(1);
		outerhash.put("recsonpage",String.valueOf(outerhash.size()));
		outerhash.put("recsindb",String.valueOf(count));
	  }catch(SQLException e){
		throw new SqlException(Mail.class,e,"error");
	  }

	  cat.info("leaving listLanguageMail ");
	  return outerhash;
   }


   public Hashtable getMailDetails(String mailname)
   			throws IxtaDorException,SqlException
   {
   		Hashtable hash = null;
   		cat.info("inside getMailDetails");


      // Reads the table directly rather than the cache, so it reflects changes such as those made
      // by `modMail` that are not in `mails`.
      String query = "select * from mail where mailname='"+OldQueryBuilder.escape(mailname)+"'";
      hash = Util.getDetailedHashFromResultSet(dbObj.executeQuery(query));

		cat.info("leaving getMailDetails");
   		return hash;
   }

   /**
    * Description : Returns Details of a Language Specific mail
    * @param <String> mailname
    * @param <String> languagecode
    * @exception <IxtaDorException>
    * Returns Hash : key <mail details>
   */
   public Hashtable getLanguageMailDetails(String mailname,String languagecode)
   			throws IxtaDorException,SqlException
   {
	   cat.info("inside getLanguageMailDetails with mailname "+mailname +" and language "+languagecode);

	   if(Util.parseData(languagecode)==null)
				 throw new IxtaDorException(Mail.class," Languagecode is null ","error");
	   if(Util.parseData(mailname)==null)
				 throw new IxtaDorException(Mail.class," Mailname is null ","error");

	   // Looks only in the cache and does not fall back to the default language, unlike
	   // `getMailMessage`, and it does not raise the send count.
	   Hashtable hash = (Hashtable)mails.get(languagecode);
	   if(hash==null)
		throw new MailNotFoundException(Mail.class, "Mail not found - languagecode "+ languagecode,"error");

	   MailMessage msg =  (MailMessage)hash.get(mailname);
	   if(msg==null)
			throw new MailNotFoundException(Mail.class,"Mail not found - mailname "+mailname,"error");

	   // String.valueOf and ""+ both turn a null field into the text "null", so absent columns
	   // appear as "null" rather than as missing keys.
	   Hashtable mailhash = new Hashtable();
	   mailhash.put("defaultSubscription",String.valueOf(msg.defaultSubscription));
	   mailhash.put("fromaddress",String.valueOf(msg.from));
	   mailhash.put("description",String.valueOf(msg.description));
	   mailhash.put("mailname",String.valueOf(mailname));
	   mailhash.put("message",""+msg.body);
	   mailhash.put("subject",""+msg.subject);
	   mailhash.put("charset",""+msg.charset);
	   mailhash.put("languagecode",""+languagecode);
	   mailhash.put("contenttype",""+msg.contentType);

   	cat.info("leaving getLanguageMailDetails "+mailhash.toString());
      return mailhash;
   }

   public static int getWordCount(String message)
   {
		 // Only single spaces separate words, and runs of spaces count once. "Hi  there" gives 2,
		 // but "Hi\nthere" also gives 1 token for the newline part, so "Hi <#name#>\nBye" counts
		 // 2; a null message throws NullPointerException.
		 StringTokenizer token = new StringTokenizer(message.trim()," ");
		 return token.countTokens();
   }

   public void addMail(int catid,String mailname,String description,String defaultsubscription,String allowlanguage,String fromaddress,String fromname)
                 throws IxtaDorException
    {
         cat.info("inside addMail");
	   // The row is committed before the cache is touched, so the cache changes only after the
	   // insert has succeeded.
	   QueryBuilder qb = new QueryBuilder();
	  qb.setTable("mail");
         qb.setInsert(catid,"catid",true,false);
	 qb.setInsert(mailname,"mailname",true,false);
         qb.setInsert(description,"description",true,false);
         qb.setInsert(defaultsubscription,"defaultsubscription",true,false);
         qb.setInsert(allowlanguage,"allowlanguage",true,false);
         qb.setInsert(fromaddress,"fromaddress",true,false);
		qb.setInsert(fromname,"fromname",true,false);
		String query = qb.getQuery();
         try{
         dbObj.executeUpdate(query);
         dbObj.commit();

         // Every language already in the cache gets an entry holding the shared fields; new
         // entries have no body, which `getMailMessage` treats as untranslated and answers from
         // the default language.
         Enumeration enumeration = mails.keys();
         while(enumeration.hasMoreElements())
         {
			String languagecode = (String)enumeration.nextElement();
			Hashtable hash = (Hashtable)mails.get(languagecode);
			MailMessage msg =  null;
			if(hash.get(mailname)!=null)
				msg = (MailMessage)hash.get(mailname);
			if(msg==null)
				msg = new MailMessage();
			msg.description = description;
			msg.from = fromaddress;
			msg.fromname = fromname;
			// Boolean.valueOf(String) is true only for "true" in any letter case, so a value such
			// as "t" caches as false.
			msg.defaultSubscription = Boolean.valueOf(defaultsubscription);
			msg.allowlanguage = Boolean.valueOf(allowlanguage);
			hash.put(mailname,msg);
			mails.put(languagecode,hash);
         }
         }catch(SqlException e){
		// A duplicate is recognised only by "duplicate key" in the driver's message and is
		// reported by mail name; any other SqlException is rethrown unchanged.
		if(e.getMessage().indexOf("duplicate key")!=-1)
                            throw new SqlException(Mail.class,"Mail "+mailname+" is already present",
                                         "error");
                            throw e;
                     }
   	 cat.info("leaving addMail");
   }

   public void addLanguageMail(String userid,String mailname,String charset,String contenttype,String languagecode,String message,String subject)
                 throws IxtaDorException
   {
     cat.info("inside addLanguageMail ");
     // The insert is prepared here but runs only after the validation below has passed.
     QueryBuilder qb = new QueryBuilder();
	   qb.setTable("language_mail");
     qb.setInsert(mailname,"mailname",true,false);
     qb.setInsert(languagecode,"languagecode",true,false);
     qb.setInsert(subject,"subject",true,false);
     qb.setInsert(message,"message",true,false);
     qb.setInsert(contenttype,"contenttype",true,false);
     qb.setInsert(charset,"charset",true,false);
     String query = qb.getQuery();
     MailMessage defaultMsg = null;


	 // For the default language, HTML bodies must contain the <#=charset#> tag, matched in any
	 // letter case, and mail.wordcount is recomputed from body plus subject; "Hello <#name#>" with
	 // subject "Welcome" gives 3.
	 if (Language.getDefaultLanguage().equals(languagecode)) {
				if("text/html".equals(contenttype) && message.toLowerCase().indexOf("<#=charset#>")==-1)
					   throw new IxtaDorException(getClass() , "<#=charset#> not present in mail body","error");	

	   			QueryBuilder wordcountQuery = new QueryBuilder();
				wordcountQuery.setTable("mail");
				wordcountQuery.setUpdate(getWordCount(message+" "+subject),"wordcount",true,true);
		 		wordcountQuery.setWhere(mailname,"mailname",false,true,QueryBuilder.EQUALS);
		 		dbObj.executeUpdate(wordcountQuery.getQuery());

	 		} else {
			  // A translation must keep the MFL tags of the default language mail
			  StringBuffer error = new StringBuffer("Following tags not present <br><br>");

	   		// A translation is checked against the default-language template, which also seeds the
	   		// cache entry further down; this lookup raises that mail's send count and throws
	   		// LanguageException when the default template is missing.
	   		MailMessage msg = defaultMsg = getMailMessage(mailname, Language.getDefaultLanguage());
			
	   					String message2 = Mfl.getBoiledData(msg.body);
            // compareTags reports missing tags through "mfltagspresent" set to "false" plus an
            // "error" Vector of tag names; one missing tag "name" yields "Following tags not
            // present <br><br> <#name#><br>in mail body."
            Hashtable result = Mfl.compareTags(message2, Mfl.getBoiledData(message));
           
            // Both results are computed first, but the body is tested first, so when both lack
            // tags only the body's are reported.
            Hashtable resultSubject = Mfl.compareTags(Mfl.getBoiledData(msg.subject), Mfl.getBoiledData(subject));
            if ((result.get("mfltagspresent") != null) && ("false".equals(result.get("mfltagspresent"))))
            {
           if(result.get("error")!=null)
           {		
		Vector vector = (Vector)result.get("error");
		for(int i=0;i<vector.size();i++)
		{
			String o = (String)vector.elementAt(i);
			error.append(" <#").append(o).append("#><br>");	
		}
	   }
	   		error.append("in mail body.");
		   throw new IxtaDorException(getClass() , error.toString(),"error");
            }
            // SubjectTag
            if ((resultSubject.get("mfltagspresent") != null)
                    && ("false".equals(resultSubject.get("mfltagspresent"))))
            {
           if(resultSubject.get("error")!=null)
           {		
		Vector vector = (Vector)resultSubject.get("error");
		for(int i=0;i<vector.size();i++)
		{
			String o = (String)vector.elementAt(i);
			error.append(" <#").append(o).append("#><br>");	
		}
	   }
		error.append("in subject.");
		throw new IxtaDorException(getClass() , error.toString(),"error");
            }

            }
	   // The template row and its history row are written in one transaction that is committed
	   // only after the cache update, together with the word-count update made above.
	   try{
	   	dbObj.executeUpdate(query);

		QueryBuilder history = new QueryBuilder();
		history.setTable("translator_mail_history");
		history.setInsert(userid,"userid",true,true);
		history.setInsert(mailname,"mailname",true,true);
		history.setInsert("now()","timestamp",false,true);
		history.setInsert("Add","type",true,true);
		history.setInsert(languagecode,"languagecode",true,true);
		dbObj.executeUpdate(history.getQuery());

		// The language table and the entry are created in the cache when missing. A new entry of
		// a translation takes the mail's shared fields from its default-language template; then
		// the language-specific fields are set.
		Hashtable hash = (Hashtable)mails.get(languagecode);
		MailMessage msg =  null;
		if(hash!=null)
			 msg = (MailMessage)hash.get(mailname);
		if(hash==null)
			hash = new Hashtable();
		if(msg==null)
		{
			msg = new MailMessage();
			if(defaultMsg!=null)
			{
				msg.description = defaultMsg.description;
				msg.from = defaultMsg.from;
				msg.fromname = defaultMsg.fromname;
				msg.defaultSubscription = defaultMsg.defaultSubscription;
				msg.allowlanguage = defaultMsg.allowlanguage;
			}
		}
		msg.contentType = contenttype;
		msg.body = message;
		msg.subject = subject;
		msg.charset = charset;
                cat.debug("contenttype " + contenttype);
		hash.put(mailname,msg);
		mails.put(languagecode,hash);
		dbObj.commit();
   	    }catch(SqlException e)
   	    {
		// As in `addMail`, a duplicate is recognised by the driver message and reported by mail
		// name and language.
		if(e.getMessage().indexOf("duplicate key")!=-1)
		   throw new SqlException(Mail.class,"Mail "+mailname+" of language "+languagecode+" is already present",
						 "error");
		throw e;
   	   }
            cat.info("leaving addLanguageMail ");
    }

   public void modMail(int catid,String mailname,String description,String defaultsubscription,String allowlanguage,String fromaddress,String fromname)
                 throws IxtaDorException,SqlException
   {
        // Updates only the shared columns of the mail row; the cached templates keep their old
        // sender and description until the next `refershMail`.
        cat.info("inside modMail ");
        try{

		   // The row is locked until commit and must exist, otherwise IxtaDorException is
		   // thrown.
		   String selectquery = "select * from mail where mailname='"+OldQueryBuilder.escape(mailname)+"' for update";
		   ResultSet rs = dbObj.executeQuery(selectquery);
		   if(!rs.next())
		throw new IxtaDorException(Mail.class,"Mail not present "+mailname,"error");


           QueryBuilder qb = new QueryBuilder();
		   qb.setTable("mail");
           qb.setUpdate(catid,"catid",true,false);
           qb.setUpdate(description,"description",true,false);
           qb.setUpdate(defaultsubscription,"defaultsubscription",true,false);
           qb.setUpdate(allowlanguage,"allowlanguage",true,false);
           qb.setUpdate(fromaddress,"fromaddress",true,false);
			qb.setUpdate(fromname,"fromname",true,false);
		   // The mail name is only the key in the WHERE clause and is never changed.
		   qb.setWhere(mailname,"mailname",true,true,QueryBuilder.EQUALS);
		   String query = qb.getQuery();

		   dbObj.executeUpdate(query);

		   dbObj.commit();
	} catch(SQLException e)
	{
		throw new SqlException(Mail.class,e,"error");
      }
   	cat.info("leaving modLanguageMail  ");
   }

   public void modLanguageMail(String userid,String mailname,String charset,String contenttype,String languagecode,String message,String subject,boolean deleteothersmails)
   			throws IxtaDorException
   {

	   // Applies the same checks as `addLanguageMail`: the charset tag for default-language HTML
	   // bodies and word-count recomputation, or tag comparison against the default template for
	   // translations.
	   cat.info("inside modLanguageMail ");
       try{
		   if (Language.getDefaultLanguage().equals(languagecode)) {
					if("text/html".equals(contenttype) && message.toLowerCase().indexOf("<#=charset#>")==-1)
						 throw new IxtaDorException(getClass() , "<#=charset#> not present in mail body","error");	

					QueryBuilder wordcountQuery = new QueryBuilder();
					wordcountQuery.setTable("mail");
					wordcountQuery.setUpdate(getWordCount(message+" "+subject),"wordcount",true,true);
					wordcountQuery.setWhere(mailname,"mailname",false,true,QueryBuilder.EQUALS);
					dbObj.executeUpdate(wordcountQuery.getQuery());

				} else {
				

				 StringBuffer error = new StringBuffer("Following tags not present <br><br>");

				// This lookup raises the default template's send count as a side effect.
				MailMessage msg = getMailMessage(mailname, Language.getDefaultLanguage());
		
				String message2 = Mfl.getBoiledData(msg.body);
            Hashtable result = Mfl.compareTags(message2, Mfl.getBoiledData(message));
            
           String subjectOld = msg.subject ;
								
            Hashtable resultSubject = Mfl.compareTags(Mfl.getBoiledData(subjectOld), Mfl.getBoiledData(subject));

cat.debug("Result====> "+ result);
cat.debug("resultSubject====> "+ resultSubject);

            if ((result.get("mfltagspresent") != null) && ("false".equals(result.get("mfltagspresent"))))
            {
               if(result.get("error")!=null)
           {		
		Vector vector = (Vector)result.get("error");
		for(int i=0;i<vector.size();i++)
		{
			String o = (String)vector.elementAt(i);
			error.append(" <#").append(o).append("#><br>");	
		}
	   }
		error.append("in mail body.");
		throw new IxtaDorException(getClass() , error.toString(),"error");
            }
            // SubjectTag
            if ((resultSubject.get("mfltagspresent") != null)
                    && ("false".equals(resultSubject.get("mfltagspresent"))))
            {
           if(resultSubject.get("error")!=null)
           {		
		Vector vector = (Vector)resultSubject.get("error");
		for(int i=0;i<vector.size();i++)
		{
			String o = (String)vector.elementAt(i);
			error.append(" <#").append(o).append("#><br>");	
		}
	   }
		error.append("in subject.");
		throw new IxtaDorException(getClass() , error.toString(),"error");
            		
            	}

            	}


		  // Locks the existing translation row until commit; a missing row raises
		  // MailNotFoundException before anything is written.
		  String selectquery = "select * from language_mail where mailname='"+OldQueryBuilder.escape(mailname)+"' and languagecode='"+OldQueryBuilder.escape(languagecode)+"' for update ";
		  ResultSet rs = dbObj.executeQuery(selectquery);
		  if(!rs.next())
		   throw new MailNotFoundException(Mail.class,"Mail not present mailname:"+mailname,"error");

		  QueryBuilder qb = new QueryBuilder();
		  qb.setTable(" language_mail ");
		  qb.setUpdate(subject,"subject",true,false);
		  qb.setUpdate(message,"message",true,false);
		  qb.setUpdate(contenttype,"contenttype",true,false);
		  qb.setUpdate(charset,"charset",true,false);
		  // Saving a translation clears its own modified flag; a default-language save below sets
		  // the flag on the other languages.
		  qb.setUpdate(false,"modified");
		  qb.setWhere(mailname,"mailname",true,true,QueryBuilder.EQUALS);
		  qb.setWhere(languagecode,"languagecode",true,true,QueryBuilder.EQUALS);
		  String query = qb.getQuery();

		  dbObj.executeUpdate(query);

	QueryBuilder history = new QueryBuilder();
        history.setTable("translator_mail_history");
        history.setInsert(userid,"userid",true,true);
	history.setInsert(mailname,"mailname",true,true);
	history.setInsert("now()","timestamp",false,true);
	history.setInsert("Update","type",true,true);
	history.setInsert(languagecode,"languagecode",true,true);
        dbObj.executeUpdate(history.getQuery());


	       //Modifying the default language message. So all other messages are deleted or marked modified
	       if(deleteothersmails && languagecode.equals(defaultLanguage))
	       {
		       //Deleting the messages of the other languages
		       dbObj.executeUpdate("delete from language_mail where mailname='"+OldQueryBuilder.escape(mailname)+"' and languagecode!='"+defaultLanguage+"'");
	       }else if(languagecode.equals(defaultLanguage)){

		       // Flagging the other translations makes them appear in `listModifiedMail` with
		       // modified=true until each one is saved again.
		       dbObj.executeUpdate("update language_mail set modified=true where mailname='"+OldQueryBuilder.escape(mailname)+"' and languagecode!='"+OldQueryBuilder.escape(languagecode)+"'");
	       }

	       // Only this language's cache entry is updated; deleted or flagged translations of other
	       // languages stay cached until `refershMail`. The language must already have a cache
	       // table, otherwise this get throws NullPointerException before the commit.
	       Hashtable hash = (Hashtable)mails.get(languagecode);
	       MailMessage msg =  (MailMessage)hash.get(mailname);
	       msg.contentType = contenttype;
	       msg.body = message;
	       msg.subject = subject;
	       msg.charset = charset;
               cat.debug("contenttype " + contenttype);
	       hash.put(mailname,msg);
		   mails.put(languagecode,hash);

		   dbObj.commit();
		   dbObj.commit();
   	 }catch(SQLException e)
   	 {
	    	 throw new SqlException(Mail.class,e,"error");
   	 }
   	cat.info("leaving modLanguageMail  ");
   }


	public Hashtable getMailInfo(Hashtable hash)
				throws IxtaDorException,SqlException
	{
	// Each value in `hash` must be a Hashtable keyed by mail name. The default-language
	// description is written into those caller-owned inner tables, which are returned under a new
	// outer table.
	cat.info("inside getMailInfo ");
	Hashtable outerhash = new Hashtable();
	Enumeration enu = hash.keys();
	while(enu.hasMoreElements())
	{
	  String mailName = (String)enu.nextElement();
	  Hashtable innerhash =  (Hashtable)hash.get(mailName);
	  // Each name raises its send count and throws LanguageException when it is unknown; a null
	  // description makes Hashtable.put throw NullPointerException.
	  MailMessage mm = getMailMessage(mailName,defaultLanguage);
	  innerhash.put("description",mm.description);
	  outerhash.put(mailName,innerhash);
	  }
   	  cat.info("leaving getMailInfo ");
   	  return outerhash;
	}


   protected static MailMessage getMailMessage(String mailName,String languageCode) throws LanguageException
   {
            cat.debug("Language code " + languageCode);
            cat.debug("mailName" + mailName);
            cat.debug("mails" + mails);
            // A null language code makes Hashtable.get throw NullPointerException; codes are
            // matched exactly against the lowercased keys.
            Hashtable data = (Hashtable) mails.get(languageCode);
            MailMessage msg = null;
            if(data != null)
                msg = (MailMessage) data.get(mailName);
            
            //Defaulting to the default language, also for the empty entry addMail leaves in a language with no translation yet.
            if(data == null || msg==null || msg.body==null){
				cat.debug("Defaule Language code " + defaultLanguage);

						    // For ("welcome", "fr") with no fr entry, or an fr entry without a
						    // body, the default-language entry is used instead.
						    data = (Hashtable) mails.get(defaultLanguage);
						    if(data == null)
						    {
							      cat.info("Leaving sendMail throwing LanguageException");
							      throw new LanguageException(Mail.class, languageCode, mailName,"error");

						    }
				    msg = (MailMessage) data.get(mailName);

            }
            // Also reached when the default table exists but lacks the name, so a
            // LanguageException always means that no usable template was found.
            if (msg == null)
            {
		        cat.info("Leaving sendMail throwing LanguageException");
			throw new LanguageException(Mail.class , languageCode, mailName,"error");
            }
			//incrementing mail count on each message getting from this function
			if(mailcount.get(mailName)!=null){
				// Counts are kept per mail name across all languages; a count of 4 becomes 5, and
				// a first lookup starts at 1.
				mailcount.put(mailName,new Integer(((Integer)mailcount.get(mailName)).intValue() + 1));
			}else{
				mailcount.put(mailName,new Integer(1));
			}

		return msg;

   }




   public  void addCategory(String catname,String catdesc)
                 throws IxtaDorException
   {
         cat.info("inside addCategory");
		 // The column values come from OldQueryBuilder INSERT fragments placed inside the VALUES
		 // parentheses; catid is not supplied here.
		 String query = "insert into mail_category (catname,catdesc) values (";
         OldQueryBuilder qb = new OldQueryBuilder();
         qb.setQuery(catname,"catname",true,OldQueryBuilder.INSERT);
	 qb.setQuery(catdesc,"catdesc",true,OldQueryBuilder.INSERT);
         query = query +qb.getQuery()+ ")";

         try{
    	        dbObj.executeUpdate(query);
		dbObj.commit();
	 }
         catch(SqlException e){
		// A duplicate category is recognised only by the "duplicate key" text; other SqlExceptions
		// are rethrown unchanged.
		if(e.getMessage().indexOf("duplicate key")!=-1)
            		throw new SqlException(getClass(),"Category  "+catname+" is already present",
                                        "error");
	    		throw e;
          }
   	cat.info("leaving addCategory");
   }

	public Hashtable listAllCategory()
				  throws IxtaDorException,SqlException
	{
		cat.info("inside listAllCategory");
        String query = "select catid as \"mail_category.catid\",catname as \"mail_category.catname\"  from mail_category order by catname";
		cat.info("Leaving listAllCategory");
		// Returns a name-value hash built from catid and catname, ordered by name in the query.
		return Util.getNameValueHashFromResultSet(dbObj.executeQuery(query));
	}



   public Hashtable listCategory(int noOfRecords,int pageNo)
				  throws IxtaDorException,SqlException
   {
       cat.info("inside listCategory");

        Hashtable outerhash = new Hashtable();
        // Page arithmetic matches the other list methods: page 1 starts at OFFSET 0, and pageNo is
        // not clamped.
        String query = "select catname as \"mail_category.catname\",catid as \"mail_category.catid\",catdesc as \"mail_category.catdesc\"  from mail_category order by catname limit "+noOfRecords+ " OFFSET "+(noOfRecords*(pageNo-1));

        int count = -9999;

        try{

             outerhash = Util.getHashFromResultSet(dbObj.executeQuery(query));
             count = outerhash.size();
             query = "select count(*) from mail_category";
             ResultSet rs = dbObj.executeQuery(query);
             rs.next();
             // The size stored just above is replaced by the table-wide total from count(*).
             count = rs.getInt(1);
             outerhash.put("recsonpage",String.valueOf(outerhash.size()));
             outerhash.put("recsindb",String.valueOf(count));

	}catch(SQLException e){
	 throw new SqlException(getClass(),e,"error");
        }

     cat.info("leaving listCategory ");
     return outerhash;
   }


	public Hashtable translationStatus(String langCode)
				  throws IxtaDorException
	{
		cat.info("inside translationStatus");
		Hashtable returnHash = new Hashtable();
		try
		{
			int total = 0;
			int translated = 0;
			// The total is always the number of 'en' rows, not the number of rows in the
			// configured default language.
			ResultSet rs = dbObj.executeQuery("select count(*) as count from language_mail where languagecode = 'en'");
			if (rs.next())
			{
			  total = rs.getInt("count");
        returnHash.put("total",""+total);
			}
			// A null code concatenates as the text 'null', so the query looks for that literal
			// code and normally counts 0.
			rs = dbObj.executeQuery("select count(*) as count from language_mail where languagecode = '"+(langCode == null ? null : OldQueryBuilder.escape(langCode))+"'");
			if (rs.next())
			{
        translated = rs.getInt("count");
        returnHash.put("translated",""+translated);
			}
			// Integer division truncates: 7 translated of 9 gives 77. With no 'en' rows it is 0.
			int percentage = total == 0 ? 0 : translated * 100 / total;
			returnHash.put("percentage",""+percentage);
		}catch(SQLException e){
		 // Non-SQL errors are not caught here and propagate unchanged.
		 throw new SqlException(getClass(),e,"debug");
		}
     cat.info("leaving translationStatus with "+returnHash);
     return returnHash;
	}



	public Hashtable translatorStatus(String langCode)
				  throws IxtaDorException
	{
		cat.info("inside translatorStatus");
		Hashtable returnHash = new Hashtable();

		try
		{
		String countQuery=""	;
		
		// When LANG_MAIL_COUNT is set, every subquery counts only mails sent more often than that
		// value.
		if (ApplicationProperties.getProperty("LANG_MAIL_COUNT")!=null)
			{
				cat.debug("LANG_MAIL_COUNT = "+ApplicationProperties.getProperty("LANG_MAIL_COUNT"));
					countQuery = " mail.mailcount > "+ApplicationProperties.getProperty("LANG_MAIL_COUNT")+" and ";
			}

		  String code = langCode == null ? null : OldQueryBuilder.escape(langCode);
		  // Three selects are unioned. The first gives per-user adds and words, with updates
		  // joined. The second starts from updates but reorders its columns into the same Added,
		  // AWords, Modified, UWords positions, so users with only updates show null adds. The
		  // third adds a fixed row for each active user of the language. UNION drops identical
		  // rows, so a user with both adds and updates appears once from the first two selects.
		  String query = "select A.userid,\"Added\",\"AWords\",\"Modified\",\"UWords\" from \n" +
				"(select userid,count(1) as \"Added\",sum(wordcount) as \"AWords\" from translator_mail_history,mail where "+countQuery+" type = 'Add' and languagecode = '" + code +  "' and mail.mailname = translator_mail_history.mailname\n" +
				"\tgroup by userid) A left outer join\n" +
				"(select userid,count(1) as \"Modified\",sum(wordcount) as \"UWords\" from translator_mail_history,mail where "+countQuery+" type = 'Update' and languagecode = '" + code +  "'\n" +
				"\t and mail.mailname = translator_mail_history.mailname\n" +
				"\tgroup by userid) B on A.userid = B.userid\n" +
				"union\n" +
				"select A.userid,\"Modified\",\"UWords\",\"Added\",\"AWords\" from \n" +
				"(select userid,count(1) as \"Added\",sum(wordcount) as \"AWords\" from translator_mail_history,mail where "+countQuery+"  type = 'Update' and languagecode = '" + code + "' and mail.mailname = translator_mail_history.mailname\n" +
				"\tgroup by userid) A left outer join\n" +
				"(select userid,count(1) as \"Modified\",sum(wordcount) as \"UWords\" from translator_mail_history,mail where "+countQuery+" type = 'Add' and languagecode = '" + code + "'\n" +
				"\t and mail.mailname = translator_mail_history.mailname\n" +
						"\tgroup by userid) B on A.userid = B.userid"+
				" union "+
				"select userid,999999999,0,0,0 from translator_language where userid in "+
				"(select userid from language_users where languagecode = '" + code + "' and status='Active') ";

			returnHash = Util.getHashFromResultSet(dbObj.executeQuery(query));
		}catch(Exception e){
		 // Every exception, SQL or not, comes back as SqlException.
		 throw new SqlException(getClass(),e,"debug");
		}
     cat.info("leaving translatorStatus with "+returnHash);
     return returnHash;
	}


	public static void setWordCountForOldMail()  throws Exception
	{
		  // Opens a connection of its own from the LANGUAGE_DB_* properties, like the refresh
		  // methods.
		  Database dbObj=AbstractDatabaseFactory.getDefaultFactory().createDatabase(
							   ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
							   ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
							   false,
							   "com.ixtador.util.Mail",
							   "setWordCountForOldMail"
							 );
		 cat.debug("inside setWordCountForOldMail");
		  // Works from the cached 'en' table; if that table is absent, the next line throws before
		  // the try block.
		  Hashtable msgHash = (Hashtable)Mail.mails.get("en");
		  Enumeration en = msgHash.keys();
		  String key = "";

		  try{
			  PreparedStatement ps = dbObj.getPreparedStatement("update mail set wordcount =? where mailname= ?");
			 while(en.hasMoreElements()){
				key = (String) en.nextElement();
				MailMessage msg2 = (MailMessage) msgHash.get(key);
				// A null body or subject concatenates as the word "null"; a null body with subject
				// "Hi" counts 2.
				ps.setInt(1,getWordCount(msg2.body + " " + msg2.subject));
				ps.setString(2,key);
			   ps.executeUpdate();
			 }
		   }finally{
				  if (dbObj!=null)
				  {
					  // The finally block commits even after a failed update, so rows updated
					  // before the failure are kept, and then switches commit off again and closes
					  // the connection.
					  dbObj.setDoCommit("com.ixtador.util.Mail", true).commit();
					  dbObj.setDoCommit("com.ixtador.util.Mail", false);
					  dbObj.close();
				  }
			 }
	}

        /**
         * Description : This function is used to upload mail count to DB from hash
         */
        public void uploadMailCount()
        {
                cat.info("Entering uploadMailCount");
                try{
                        // Writes every in-memory count, including names with no mail row; such
                        // names simply update no rows.
                        Enumeration en = mailcount.keys();
                        PreparedStatement ps = dbObj.getPreparedStatement("update mail set mailcount =? where mailname= ?");
                        String key = "";
                        while (en.hasMoreElements())
                        {
                                key = (String)en.nextElement();
																ps.setInt(1,((Integer)mailcount.get(key)).intValue());
																ps.setString(2,key);
																ps.executeUpdate();
                        }
                }catch(Exception e){
                        try{
                        cat.error(Util.getStackTrace(e));}
                        catch(Exception ex){cat.error(Util.getStackTrace(ex));}
                }finally{
                        if(dbObj != null)
                        {
                                try{
                                        cat.debug("Mail is commiting");
                                        dbObj.setDoCommit("com.ixtador.util.Mail",true).commit();
                                        dbObj.setDoCommit("com.ixtador.util.Mail",false);
                                        }catch(Exception e){cat.error(Util.getStackTrace(e));}
                        }
                }
                cat.info("Leaving uploadMailCount");
        }

        /**
         * Method to get the list of mails
         *
         * @return       <Vector> Vector containing the names of the "en" mails.
         *
         */
        public static Vector getMailNames()
        {
                cat.info("in getMailnames");
                Vector data = new Vector();
                // Names come from the 'en' cache table in Hashtable order, which is unspecified;
                // if there is no 'en' table, this throws NullPointerException.
                Enumeration enumeration = ((Hashtable)mails.get("en")).keys();
			cat.info("after enumeration");
                while (enumeration.hasMoreElements())
                {
                        data.add(enumeration.nextElement());
                }
                cat.info("Vector in getMailNames" +data);
                return data;
        }
        /**
         * Method used to append sent mail info to the mail log file.
		     *
	       * @param        <String> Email id of the user.
				 * @param        <String> Mail From.
         * @param        <String> mailname of the mail sent.
         */
        private static void writeToFile(String to,String from,String mailName)
        {
                cat.info("Entering writeToFile.");
                if(FILE == null)
                        return;
                try{
                        BufferedWriter bw = new BufferedWriter(new FileWriter(FILE,true));
                        bw.write(mailName+"~"+to+"~"+from+"~"+new Date()+"\n");
                        bw.flush();
                        bw.close();
                }catch(IOException e){
                        // The error is printed and not rethrown, so a logging failure never stops
                        // the send that called this method.
                        e.printStackTrace();
                }
                cat.info("Leaving writeToFile.");
        }
}

package com.ixtador.util;

import com.ixtador.core.database.Database;
import com.ixtador.core.mail.InternalNotificationMail;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.foundation.sfnb.util.DBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Used for sending & tracking mails
 */

public class OBMailer {

    static Logger cat = new Logger(OBMailer.class.getName());
    static List genMail = new ArrayList();
    static List domMail = new ArrayList();
    static List proMail = new ArrayList();
    static String senderRole = "reseller";
    static String general = "general";
    static String product = "product";
    static String domorder = "domorder";

    private Database dbobj; // DBObject

    static {
        // Runs once at class load. Rethrowing makes class initialisation fail, so no OBMailer can
        // be used until the properties can be read.
        try {
            cat.debug("inside static block");
            populatePreferenceMailsHash();
        } catch (Exception e) {
            cat.debug("Exception in OBMailer" + e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Constructor gets dbObj from call object
     *
     * @param callObj call object
     */

    public OBMailer(Call callObj) throws IxtaDorException{
        // The database object is taken from the call under the key "dbObj" and is used for every
        // preference query.
        this.dbobj = (Database) (callObj.getValue("dbObj"));
        Profiler.addProfile(this);
        cat.debug("Entering OBMailer callobj cTor");
    }

    /**
     * Fill three lists from the application properties
     * 1. - General Mail
     * 2. - Product Mail
     * 3. - DomOrder Mail
     */

    private static void populatePreferenceMailsHash() {
        String[] mailPrefArray = null;
        // Each property is a comma-separated list of mail codes; a missing property leaves its
        // list empty rather than failing.
        mailPrefArray = (Util.getStringArray(ApplicationProperties.getProperty("dommailpref"),","));

        if (mailPrefArray != null)  {
            for (String mailCode : mailPrefArray) {
                domMail.add(mailCode);
            } // End for           
        } // End if

        mailPrefArray = (Util.getStringArray(ApplicationProperties.getProperty("genmailpref"),","));
        if (mailPrefArray != null)  {

            for (String mailCode : mailPrefArray) {
                genMail.add(mailCode);
            } // End for  	
        }// End if

        mailPrefArray = (Util.getStringArray(ApplicationProperties.getProperty("promailpref"),","));
        if (mailPrefArray != null)  {

            for (String mailCode : mailPrefArray) {
                proMail.add(mailCode);
            } // End for   	 
        }// End if
    } //End populatePreferenceMailsHash

    /**
     * for a particular mailcode, it return whether the mail is
     * 1. - General Mail
     * 2. - Product Mail
     * 3. - DomOrder Mail (anything that is neither general nor product)
     *
     * @param mailcode a String
     * @return String a mailCategory
     */

    private String searchPreferenceCategory(String mailcode) {
        cat.debug("genMail := " + genMail);
        cat.debug("proMail := " + proMail);
        cat.debug("domMail := " + domMail);

        // General is checked before product, so a code listed in both counts as general.
        if (genMail.contains(mailcode)) {
            cat.debug(mailcode + " is General Mail");
            return general;
        }
        if (proMail.contains(mailcode)) {
            cat.debug(mailcode + " is Product Mail");
            return product;
        }
        // Any code not in genMail or proMail lands here, whether or not it is listed in domMail.
        cat.debug(mailcode + " is DomOrder Mail");
        return domorder;
    }

    /**
     * Check whether particular mail code is compulsory or not.
     *
     * @param mailCode a String
     * @return boolean
     */

    private boolean isCompulsoryMail(String mailCode) {

        // The property is read on every call. Matching is exact and case-sensitive, and a null
        // mailCode never matches.
        String compulsoryMailArray[] = Util.getStringArray(ApplicationProperties.getProperty("compulsorymails"),",");
        if (compulsoryMailArray != null) {

            for (String compulsoryMail : compulsoryMailArray) {
                if (compulsoryMail.equals(mailCode)) {
                    cat.debug("Compulsory Mail");
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * mail code depending upon whether it is compulsory mail or mail code in
     * preference or any other category.
     *
     * @param mailcode a String
     * @return mailcategory a String
     */
    private String getMailCategory(String mailcode) {
        String mailcategory;

        // Compulsory wins over the preference lists, so a code in both is never filtered by
        // preferences.
        if (isCompulsoryMail(mailcode))
            mailcategory = "compulsory";

        else {
            // All three lists are checked; a code in any of them is a preference mail, otherwise
            // it is ordinary.
            if (genMail.contains(mailcode) | proMail.contains(mailcode) | domMail.contains(mailcode)) {
                mailcategory = "mailPref";
                cat.debug("Mail of preference");
            } else
                mailcategory = "ordinary";
        }

        return mailcategory;
    }

    /**
     * Send Compulsory Mail
     *
     * @param toAddress,ccAddress,bccAddress,fromAddress,fromName,mailCode,languageCode,dataTable
     * @return void
     */
    public void sendCompulsoryMail(String toAddress, String ccAddress, String bccAddress,
                                   String fromAddress, String fromName, String mailCode, String languageCode,
                                   Hashtable dataTable) throws IxtaDorException {

        // Passes null for errorTo and replyTo.
        sendCompulsoryMail(toAddress, ccAddress, bccAddress, fromAddress, fromName,
                null,null,mailCode,languageCode,dataTable);

    }

    /**
     * Send Compulsory Mail
     *
     * @param toAddress,ccAddress,bccAddress,fromAddress,fromName,errorTo,replyTo, mailCode,languageCode,dataTable
     * @return void
     */
    public void sendCompulsoryMail(String toAddress, String ccAddress, String bccAddress,
                                   String fromAddress, String fromName, String errorTo,
                                   String replyTo, String mailCode, String languageCode, Hashtable dataTable)  throws IxtaDorException   {
        if (isCompulsoryMail(mailCode)) {
            cat.debug("Sending mail from sendCompulsoryMail " + mailCode);
            cat.debug("to-address " + toAddress);
            cat.debug("cc-address " + ccAddress);
            cat.debug("bcc-adress " + bccAddress);
            cat.debug("from-address " + fromAddress);
            cat.debug("from name " + fromName);
            cat.debug("errorTo " + errorTo);
            // Compulsory mails skip every preference and subscription check, so the category test
            // above is the only gate before delivery.
            cat.debug("replyTo " + replyTo);
            sendMailInternal(toAddress, ccAddress, bccAddress, fromAddress,
            		fromName, errorTo, replyTo, mailCode, languageCode, dataTable);
            cat.debug("Mail has send from sendCompulsoryMail " + mailCode);
        } else {
            // A non-compulsory code sends nothing and throws nothing to the caller; the admin
            // group gets a notification instead.
            cat.debug("Mail could not send.[sendCompulsoryMail]");
            InternalNotificationMail.sendErrorNotification("AdminGroup", "Use of Invalid Method ", mailCode + " is  not compulsory mail.", null, null );
        }
    }

    /**
     * Send specified mail to the required users. Mail is sent only if the preference and subscription
     * settings of the sender and receiver allow it.
     * @param senderid sender id
     * @param receiverid receiver id
     * @param toAddress to address
     * @param fromAddress from address
     * @param fromName from name
     * @param mailcode mail code
     * @param languageCode language code of the mail content
     * @param dataTable Hashtable for predifined Template variables
     * @param role The role can either be reseller or customer
     */
    public void sendMail(int senderid, int receiverid, String toAddress,
                         String fromAddress, String fromName, String mailcode, String languageCode, Hashtable dataTable, String role)
            throws IxtaDorException{
        cat.debug("Inside SEND MAIL ");
        cat.debug("SENDER ID " + senderid);
        cat.debug("RECEIVER ID " + receiverid);
        cat.debug("To " + toAddress);
        cat.debug("From " + fromAddress);
        cat.debug("From Name " + fromName);
        // The sender role is fixed to "reseller"; only the receiver role varies per call.
        if (checkAllPreferences(senderid, senderRole, receiverid, role,
                dbobj, mailcode, getMailCategory(mailcode))) {
            sendMailInternal(toAddress, fromAddress, fromName, mailcode,languageCode, dataTable);
            cat.debug("Mail " + mailcode + " has been send. ");
        }
        else {
            cat.debug("Mail " + mailcode + " could not send. ");
        }
    }		 //End sendMail


    /**
     * Check subscription settings and mailing preference if configured, while sending mail.
     *
     * @param senderId,senderRole,receiverId,receiverRole,dbobj,mailCode,mailCat
     * @return bolean
     */

    private boolean checkAllPreferences(int senderId, String senderRole, int receiverId, String receiverRole, Database dbobj, String mailCode, String mailCat)
            throws IxtaDorException {
        cat.debug("Sender Id [checkAllPreferences] " + senderId);
        cat.debug("Sender Role [checkAllPreferences] " + senderRole);
        cat.debug("Receiver Id [checkAllPreferences] " + receiverId);
        cat.debug("Receiver Role [checkAllPreferences] " + receiverRole);
        cat.debug("Mail Code [checkAllPreferences] " + mailCode);
        cat.debug("Mail Category [checkAllPreferences] " + mailCat);

        // Categories come from getMailCategory: "compulsory" needs no database read, "ordinary"
        // checks only the global flags, and anything else ("mailPref") goes through the
        // subscription tables.
        if ("compulsory".equals(mailCat)) {
            cat.debug("In Compulsory mail");
            return true;
        } else if ("ordinary".equals(mailCat)) {
            cat.debug("In ORDINARY mail");
            return checkAllPreferencesForOrdinaryMail(senderId, senderRole, receiverId, receiverRole, dbobj, mailCode);
        } else {
            cat.debug("In PREFERENCE mail");
            return checkAllSubscriptionSettings(senderId, senderRole, receiverId, receiverRole, dbobj, mailCode);
        }
    }
    
    /**
     * For preference mail check global preferences and subscription settings
     * @param senderId,senderRole,receiverId,receiverRole,dbobj,mailCode
     * @return true if the mail may be sent
     */
    private boolean checkAllSubscriptionSettings(int senderId, String senderRole, int receiverId, String receiverRole, Database dbobj, String mailCode)
            throws IxtaDorException {

        // Any role other than "reseller" takes the customer branch. The checks use short-circuit
        // &&, so once one returns false the later queries are not run.
        if ("reseller".equals(receiverRole)) {
            cat.debug("In checkAllSubscriptionSettings with receiverRole := RESELLER");
            // senderRole is always "reseller" when called from sendMail, so here it names the same
            // reseller_mail table as receiverRole would.
            return (checkReceiverGlobalPreferences(receiverId, dbobj, receiverRole) && checkReceiverSubscriptionSettings(receiverId, dbobj, mailCode, senderRole));
        } else {
            cat.debug("In checkAllSubscriptionSettings with receiverRole := CUSTOMER");
            // A customer mail needs three things: the sending reseller allows mails to customers,
            // the customer has no opt-out row, and the reseller's preference column for this code
            // is not false.
            return (checkSenderGlobalPreferences(senderId, dbobj) && checkReceiverSubscriptionSettings(receiverId, dbobj, mailCode, receiverRole) && checkSenderSubscriptionSettings(senderId,mailCode,dbobj));
        }
    } // End checkAllSubscriptionSettings


    /**
     * For ordinary mail check global preferences
     *
     * @param senderId,senderRole,receiverId,receiverRole,dbobj,mailCode
     * @return bolean
     */
    private boolean checkAllPreferencesForOrdinaryMail(int senderId, String senderRole, int receiverId, String receiverRole, Database dbobj, String mailCode)
            throws IxtaDorException {

        cat.debug(" Inside checkAllPreferencesForOrdinaryMail ");
        if ("reseller".equals(receiverRole)) {

            return checkReceiverGlobalPreferences(receiverId, dbobj, receiverRole);
        } //End if
        else {
            return checkSenderGlobalPreferences(senderId, dbobj);
        }
    } //End checkAllPreferencesForOrdinaryMail

    private boolean checkReceiverGlobalPreferences(int id, Database dbobj, String role)
            throws IxtaDorException {
        // Defaults to false, so a receiver with no row gets no mail; if several rows come back,
        // the last one decides.
        boolean flag = false;
        cat.debug("In IsAllowedByUser with id:= " + id + " && " + "Role := " + role);
        try {
            QueryBuilder qb = new QueryBuilder();
            qb.setSelect("receivemailer");
            if ("reseller".equals(role)) {
                qb.setFrom("reseller");
                qb.setWhere(id, "resellerid", true, QueryBuilder.EQUALS);
            } else {
                qb.setFrom("customer");
                qb.setWhere(id, "customerid", true, QueryBuilder.EQUALS);
            }
            ResultSet rs = dbobj.executeQuery(qb.getQuery());
            while (rs.next()) {
                flag = rs.getBoolean(1);
                cat.debug("In IsAllowedByUserFLAG:: " + flag);
            }
            rs.close();
            return flag;
        } catch (SQLException sqe) {
            throw new SqlException(this.getClass(), sqe, "error");
        }
    }

    /**
     * The function to check whether a record exists in the subscriptions table against the given parameters
     * @param id id of customer or reseller
     * @param dbobj Database object
     * @param mailCode Mail code
     * @param role role of the target, either customer or reseller
     * @return false if there is a record else true
     */
    private boolean checkReceiverSubscriptionSettings(int id, Database dbobj, String mailCode, String role)
            throws IxtaDorException {
        cat.info("In checkReceiverSubscriptionSettings with id:= " + id + " && " + "Role := " + role
                + " && Mailcode:= " + mailCode);
        // A count of -1 survives only if the query returns no row, and it then blocks the mail
        // like a positive count does.
        int count = -1;
        try {
            QueryBuilder qb = new QueryBuilder();
            qb.setSelect("count(*)");
            // The table name is built from the role, e.g. "reseller" gives reseller_mail and
            // "customer" gives customer_mail.
            qb.setFrom(role + "_mail");
            if ("reseller".equals(role)) {
                qb.setWhere(id, "resellerid", true, QueryBuilder.EQUALS);
            } else {
                qb.setWhere(id, "customerid", true, QueryBuilder.EQUALS);
            }
            qb.setWhere(mailCode, "mailname", true, true, QueryBuilder.EQUALS, false);
            ResultSet rs = dbobj.executeQuery(qb.getQuery());
            while (rs.next()) {
                count = rs.getInt(1);
                cat.debug("In checkReceiverSubscriptionSettings-count := " + count);
            }
            rs.close();
            // A matching row is an opt-out: 0 rows allows the mail, 1 or more blocks it.
            return count == 0 ? true : false;
        } catch (SQLException sqe) {
            throw new SqlException(this.getClass(), sqe, "error");
        }
    }


    /**
     * The function to read the mail preference of the sender for the given mail code
     * @param id id of the sender
     * @param mailCode Mail code
     * @param dbobj Database object
     * @return the preference value, true if no record is found
     */
    private boolean checkSenderSubscriptionSettings(int id, String mailCode, Database dbobj) throws IxtaDorException {
    	cat.debug("In IsAllowedByPreference with id:= " + id + "&& " + " Mailcode:= " + mailCode);
    	// Defaults to true, so a reseller with no preference row lets every preference mail
    	// through.
    	boolean value = true;
        try {
            QueryBuilder qb = new QueryBuilder();
            // The mail code is used as the column name and its category picks the table, e.g. a
            // code in genMail reads customer_general_mailpref.
            String category = searchPreferenceCategory(mailCode);
            qb.setSelect(mailCode);
            qb.setFrom("customer_" + category + "_mailpref");
            qb.setWhere(id, "resellerid", true, QueryBuilder.EQUALS);
            ResultSet rs = dbobj.executeQuery(qb.getQuery());
            cat.debug("In IsAllowedByPreference QUERY :=  " + qb.getQuery());
            while (rs.next()) {
                value = rs.getBoolean(1);
                cat.debug("In IsAllowedByPreference checking :=  " + value);
            }
            rs.close();
            return value;
        } catch (SQLException sqe) {
            throw new SqlException(this.getClass(), sqe, "error");
        }
    }


    /**
     * The function to check whether the sender reseller allows mails to its customers
     * @param senderId id of the sender reseller
     * @param dbobj Database object
     * @return the sender's setting, false if no record is found
     */
    private boolean checkSenderGlobalPreferences(int senderId, Database dbobj)
            throws IxtaDorException {
        cat.debug("In IsAllowedByGlobalUser with id:= " + senderId);
        // Defaults to false, so an unknown sender blocks mails to its customers.
        boolean flag = false;
        try {
            QueryBuilder qb = new QueryBuilder();
            qb.setSelect("receivemailerforcustomers");
            qb.setFrom("reseller");
            qb.setWhere(senderId, "resellerid", true, QueryBuilder.EQUALS);
            ResultSet rs = dbobj.executeQuery(qb.getQuery());
            while (rs.next()) {
                flag = rs.getBoolean(1);
                cat.debug("In IsAllowedByGlobalUser:= " + flag);
            }
            rs.close();
            return flag;
        } catch (SQLException sqe) {
            throw new SqlException(this.getClass(), sqe, "error");
        }
    }

    /**
     * 	Mail Logger call after successfully completed mail transfer.
     *
     * @param to,from,mailName
     * @return void
     */

    private void sendMailLogger(String to, String from, String mailName) throws IxtaDorException{
    	Database archivedDbObj = null;
    	try {
    		// Logging uses a separate database object from DBUtil, not the caller's dbobj, so this
    		// commit does not commit the caller's work.
    		archivedDbObj = DBUtil.getDbObj(
                dbobj, true, OBMailer.class.getName(), "sendMailLogger");
    		
    		
    		QueryBuilder qb = new QueryBuilder();
            qb.setTable("maillogger");
            qb.setInsert(to, "toaddress", true, false);
            qb.setInsert(from, "fromaddress", true, false);
            qb.setInsert(mailName, "mailName", true,false);
            archivedDbObj.executeUpdate(qb.getQuery());
            // Commit is switched on only for this commit and switched off again straight after.
            archivedDbObj.setDoCommit(OBMailer.class.getName(), true).commit();
            archivedDbObj.setDoCommit(OBMailer.class.getName(), false);
        } catch (Exception e) {
            // Logging failures are reported to the admin group and swallowed, so a mail that was
            // delivered never turns into an error for the caller.
            java.util.Hashtable hash = new java.util.Hashtable();
            hash.put("node", System.getProperty("resin.node", ""));
            hash.put("to", to);
            hash.put("from", String.valueOf(from));
            hash.put("mailName", mailName);
            InternalNotificationMail.sendErrorNotification("AdminGroup", "Exception while sendmail logging", e, hash );
            
        } finally {
            // Closes the separate connection on every path, including after a failed insert.
            if (archivedDbObj != null) {
                archivedDbObj.close();                  
            }
        }
    }

    /**
     * Send Mail with Content Language Code.
     * @param to
     * @param from
     * @param fromName
     * @param mailName
     * @param languageCode
     * @param dataTable
     * @throws IxtaDorException
     */
    private void sendMailInternal(String to, String from, String fromName,
        String mailName, String languageCode, Hashtable dataTable)
        throws IxtaDorException {
        // Passes null for cc, bcc, errorTo and replyTo.
        sendMailInternal(to, null, null, from, fromName, null, null, mailName,
            languageCode, dataTable);
    }

    /**
     * Send Mail with Content Language Code.
     * @param to
     * @param cc
     * @param bcc
     * @param from
     * @param fromName
     * @param errorTo
     * @param replyTo
     * @param mailName
     * @param languageCode
     * @param dataTable
     * @throws IxtaDorException
     */
    private void sendMailInternal(String to, String cc, String bcc,
        String from, String fromName, String errorTo, String replyTo,
        String mailName, String languageCode, Hashtable dataTable)
        throws IxtaDorException {

        boolean sendMailDelivery = Mail.
            sendMail(to, cc, bcc, from, fromName, errorTo, replyTo, mailName,
            languageCode, dataTable);
        // A false return sends no log row and raises no error, so callers cannot tell from this
        // method whether delivery failed.
        if (sendMailDelivery) {
            cat.debug(mailName + " has successfully send.");
            sendMailLogger(to, from, mailName);
        }
    }

}

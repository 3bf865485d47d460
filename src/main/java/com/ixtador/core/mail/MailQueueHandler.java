package com.ixtador.core.mail;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.DuplicateMailQueueEntryException;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.messenger.MessengerParameter;
import com.ixtador.util.Call;
import com.ixtador.util.LBThreadLocal;
import com.ixtador.util.Logger;
import com.ixtador.util.QueryBuilder;
import com.ixtador.util.RunnableTask;
import com.ixtador.util.ThreadManager;
import com.ixtador.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Keeps mail jobs in mail_queue and later runs each pending row by calling the class and method
 * stored with it. Rows move to mail_queue_archive once they are Sent or Failed.
 */
public class MailQueueHandler {
	public static final String CLASSNAME = MailQueueHandler.class.getName();
	private static Logger log = new Logger(MailQueueHandler.CLASSNAME);

	// status of mail queue
	private static final String STATUS_PENDING = "Pending";
	private static final String STATUS_SENT = "Sent";
	private static final String STATUS_FAILED = "Failed";

	// used for internal database transactions
	private String dbOwner;
	private Database dbObj;
	private Call callObj;

	/**
	 * 
	 * @param callObj
	 * @throws IxtaDorException
	 */

	public MailQueueHandler(Call callObj) throws IxtaDorException {
		if (callObj == null) {
			throw new InvalidArgumentException(getClass(), "Value for Call Object can't be NULL", "warn");
		}
		this.dbOwner = callObj.getString("dbOwner");

		log.debug("IN MailQueueHandler GOT DBOOWNER  : " + dbOwner);
		this.dbObj = (Database) callObj.getValue("dbObj");
		log.debug("IN MailQueueHandler GOT DBObj  : " + dbObj);
		// Called with false here. Each write below calls it with true only around its commit, then
		// sets it back to false.
		this.dbObj.setDoCommit(dbOwner, false);
		this.callObj = callObj;
		log.info("Leaving MailQueueHandler constructor");
	}

	/**
	 * addMail() method adds the row into the mail_queue with instantdelete set
	 * to true
	 * @param mailCategory
	 * @param mailIdentifierKey
	 * @param mailParameters
	 * @param mailName
	 * @param className
	 * @param methodName
	 * 
	 * @throws IxtaDorException
	 */
	public void addMail(String mailCategory, String mailIdentifierKey, String mailParameters, String mailName,
			String className, String methodName) throws IxtaDorException {
		// Queues the row with instantdelete true and no expiry, so it is archived by the first
		// cleanup after it is sent.
		addMailInternal(mailCategory, mailIdentifierKey, mailParameters, mailName, className, methodName, true, null);
	}

	/**
	 * addMail() method adds the row into the mail_queue
	 * @param mailCategory
	 * @param mailIdentifierKey
	 * @param mailParameters
	 * @param mailName
	 * @param className
	 * @param methodName
	 * @param expiryTimestamp
	 * 
	 * @throws IxtaDorException
	 */

	public void addMail(String mailCategory, String mailIdentifierKey, String mailParameters, String mailName,
			String className, String methodName, Calendar expiryTimestamp) throws IxtaDorException {
		// These rows keep instantdelete false. Once sent, they are archived only after
		// expiryTimestamp has passed. With a null expiry they match no cleanup condition and stay
		// in mail_queue.
		addMailInternal(mailCategory, mailIdentifierKey, mailParameters, mailName, className, methodName, false,
				expiryTimestamp);
	}

	/**
	 * addMailInternal() method adds the row into the mail_queue
	 * 
	 * @param mailCategory
	 * @param mailIdentifierKey
	 * @param mailParameters
	 * @param mailName
	 * @param className
	 * @param methodName
	 * @param instantDelete
	 * @param expirayTimestamp
	 * @throws IxtaDorException
	 */
	private void addMailInternal(String mailCategory, String mailIdentifierKey, String mailParameters, String mailName,
			String className, String methodName, boolean instantDelete, Calendar expirayTimestamp)
			throws IxtaDorException {
		// Category, class and method are required because sendMail invokes class.method.
		// Identifier key, parameters and name may be null.
		if (Util.parseData(mailCategory) == null) {
			throw new IxtaDorException(getClass(), "Empty or NULL mail category", "error");
		}
		if (Util.parseData(className) == null) {
			throw new IxtaDorException(getClass(), "Empty or NULL Class Name", "error");
		}
		if (Util.parseData(methodName) == null) {
			throw new IxtaDorException(getClass(), "Empty or NULL Method Name", "error");
		}

		try {

			QueryBuilder qb = new QueryBuilder();
			qb.setInsert(mailCategory, "mailcategory", true, false);
			qb.setInsert(mailIdentifierKey, "mailidentifierkey", true, false);
			qb.setInsert(mailParameters, "mailparameters", true, false);
			qb.setInsert(mailName, "mailname", true, false);
			qb.setInsert(className, "class", true, true);
			qb.setInsert(methodName, "method", true, true);
			qb.setInsert(instantDelete, "instantdelete");

			// Expiry is stored as year plus two-digit month and day, with no time part. Calendar
			// months are 0-based, hence the +1: month index 2 and day 5 give "0305" after the
			// year. A null expiry inserts null.
			String concatenatedDate = null;
			if (expirayTimestamp != null) {
				concatenatedDate = String.valueOf(expirayTimestamp.get(Calendar.YEAR))
						+ prefixZeroForDate(expirayTimestamp.get(Calendar.MONTH) + 1)
						+ prefixZeroForDate(expirayTimestamp.get(Calendar.DAY_OF_MONTH));
			}

			qb.setInsert(concatenatedDate, "expirytimestamp", true, false);
			qb.setTable("mail_queue");
			String query = qb.getQuery();
			log.debug("Before executing add mail insert query --- " + query);
			this.dbObj.executeUpdate(query);
			// The insert is committed here, so it persists whatever the caller later does with the
			// same Database.
			this.dbObj.setDoCommit(dbOwner, true).commit();
			this.dbObj.setDoCommit(dbOwner, false);
		} catch (IxtaDorException e) {
			log.error(Util.getStackTrace(e));
			// A duplicate category and key pair is recognised only by the text "unique constraint"
			// in the error message. Any other failure is rethrown unchanged.
			if (e.getMessage().indexOf("unique constraint") != -1) {
				throw new DuplicateMailQueueEntryException(MailQueueHandler.class.getName(),
						"duplicate key violates unique constraint \"mail_queue_unique_category_key\"", "error");
			} else {
				throw e;
			}
		}
	}

	/**
	 * Pads a month or day to two digits: 3 gives "03", 12 gives "12".
	 */
	private String prefixZeroForDate(int dateValue) {
		if (dateValue < 10) {
			return "0" + String.valueOf(dateValue);
		} else {
			return String.valueOf(dateValue);
		}
	}

	/**
	 * isRecordPresent() method checks whether a row with the given category and
	 * identifier key exists in the mail_queue
	 * @param mailCategory
	 * @param mailIdentifierKey
	 *            
	 * @return boolean
	 */
	public boolean isRecordPresent(String mailCategory, String mailIdentifierKey) {
		// Query and SQL errors are logged and return false, the same result as a missing row.
		try {
			QueryBuilder qb = new QueryBuilder();
			qb.setSelect("mailid");
			qb.setFrom("mail_queue");
			qb.setWhere(mailCategory, "mailcategory", true, true, QueryBuilder.EQUALS);
			qb.setWhere(mailIdentifierKey, "mailidentifierkey", true, true, QueryBuilder.EQUALS);
			ResultSet rs = this.dbObj.executeQuery(qb.getQuery());
			if (rs.next()) {
				return true;
			}
		} catch (IxtaDorException e) {
			log.error(Util.getStackTrace(e));
		} catch (SQLException e) {
			log.error(Util.getStackTrace(e));
		}
		return false;
	}

	/**
	 * sendMail() method gets all pending rows from mail_queue and submits a
	 * task per row to send the mail messages, then waits for all of them.
	 */
	@SuppressWarnings("unchecked")
  private void sendMail() {
		// Each pending row becomes one ThreadManager task that calls sendMail(MailQueueData, int).
		// Every task is awaited, so no row is still Pending, and sent again, on the next run.
		ResultSet rs;
		List<RunnableTask> tasks = new ArrayList<RunnableTask>();
		Vector vecparams;
		log.info("In mailqueue sendmail start");
		QueryBuilder qb = new QueryBuilder();
		try {
			qb.setSelect("mailid");
			qb.setSelect("mailcategory");
			qb.setSelect("mailidentifierkey");
			qb.setSelect("mailParameters");
			qb.setSelect("mailname");
			qb.setSelect("class");
			qb.setSelect("method");
			qb.setFrom("mail_queue");
			// Only Pending rows are picked up. A failing row stays Pending until its fifth
			// failure, then becomes Failed and is never picked up again.
			qb.setWhere(MailQueueHandler.STATUS_PENDING, "status", false, true, QueryBuilder.EQUALS, false);

			log.info("In mailqueue sendmail select complete");
			rs = dbObj.executeQuery(qb.getQuery());

			while (rs.next()) {
				// get and set mail data
				int mailId = rs.getInt("mailid");

				MailQueueData mailData = new MailQueueData();
				mailData.setMailCategory(rs.getString("mailcategory"));
				mailData.setMailIdentifierKey(rs.getString("mailidentifierkey"));
				mailData.setMailParameters(rs.getString("mailParameters"));
				mailData.setMailName(rs.getString("mailname"));

				String className = rs.getString("class");
				String method = rs.getString("method");
				mailData.setClassName(className);
				mailData.setMethodName(method);

				vecparams = new Vector();
				vecparams.addElement(new MessengerParameter("mailData", MailQueueData.class, mailData, null));
				// Integer.TYPE makes the parameter match the int mailId of sendMail(MailQueueData,
				// int).
				vecparams.addElement(new MessengerParameter("mailId", Integer.TYPE, new Integer(mailId), null));
				RunnableTask runnableTask = new RunnableTask(CLASSNAME, "sendMail", vecparams, callObj, ThreadManager.MAILQUEUE_POOL_ID);
				tasks.add(runnableTask);
			}
			ThreadManager.doTasks(tasks);
		} catch (Exception e) {
			// Any failure ends the loop and is only logged. Rows not yet submitted wait for the
			// next run.
			log.error(Util.getStackTrace(e));
		}
	}

	/**
	 * sendMailAndCleanUpCron() method calls archiveAndCleanUp() and sendMail()
	 * methods.
	 * 
	 * @throws IxtaDorException
	 */
	public void sendMailAndCleanUpCron() throws com.ixtador.error.IxtaDorException {
		log.debug("In sendMailAndCleanUpCron method");
		// Cleanup runs before sending, so rows completed in this run are archived on the following
		// run.
		archiveAndCleanUp();
		sendMail();
	}

	/**
	 * sendMail() method creates Vector object from mail record and calls general
	 * task scordoinator using corresponding class and method in the same from
	 * mail_queue
	 * 
	 * @param mailData
	 * @param mailId
	 * 
	 * @throws IxtaDorException
	 */
	public void sendMail(MailQueueData mailData, int mailId) throws IxtaDorException {
		// Calls the stored class and method with mailData as the single "data" parameter, then
		// records the outcome on the row.
		log.info("Entering sendMail for mailId " + mailId);

		// get and set mail data
		log.info("LBThreadLocal.get() " + LBThreadLocal.get());
		String className = mailData.getClassName();
		String method = mailData.getMethodName();
		// create parameters object
		Vector params = new Vector(1);
		params.add(new MessengerParameter("data", MailQueueData.class, mailData, null));
		boolean mailCallSuccess = true;
		// call of general task scordoinator
		try {
			// Throwable is caught, so the status update below runs even when the call fails with
			// an Error.
			Util.invoke(callObj, className, method, params);
		} catch (Throwable e) {
			mailCallSuccess = false;
			log.error(Util.getStackTrace(e));
		}
		// Update the status record according to the result of the mail call
		try {
			String updateQuery;
			if (mailCallSuccess) {
				updateQuery = "UPDATE mail_queue " + "SET status = '" + MailQueueHandler.STATUS_SENT + "' WHERE "
						+ "mailid = " + mailId;
			} else {
				log.debug("mail " + mailId + " could not sent.....");
				// Stays -1 if no row has this mailid. tryCount + 1 is then 0, and the update
				// matches no row.
				int tryCount = -1;
				QueryBuilder qb = new QueryBuilder();
				qb.setTable("mail_queue");
				qb.setSelect("trycount");
				qb.setWhere(mailId, "mailid", true, QueryBuilder.EQUALS);
				ResultSet resultSet = dbObj.executeQuery(qb.getQuery());
				while (resultSet.next()) {
					tryCount = resultSet.getInt(1);
					log.debug("tryCount := " + tryCount);
				}
				resultSet.close();
				// A row turns Failed on the failure that brings trycount to 5. Stored 3 becomes 4
				// and the row stays Pending; stored 4 becomes 5 and the row is Failed.
				if (tryCount + 1 < 5) { 
					log.debug("(tryCount+1) := " + (tryCount + 1));
					updateQuery = "UPDATE mail_queue " + "SET trycount = " + (tryCount + 1) + " WHERE " + "mailid = "
							+ mailId;
				} else {
					updateQuery = " UPDATE mail_queue " + "SET status = '" + MailQueueHandler.STATUS_FAILED + "' "
							+ ",trycount = " + (tryCount + 1) + " WHERE " + "mailid = " + mailId;
				}
			}
			dbObj.executeUpdate(updateQuery);
			dbObj.setDoCommit(getClass().getName(), true).commit();
			dbObj.setDoCommit(getClass().getName(), false);
		} catch (SQLException e) {
			log.error(Util.getStackTrace(e));
			dbObj.setDoCommit(getClass().getName(), true).rollback();
			dbObj.setDoCommit(getClass().getName(), false);
			throw IxtaDorException.getException(getClass(), e, "error");
		}
		log.info("Leaving sendMail for mailId ");
	}

	/**
	 * archiveAndCleanUp() method moves the rows with status Sent and
	 * instantdelete=true, the rows with status Failed, and the rows with status
	 * Sent whose expirytimestamp is older than now from mail_queue into
	 * mail_queue_archive and deletes them from mail_queue.
	 * @throws IxtaDorException
	 */
	private void archiveAndCleanUp() throws com.ixtador.error.IxtaDorException {
		log.debug("Entered archiveAndCleanUp()");
		String whereClause = "";
		// Serializable isolation so that archive and delete see the same rows
		Database dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
				com.ixtador.core.mail.MailQueueHandler.CLASSNAME, "archiveAndCleanUp");
		try {
			dbObj.setTransactionIsolation(Database.TRANSACTION_SERIALIZABLE);

			// The copy and the delete share this clause, so a row is removed only in the
			// transaction that copied it. Sent rows need instantdelete true or a past expiry;
			// Failed rows always match.
			whereClause = "WHERE ((status ='" + MailQueueHandler.STATUS_SENT + "' AND instantdelete = TRUE )  OR "
					+ "(status='" + MailQueueHandler.STATUS_FAILED + "') OR ( status ='" + MailQueueHandler.STATUS_SENT
					+ "' AND expirytimestamp  IS NOT NULL AND expirytimestamp < ('now')::timestamp(0) ))";

			// Fist Insert query moves the data into audit table
			String insertQuery = "INSERT INTO mail_queue_archive  SELECT  mailid, "
					+ "mailcategory, mailidentifierkey, mailparameters, mailname, "
					+ "class, method, instantdelete, status, expirytimestamp , "
					+ "creationdt , timestamp FROM mail_queue " + whereClause;
			dbObj.executeUpdate(insertQuery);

			String deleteQuery = "DELETE FROM mail_queue " + whereClause;
			dbObj.executeUpdate(deleteQuery);
			// Copy and delete are committed together. On failure both are rolled back and the
			// error is rethrown.
			dbObj.setDoCommit(getClass().getName(), true).commit();
			dbObj.setDoCommit(getClass().getName(), false);
		} catch (IxtaDorException e) {
			log.error(Util.getStackTrace(e));
			dbObj.setDoCommit(getClass().getName(), true).rollback();
			dbObj.setDoCommit(getClass().getName(), false);
			throw IxtaDorException.getException(getClass(), e, "error");
		} finally {
			// Runs on every exit path, so isolation is back to read committed before the Database
			// is closed.
			dbObj.setTransactionIsolation(Database.TRANSACTION_READ_COMMITTED);
			dbObj.close();
			log.debug("In archiveAndCleanUp() finally");
		}
	}

	/**
	 * mailQueueArchiveCleanUpCron() method deletes the rows older than 90 days
	 * from mail_queue_archive.
	 * @throws IxtaDorException
	 */
	public void mailQueueArchiveCleanUpCron() throws com.ixtador.error.IxtaDorException {
		// Archive rows are kept for 90 days, measured on their timestamp column. A failed delete
		// is rolled back and rethrown.
		log.debug("Entered mailQueueArchiveCleanUpCron()");
		Database dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
				com.ixtador.core.mail.MailQueueHandler.CLASSNAME, "mailQueueArchiveCleanUpCron");
		try {
			String deleteQuery = "DELETE FROM mail_queue_archive "
					+ "WHERE timestamp < (now() - interval '90 day') ";
			dbObj.executeUpdate(deleteQuery);
			dbObj.setDoCommit(getClass().getName(), true).commit();
			dbObj.setDoCommit(getClass().getName(), false);
		} catch (Exception e) {
			log.error(Util.getStackTrace(e));
			dbObj.setDoCommit(getClass().getName(), true).rollback();
			dbObj.setDoCommit(getClass().getName(), false);
			throw IxtaDorException.getException(getClass(), e, "error");
		} finally {
			if (dbObj != null) {
				dbObj.close();
			}
		}
	}
}

/*
 * Builds and sends internal notification mails to the recipients configured for a group in
 * InternalNotificationGroupTableCache. The public overloads capture their caller's class and
 * method from the stack. They then gather the template values into a Hashtable through
 * stuffMailInfo and pass it to send, under the mail name "error_notification_mail" or
 * "notification_mail". send throws when the group is not cached and sends nothing when the group
 * is disabled.
 */
package com.ixtador.core.mail;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Language;
import com.ixtador.util.Logger;
import com.ixtador.util.Mail;
import com.ixtador.util.Util;

import java.util.Hashtable;

public class InternalNotificationMail {
	private static final Class CLASS = InternalNotificationMail.class;
	private static final String CLASS_NAME = CLASS.getName(); 

	static Logger cat = new Logger(CLASS_NAME);

	public static void sendErrorNotification(String notificationType, String subject, String errorMessage, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendErrorNotification method");
		// The caller's frame supplies the class and method names for the mail.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		sendErrorNotification(notificationType,subject,errorMessage,null,ste.getMethodName(), ste.getClassName(),otherInfo);
		cat.info("Exiting sendErrorNotification method");
	}

	public static void sendErrorNotification(String notificationType, String subject, Exception e, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendErrorNotification method");

		// Frame 0 is this method itself; frame 1 is whoever called it.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		sendErrorNotification(notificationType,subject,null,e,ste.getMethodName(), ste.getClassName(),otherInfo);
		cat.info("Exiting sendErrorNotification method");
	}

	public static void sendErrorNotification(String notificationType, String subject, String errorMessage, Exception e, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendErrorNotification method");

		StackTraceElement ste = new Throwable().getStackTrace()[1];
		// errorMessage and e may each be null; the private overload then leaves out the matching
		// key.
		sendErrorNotification(notificationType,subject,errorMessage,e,ste.getMethodName(), ste.getClassName(),otherInfo);
		cat.info("Exiting sendErrorNotification method");
	}

	public static void sendNotification(String notificationType, String subject, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendNotification method");
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		sendNotification(notificationType,subject,null,ste.getMethodName(),ste.getClassName(),otherInfo);
		cat.info("Exiting sendNotification method");
	}

	public static void sendNotification(String notificationType, String subject, String message, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendNotification method");
		// Builds the same map directly, as the private six-argument sendNotification does.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		Hashtable mailInfo = new Hashtable();
		if (message!= null)
			mailInfo.put("message",message);
		stuffMailInfo(notificationType,subject,ste.getMethodName(),ste.getClassName(),otherInfo,mailInfo);
		send(notificationType,"notification_mail",mailInfo);
		cat.info("Exiting sendNotification method");
	}

	private static void sendErrorNotification(String notificationType, String subject, String errorMessage, Exception e, String methodName, String className, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendErrorNotification method");
		Hashtable mailInfo = new Hashtable();
		// These null checks matter because Hashtable rejects null values; an absent value means
		// the key is left out instead.
		if (errorMessage != null)
			mailInfo.put("errormessage",errorMessage);
		if (e != null){
			// Util.getStackTrace turns the exception's trace into a String for the template.
			String stackTrace = Util.getStackTrace(e);
			mailInfo.put("stacktrace",stackTrace);
		}
		stuffMailInfo(notificationType,subject,methodName,className,otherInfo,mailInfo);
		send(notificationType,"error_notification_mail",mailInfo);
		cat.info("Exiting sendErrorNotification method");
	}

	private static void sendNotification(String notificationType, String subject, String message, String methodName, String className, Hashtable otherInfo) throws IxtaDorException {
		cat.info("Entering sendNotification method");
		Hashtable mailInfo = new Hashtable();
		if (message!= null)
			mailInfo.put("message",message);

		stuffMailInfo(notificationType,subject,methodName,className,otherInfo,mailInfo);
		send(notificationType,"notification_mail",mailInfo);
		cat.info("Exiting sendNotification method");
	}

	/**
	 * subject, class, method and notificationtype are put with no check, so a null for any of them
	 * makes Hashtable.put throw. otherInfo is nested whole, as a single "otherinfo" entry.
	 */
	private static void stuffMailInfo(String notificationType, String subject, String methodName, String className, Hashtable otherInfo, Hashtable mailInfo) {
		cat.info("Entering stuffMailInfo method");
		if (otherInfo!= null)
			mailInfo.put("otherinfo",otherInfo);

		mailInfo.put("subject",subject);
		mailInfo.put("class",className);
		mailInfo.put("method",methodName);
		mailInfo.put("notificationtype",notificationType);
		cat.info("Exiting stuffMailInfo method");
	}

	public static void send(String notificationGroup, String mailName, Hashtable mailInfo) throws IxtaDorException {
		cat.info("Entering send method");
		InternalNotificationGroupTableCache.Record record = InternalNotificationGroupTableCache.getRecord(notificationGroup);
		if(record != null){
			cat.debug("record: "+record);
			if(record.isEnabled()){
				cat.debug("record.isEnabled="+record.isEnabled());
				// The sender address is the group name followed by a fixed mail domain. The mail
				// goes to the group's to, cc and bcc addresses in the default language.
				Mail.sendMail(record.getToAddress(),record.getCcAddress(),record.getBccAddress(),notificationGroup+"@mailer.example",notificationGroup,mailName,Language.getDefaultLanguage(),mailInfo);
			}else
				cat.debug("notificationGroup="+notificationGroup+" is disabled. No mail send.");
		}else
			throw new IxtaDorException(CLASS,"Notification Type:"+notificationGroup+" Not found" ,"error");
		cat.info("Exiting send method");
	}

}

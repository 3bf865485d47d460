/*
 * Collects the string codes for service and order actions, such as renewal, certificate handling,
 * DNS and deletion, as shared static strings.
 */
package com.ixtador.util.constants;

public class MultiButtonConstants {
	public static String OVERVIEW				= "overview";
	public static String VIEW_SERVICE			= "viewservice";
	public static String RENEW_SERVICE			= "renewservice";
	/**
	 * A few values use underscores while most are run together, so each must be matched as the
	 * exact text shown.
	 */
	public static String RESUME_SERVICE			= "resume_service";
	public static String UPGRADE_DOWNGRADE		= "upgrade_downgrade";
	public static String MANAGE_MAIL_SERVICE	= "managemail";
	
	public static String ADD_INVOICE			= "add_invoice";
	public static String MODIFY_DOMAIN_ALIASES	= "modify_domain_aliases";
	public static String UPGRADE				= "upgrade";
	/**
	 * Several values do not follow their constant names: MODFTPDETAILS is "modsbftpdetails",
	 * NAME_SERVER_DETAILS is "displayrec" and MANAGE_DNS is "managerec". Search for the constant,
	 * not a string derived from its name.
	 */
	public static String MODFTPDETAILS			= "modsbftpdetails";
	public static String NAME_SERVER_DETAILS 	= "displayrec";
	public static String SB_SITE_URL			= "build_site";
	public static String MANAGE_DNS		 		= "managerec";
	public static String DELETE_SERVICE			= "deleteservice";
	public static String ENROLL_CERT			= "enrollcert";
	public static String REISSUE_CERT			= "reissuecert";
	public static String CHECK_CERT_STATUS	    = "checkcertificatestatus";
	public static String MODIFY_ORDER			= "modorder";
	public static String MANAGE_HOSTING		    = "manageosting";
	public static String SUSPEND_UNSUSPEND      = "suspend_unsuspend";
	public static String MANAGE_SERVICE         = "manageservice";
	public static String MANAGE_ENGAGE			= "manageengage";
}

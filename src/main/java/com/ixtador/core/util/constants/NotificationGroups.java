/*
 * Holds the string names of notification groups as constants on an interface, so a class can refer
 * to them through the interface or inherit them by implementing it. The string value, not the Java
 * name, is what a caller gets, so changing a value changes which group is meant, while renaming a
 * constant does not. Fields of an interface are implicitly public, static and final, so these
 * modifiers restate the defaults.
 */
package com.ixtador.core.util.constants;

public interface NotificationGroups {

	public final static String DOMAIN_REPORT_PARSING_GROUP = "DomainReportParsingGroup";
	public final static String DOMAIN_EXECUTE_METHOD_GROUP = "DomainExecuteMethodGroup";
	public final static String DOMAIN_STUFFING_GROUP = "DomainStuffingGroup";
	public final static String PG_TRANSACTION_GROUP = "PGTransactionGroup";
	public final static String WEBSERVICES_EXECUTE_METHOD_GROUP = "WebservicesExecuteMethodGroup";
	public final static String DOMAIN_MANAGE_RENEWAL_GROUP = "DomainManageRenewalGroup";

	/**
	 * Its value differs from CANCEL_STUCK_ACTIONS_GROUP further down, so the two name separate
	 * groups.
	 */
	public final static String Stucked_Action_Group = "StuckedActionGroup";

	public final static String HOSTING_SITEBUILDER_ENGAGE_GROUP = "HostingSitebuilderEngageGroup";

	public final static String MAILBOX_GROUP = "MailboxGroup";
	public final static String DNS_DFWD_MFWD_GROUP = "DnsDfwdMfwdGroup";
	public final static String ADMIN_GROUP = "AdminGroup";
	/**
	 * The values of these two constants are not formed from their constant names.
	 */
	public final static String TEMP_ABHI_GROUP = "TempAlphaGroup";
	public final static String TEMP_JOE_GROUP = "TempBetaGroup";

	// Public constants for cron e-mails
        public final static String WHOIS_REPORT_RECIPIENTS_GROUP = "WhoisReportRecipientsGroup";
        public final static String DEMO_REPORT_RECIPIENTS_GROUP = "DemoReportRecipientsGroup";
        public final static String RENEWAL_REPORT_RECIPIENTS_GROUP = "RenewalReportRecipientsGroup";
        public final static String WEEKLY_REGISTRARREPORT_RECEIPIENT_GROUP = "WeeklyRegistrarreportReceipientGroup";
        public final static String SALES_REPORT_RECIPIENTS_GROUP = "SalesReportRecipientsGroup";
        public final static String RESTORE_REPORT_GROUP = "RestoreReportGroup";
        /**
         * Unlike most entries, this value does not follow the constant's name.
         */
        public final static String SMARTPARK_REPORT_GROUP = "ParkedDomainReportCron";

        public final static String DOMAIN_STUFFING_ADMIN_GROUP="DomainStuffingAdminGroup";

	public final static String EMERGENCY_GROUP = "EmergencyGroup";
	
	public final static String WHOIS_DUMP = "Whois_Dump";
	
	public final static String RESELLER_REFERRAL_GROUP = "ResellerReferralGroup";

	public final static String MOVE_WEBSITE_ADMIN_GROUP = "MoveWebsiteAdminGroup";	
	public final static String CANCEL_STUCK_ACTIONS_GROUP = "CancelStuckActionsGroup";	
}

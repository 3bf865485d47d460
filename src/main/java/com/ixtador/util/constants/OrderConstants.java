/*
 * Gathers order field names, order notification names and detail option names as shared strings.
 */
package com.ixtador.util.constants;

public class OrderConstants {
	public static String ORDER_ID					= "orderid";
	public static String ORDER_STATUS				= "orderstatus";
	public static String DOMAIN_NAME				= "domainname";
	public static String CREATION_TIME				= "creationtime";
	public static String IP_ADDRESS					= "ipaddress";
	public static String MAIL_IPADDRESS				= "mailipaddress";
	public static String DOMAINALIASES				= "domainaliases";
	public static String ENDTIME					= "endtime";
	public static String ALLOW_DELETION				= "allowdeletion";
	public static String ORDER_SUSPENSION_WARNING		= "ORDER_SUSPENSION_WARNING";
	public static String ORDER_PRE_EXPIRY_WARNING		= "ORDER_PRE_EXPIRY_WARNING";
	public static String ORDER_DELETION_NOTIFICATION	= "ORDER_DELETION_NOTIFICATION";
	/**
	 * Built at class load as "ORDER_SUSPENSION_WARNING_Suspension upon expiry". It depends on
	 * ORDER_SUSPENSION_WARNING being declared above it; declared below, that field would still be
	 * null and the result would be "null_Suspension upon expiry".
	 */
	public static String SUSPENSION_UPON_EXPIRY_REASON	= ORDER_SUSPENSION_WARNING + "_Suspension upon expiry";
	public static String GETDETAILS_OPTION_ORDER_DETAILS	= "OrderDetails";
	public static String GETDETAILS_OPTION_DNS_RECORDS	= "DNSRecords";
}

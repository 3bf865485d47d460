/*
 * Defines product category types, category names and product keys as shared strings. Several
 * values repeat across groups. The pricing-slab categories hosting, sitebuilder, sitebuilderpro
 * and livehelp equal the plain categories of the same name. The values domainfwd, mailfwd and
 * dnsbox are each both a category and a key, so a value alone does not show which group it came
 * from.
 */
package com.ixtador.util.constants;

public class ProductConstants {
	public static String PRODUCTCATEGORYTYPE_DEFAULT					= "default";
	public static String PRODUCTCATEGORYTYPE_PRICINGSLABCATEGORY		= "pricingslab_category";
	public static String PRODUCTCATEGORYTYPE_PRICINGSLABQUANTITY		= "pricingslab_quantity";
	public static String PRODUCTCATEGORYTYPE_REGISTRYTLDGROUP			= "registrytldgroup";
	
	/**
	 * These equal the productcategory and productkey column labels in DBConstants.
	 */
	public static String PRODUCTCATEGORY								= "productcategory";
	public static String PRODUCTKEY										= "productkey";
	public static String PRODUCTNAME									= "productname";

	public static String PRODUCTCATEGORY_DOMAINORDER					= "domorder";
	public static String PRODUCTCATEGORY_MF_DF_DNS						= "mf_df_dns";
	public static String PRODUCTCATEGORY_DOMAINFORWARD					= "domainfwd";
	public static String PRODUCTCATEGORY_MAILFORWARD					= "mailfwd";
	public static String PRODUCTCATEGORY_MAILBOX						= "mailbox";
	public static String PRODUCTCATEGORY_HOSTING						= "hosting";
	public static String PRODUCTCATEGORY_DNSBOX							= "dnsbox";
	public static String PRODUCTCATEGORY_SITEBUILDER					= "sitebuilder";
	public static String PRODUCTCATEGORY_LIVEHELP						= "livehelp";
	public static String PRODUCTCATEGORY_DIGICERT						= "digicert";
	
	public static String PRODUCTCATEGORY_PRICINGSLAB_HOSTING			= "hosting";
	public static String PRODUCTCATEGORY_PRICINGSLAB_SITEBUILDER		= "sitebuilder";
	public static String PRODUCTCATEGORY_PRICINGSLAB_SITEBUILDERPRO		= "sitebuilderpro";
	public static String PRODUCTCATEGORY_PRICINGSLAB_LIVEHELP			= "livehelp";
	
	/**
	 * The lhb, w2k and mailbox key families each use the same four suffixes: budgetusa,
	 * budgetplanus, premiumusa and in.
	 */
	public static String PRODUCTKEY_LHBBUDGETUSA						= "lhbbudgetusa";
	public static String PRODUCTKEY_LHBBUDGETPLANUS						= "lhbbudgetplanus";
	/**
	 * The name has PREMIUMT, but the value is lhbpremiumusa, matching the other premiumusa keys.
	 */
	public static String PRODUCTKEY_LHBPREMIUMTUSA						= "lhbpremiumusa";
	public static String PRODUCTKEY_LHBIN								= "lhbin";
	
	public static String PRODUCTKEY_WIN2KBUDGETUSA						= "w2kbudgetusa";
	public static String PRODUCTKEY_WIN2KBUDGETPLANUS					= "w2kbudgetplanus";
	public static String PRODUCTKEY_WIN2KPREMIUMUSA						= "w2kpremiumusa";
	public static String PRODUCTKEY_WIN2KIN								= "w2kin";
	
	public static String PRODUCTKEY_MAILBOXBUDGETUSA					= "mailboxbudgetusa";
	public static String PRODUCTKEY_MAILBOXPREMIUMUSA					= "mailboxpremiumusa";
	public static String PRODUCTKEY_MAILBOXIN							= "mailboxin";
	public static String PRODUCTKEY_MAILBOXBUDGETPLANUS					= "mailboxbudgetplanus";
	public static String PRODUCTKEY_SBPRO								= "sbpro";
	public static String PRODUCTKEY_SBLITE								= "sblite";
	public static String PRODUCTKEY_DOMAINFORWARD						= "domainfwd";
	public static String PRODUCTKEY_MAILFORWARD							= "mailfwd";
	public static String PRODUCTKEY_DNSBOX								= "dnsbox";
	public static String PRODUCTKEY_ENGAGE								= "engage";
	public static String PRODUCTKEY_THAWTE_CERT						    = "thawtecert";
	/**
	 * This is a category placed among the keys, and it holds the same sitebuilderpro value as
	 * PRODUCTCATEGORY_PRICINGSLAB_SITEBUILDERPRO.
	 */
	public static String PRODUCTCATEGORY_SITEBUILDERPRO					= "sitebuilderpro";
}

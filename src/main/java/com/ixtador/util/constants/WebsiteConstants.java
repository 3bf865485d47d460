/*
 * Lists website and product availability states, two further names, and a status name with the
 * values safe and unsafe, as shared strings.
 */
package com.ixtador.util.constants;

public class WebsiteConstants {
	public static String WEBSITE_PRODUCTNOTAVAILABLE					= "productnotavailable";
	public static String WEBSITE_WEBSITENOTAVAILABLE					= "websitenotavailable";
	public static String WEBSITE_PRODUCTAVAILABLE						= "productavailable";
	public static String WEBSITE_PRODUCTNOTSIGNEDUP						= "productnotsignedup";
	public static String WEBSITE_PRODUCTEXIST							= "productexist";
	public static String WEBSITE_WEBSITEEXIST							= "websiteexist";
	
	public static String WEBSITEMANAGER									= "websitemanager";
	/**
	 * This is the only camelCase value here, and Java string comparison is case-sensitive.
	 */
	public static String CONFLICTINGPRODUCTERRORHASH					= "conflictingProductErrorHash";

	public static String STATUS											= "status";
	public static String UNSAFE											= "unsafe";
	public static String SAFE											= "safe";
}

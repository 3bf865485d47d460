/*
 * Holds the database table names and column names as shared strings, so query text and result
 * reading can use one spelling. Each table's columns come in two forms: a COL_ value qualified as
 * table.column, and a COL_LBL_ value that is exactly the part after the dot. For example,
 * COL_ORDERS_PAUSED "orders.paused" pairs with COL_LBL_ORDERS_PAUSED "paused". Every qualified
 * value's prefix matches one of the TABLE_ names. The fields are static but not final, so each is
 * read from this class at run time rather than copied into callers when they compile.
 */
package com.ixtador.util.constants;

public class DBConstants {

	//tbl constants
	public static String TABLE_ORDERS					= "orders";
	public static String TABLE_ENTITY					= "entity";
	/**
	 * The entitytype table is the only one listed here that has no column constants.
	 */
	public static String TABLE_ENTITYTYPE				= "entitytype";
	public static String TABLE_RESELLER			 	= "reseller";
	public static String TABLE_CUSTOMER			 	= "customer";
	public static String TABLE_PRODUCT					= "product";
	public static String TABLE_PRODUCT_CATEGORY_KEYS	= "product_category_keys";
	public static String TABLE_HOSTING_TYPE				= "hosting_type";
	public static String TABLE_HOSTING_LOCATION			= "hosting_location";
	/**
	 * Its three columns, listed further down, are hostingmailproductkey, type and location.
	 */
	public static String TABLE_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP	= "hostingmailproduct_type_location_map";
	public static String TABLE_PRODUCT_CATEGORY_CONFLICT_SET	= "product_category_conflict_set";
	public static String TABLE_PRODUCT_KEY_CATEGORY_CONFLICT_SET	= "product_key_category_conflict_set";
	public static String TABLE_PRODUCT_KEY_CONFLICT_SET			= "product_key_conflict_set";
	
	
	////ORDERS
	public static String COL_ORDERS_PAUSED					= "orders.paused";
	public static String COL_ORDERS_CUSTOMERLOCK			= "orders.customerlock";
	public static String COL_ORDERS_RESELLERLOCK			= "orders.resellerlock";
	
	public static String COL_LBL_ORDERS_PAUSED				= "paused";
	public static String COL_LBL_ORDERS_CUSTOMERLOCK		= "customerlock";
	public static String COL_LBL_ORDERS_RESELLERLOCK		= "resellerlock";
	
	//ENTITY
	public static String COL_ENTITY_CURRENTSTATUS			= "entity.currentstatus";
	
	public static String COL_LBL_ENTITY_CURRENTSTATUS		= "currentstatus";

	
	//RESELLER
	public static String COL_RESELLER_STATEID					= "reseller.stateid";
	/**
	 * Named STATENAME, but the column it names is state, and its label below is likewise state
	 * rather than statename.
	 */
	public static String COL_RESELLER_STATENAME					= "reseller.state";
	public static String COL_RESELLER_COUNTRY					= "reseller.country";

	public static String COL_RESELLER_RESELLERID					= "reseller.resellerid";
	/**
	 * Reseller and customer labels share the values stateid, state and country. When both tables
	 * are read together, a label alone cannot tell them apart; the qualified forms can.
	 */
	public static String COL_LBL_RESELLER_STATEID					= "stateid";
	public static String COL_LBL_RESELLER_STATENAME					= "state";
	public static String COL_LBL_RESELLER_COUNTRY					= "country";
	public static String COL_LBL_RESELLER_RESELLERID				= "resellerid";
	
	
	//CUSTOMER
	public static String COL_CUSTOMER_STATEID					= "customer.stateid";
	public static String COL_CUSTOMER_STATENAME					= "customer.state";
	public static String COL_CUSTOMER_COUNTRY					= "customer.country";
	public static String COL_CUSTOMER_CUSTOMERID				= "customer.customerid";
	/**
	 * These are the same label strings as in the reseller block; only the qualified COL_CUSTOMER_
	 * values differ.
	 */
	public static String COL_LBL_CUSTOMER_STATEID				= "stateid";
	public static String COL_LBL_CUSTOMER_STATENAME				= "state";
	public static String COL_LBL_CUSTOMER_COUNTRY				= "country";
	public static String COL_LBL_CUSTOMER_CUSTOMERID			= "customerid";
	

	//PRODUCT
	public static String COL_PRODUCT_PRODUCTKEY					= "product.productkey";
	public static String COL_PRODUCT_PRODUCTCATEGORY			= "product.productcategory";
	
	/**
	 * The labels productkey and productcategory recur in the category-keys and key-category
	 * conflict blocks, and they equal ProductConstants.PRODUCTKEY and PRODUCTCATEGORY.
	 */
	public static String COL_LBL_PRODUCT_PRODUCTKEY				= "productkey";
	public static String COL_LBL_PRODUCT_PRODUCTCATEGORY		= "productcategory";
	
	
	//PRODUCT_CATEGORY_KEYS
	public static String COL_PRODUCT_CATEGORY_KEYS_PRODUCTCATEGORY	= "product_category_keys.productcategory";
	public static String COL_PRODUCT_CATEGORY_KEYS_CATEGORYTYPE		= "product_category_keys.categorytype";
	public static String COL_PRODUCT_CATEGORY_KEYS_PRODUCTKEY		= "product_category_keys.productkey";

	public static String COL_LBL_PRODUCT_CATEGORY_KEYS_PRODUCTCATEGORY	= "productcategory";
	public static String COL_LBL_PRODUCT_CATEGORY_KEYS_CATEGORYTYPE		= "categorytype";
	public static String COL_LBL_PRODUCT_CATEGORY_KEYS_PRODUCTKEY		= "productkey";
	
	
	//HOSTING_TYPE
	public static String COL_HOSTING_TYPE_TYPE						= "hosting_type.type";
	public static String COL_HOSTING_TYPE_TYPEDESC					= "hosting_type.typedesc";
	/**
	 * The label type is also used by the hosting and mail product mapping table below, as location
	 * is by hosting_location.
	 */
	public static String COL_LBL_HOSTING_TYPE_TYPE					= "type";
	public static String COL_LBL_HOSTING_TYPE_TYPEDESC				= "typedesc";

	
	//HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP
	public static String COL_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP_HOSTINGMAILPRODUCTKEY   = "hostingmailproduct_type_location_map.hostingmailproductkey";
	public static String COL_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP_TYPE					  = "hostingmailproduct_type_location_map.type";
	public static String COL_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP_LOCATION				  = "hostingmailproduct_type_location_map.location";
	public static String COL_LBL_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP_HOSTINGMAILPRODUCTKEY  = "hostingmailproductkey";
	public static String COL_LBL_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP_TYPE					  = "type";
	public static String COL_LBL_HOSTINGMAILPRODUCT_TYPE_LOCATION_MAP_LOCATION				  = "location";

	
	//HOSTING_LOCATION
	public static String COL_HOSTING_LOCATION_LOCATION			= "hosting_location.location";
	public static String COL_HOSTING_LOCATION_LOCATIONDESC		= "hosting_location.locationdesc";
	public static String COL_LBL_HOSTING_LOCATION_LOCATION		= "location";
	public static String COL_LBL_HOSTING_LOCATION_LOCATIONDESC	= "locationdesc";
	
	/**
	 * The conflict-set tables pair two columns of the same kind, suffixed 1 and 2. The
	 * key-category table instead pairs one productkey with one productcategory.
	 */
	public static String COL_PRODUCT_CATEGORY_CONFLICT_SET_PRODUCTCATEGORY1	= "product_category_conflict_set.productcategory1";
	public static String COL_PRODUCT_CATEGORY_CONFLICT_SET_PRODUCTCATEGORY2	= "product_category_conflict_set.productcategory2";
	public static String COL_LBL_PRODUCT_CATEGORY_CONFLICT_SET_PRODUCTCATEGORY1= "productcategory1";
	public static String COL_LBL_PRODUCT_CATEGORY_CONFLICT_SET_PRODUCTCATEGORY2= "productcategory2";
	
	public static String COL_PRODUCT_KEY_CATEGORY_CONFLICT_SET_PRODUCTKEY		= "product_key_category_conflict_set.productkey";
	public static String COL_PRODUCT_KEY_CATEGORY_CONFLICT_SET_PRODUCTCATEGORY	= "product_key_category_conflict_set.productcategory";
	public static String COL_LBL_PRODUCT_KEY_CATEGORY_CONFLICT_SET_PRODUCTKEY	= "productkey";
	public static String COL_LBL_PRODUCT_KEY_CATEGORY_CONFLICT_SET_PRODUCTCATEGORY	= "productcategory";

	public static String COL_PRODUCT_KEY_CONFLICT_SET_PRODUCTKEY1		= "product_key_conflict_set.productkey1";
	public static String COL_PRODUCT_KEY_CONFLICT_SET_PRODUCTKEY2		= "product_key_conflict_set.productkey2";
	public static String COL_LBL_PRODUCT_KEY_CONFLICT_SET_PRODUCTKEY1	= "productkey1";
	public static String COL_LBL_PRODUCT_KEY_CONFLICT_SET_PRODUCTKEY2	= "productkey2";
}

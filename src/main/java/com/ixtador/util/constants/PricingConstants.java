/*
 * Keeps pricing field names and one numeric period as shared values.
 */
package com.ixtador.util.constants;

public class PricingConstants {

	public static String PRORATED_CUSTOMER_COST		= "proratedcost";
	public static String MONTHLY_CUSTOMER_COST		= "monthlycost";
	
	public static String PLANID						= "planid";
	
	public static String TOTALSPROUND				= "totalspround";
	public static String EACHPARAMROUND			= "eachparamround";
	
	public static String PACKID						= "packid";
	
	/**
	 * A plain int of 90, with no unit given here.
	 */
	public static int MONEY_BACK_GUARANTEE_PERIOD	= 90;
	
	/**
	 * Only these two are final, so callers get their values inlined when they compile.
	 */
	public static final String SITEBUILDER_SETUPCOST= "setupcosts"; 
	public static final String CERTKEY              = "certkey";
}

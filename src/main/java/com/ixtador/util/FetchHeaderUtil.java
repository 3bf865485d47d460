/*
 * Looks up the customer id and order id tied to a service-layer user name, and resolves a
 * customer's branding URL. getDetailsFromServiceLayerInfo picks a table and a user-name column
 * from the service type, runs one query through the inherited dbObj and returns the row as a
 * Hashtable. The customer-id and order-id methods read single keys from it. getBrandingUrl chains
 * a customer lookup and then a reseller lookup through the inherited callObj.
 */
package com.ixtador.util;

import com.ixtador.error.IxtaDorException;
import com.ixtador.foundation.sfnb.DirectiObject;
import com.ixtador.foundation.sfnb.user.Customer;
import com.ixtador.foundation.sfnb.user.Reseller;

import java.sql.ResultSet;
import java.util.Hashtable;

public class FetchHeaderUtil extends DirectiObject{
	
	private static Logger cat = new Logger(FetchHeaderUtil.class.getName());
	
	public FetchHeaderUtil(Call callObj) throws IxtaDorException {
		super(callObj);	
	}
	
	/**
	 * Only "sitebuilder" and "livehelp", compared without case, set a table name. Any other type
	 * leaves tableName empty, and null is returned whenever the input or table check fails.
	 */
	public Hashtable getDetailsFromServiceLayerInfo(String serviceType, String userName) throws IxtaDorException {
		cat.info("Entering getCustomerIDFromServiceLayerInfo -- serviceType: "+serviceType+" --- userName: "+userName);
		String tableName = "";
		String usernameColumnName = "username";
		String customerId = "1";
		String orderId = "";
		ResultSet rs;
		Hashtable retHash = null;
		if(Util.parseData(serviceType)!=null && Util.parseData(userName)!=null) {				
				if(serviceType.equalsIgnoreCase("sitebuilder"))
					tableName="sitebuilder";
				else if(serviceType.equalsIgnoreCase("livehelp")) {
					tableName="engage_orders";		
					usernameColumnName = "servicelayerusername";		
				}
				if(Util.parseData(tableName)!=null) {					
					// escape the user name before it goes into the SQL literal
					String safeUserName = userName.replace("\\", "\\\\").replace("'", "''");
					// Only rows whose currentstatus is 'Active' match, and
					// Util.getDetailedHashFromResultSet builds the returned Hashtable from them.
					String query = "select customerid, orderid from "+tableName+" where "+usernameColumnName+" = '"+safeUserName+"' and currentstatus='Active'";
					rs = dbObj.executeQuery(query);
					retHash = Util.getDetailedHashFromResultSet(rs);
					cat.info("Leaving getCustomerIDFromServiceLayerInfo -- customerId: "+customerId);
				}
				else {
					cat.fatal("Invalid service type");
				}
		}
		else {
			cat.fatal("Invalid Service Layer Info");
		}
		return retHash;	
	}
	
	public String getCustomerIDFromServiceLayerInfo(String serviceType, String userName) throws IxtaDorException {
		Hashtable details = getDetailsFromServiceLayerInfo(serviceType,userName);		
		// A null from the lookup is passed straight back instead of being read.
		if(details==null) return null;
		return (String)details.get("customerid");
	}	
	
	public String getOrderIDFromServiceLayerInfo(String serviceType, String userName) throws IxtaDorException {
		Hashtable details = getDetailsFromServiceLayerInfo(serviceType,userName);		
		if(details==null) return null;
		return (String)details.get("orderid");
	}
	
	/**
	 * The customer is loaded to learn its reseller id, and that reseller supplies the branding
	 * URL.
	 */
	public String getBrandingUrl(int customerId) throws IxtaDorException {	
		Customer  cust = new Customer(callObj);
		cust.populateObject(customerId);
		int resellerid = cust.getResellerId();
		
		Reseller reseller = new  Reseller(callObj); 
		reseller.populateObject(resellerid);	
	
		return reseller.getBrandingUrl();
	}

}

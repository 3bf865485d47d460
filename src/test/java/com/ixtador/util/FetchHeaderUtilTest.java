/*
 * Fills sitebuilder, engage_orders, customer and reseller with rows in the 900 to 999 range. It
 * then checks how FetchHeaderUtil maps a service name and username to a customer or order ID, and
 * a customer to its reseller's branding URL. The rows and the util are built once for the class
 * and shared by both tests through the static field.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.error.UserNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class FetchHeaderUtilTest {

	private static FetchHeaderUtil util;

	@BeforeClass
	public static void rows() throws Exception {
		// The 900 to 999 range limits the cleanup to rows this class inserts.
		TestSupport.update("delete from sitebuilder where customerid between 900 and 999");
		TestSupport.update("delete from engage_orders where customerid between 900 and 999");
		TestSupport.update("delete from customer where customerid between 900 and 999");
		TestSupport.update("delete from reseller where resellerid between 900 and 999");
		// The apostrophe in o'brien checks that the username is quoted in the query. The row with
		// status Deleted checks that such a row is not returned.
		Object[][] sitebuilders = {{"bob", 901, 9101, "Active"}, {"o'brien", 902, 9102, "Active"}, {"old", 903, 9103, "Deleted"}};
		for (Object[] row : sitebuilders)
			TestSupport.update("insert into sitebuilder (username, customerid, orderid, currentstatus) values (?, ?, ?, ?)", row);
		TestSupport.update("insert into engage_orders (servicelayerusername, customerid, orderid, currentstatus) values (?, ?, ?, ?)", "bob", 904, 9104, "Active");
		TestSupport.update("insert into customer (customerid, resellerid) values (?, ?)", 901, 950);
		TestSupport.update("insert into reseller (resellerid, brandingurl) values (?, ?)", 950, "brand.mailer.example");
		Call call = new Call();
		call.setValue(Call.DBOWNER, "FetchHeaderUtilTest");
		call.setValue(Call.DBOBJ, TestSupport.db("FetchHeaderUtilTest"));
		util = new FetchHeaderUtil(call);
	}

	@Test
	public void serviceUsersLeadToTheirCustomerAndOrder() throws Exception {
		// Service names match regardless of case, since SiteBuilder and sitebuilder both reach the
		// sitebuilder row. livehelp reads from engage_orders instead, giving 904.
		assertEquals("901", util.getCustomerIDFromServiceLayerInfo("SiteBuilder", "bob"));
		assertEquals("9101", util.getOrderIDFromServiceLayerInfo("sitebuilder", "bob"));
		assertEquals("904", util.getCustomerIDFromServiceLayerInfo("livehelp", "bob"));
		assertEquals("902", util.getCustomerIDFromServiceLayerInfo("sitebuilder", "o'brien"));
		assertTrue(util.getDetailsFromServiceLayerInfo("sitebuilder", "old").isEmpty());
		// An unknown service or a blank username gives null rather than an exception.
		assertNull(util.getCustomerIDFromServiceLayerInfo("mail", "bob"));
		assertNull(util.getCustomerIDFromServiceLayerInfo("sitebuilder", " "));
	}

	@Test
	public void theBrandingUrlIsTheCustomersResellers() throws Exception {
		assertEquals("brand.mailer.example", util.getBrandingUrl(901));
		// Customer 999 has no row, so the lookup throws UserNotFoundException.
		assertThrows(UserNotFoundException.class, () -> util.getBrandingUrl(999));
	}
}

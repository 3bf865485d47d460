/*
 * Reads a customer's reseller id from the customer table, using the Database that DirectiObject
 * takes from the Call. Construct it, call populateObject with a customer id, then read
 * getResellerId, which is 0 until populateObject succeeds.
 */
package com.ixtador.foundation.sfnb.user;

import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.error.UserNotFoundException;
import com.ixtador.foundation.sfnb.DirectiObject;
import com.ixtador.util.Call;
import com.ixtador.util.Util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A customer, read from the customer table.
 */
public class Customer extends DirectiObject {

	private int resellerId;

	public Customer(Call callObj) throws IxtaDorException {
		super(callObj);
	}

	public void populateObject(int customerId) throws IxtaDorException {
		Hashtable row;
		try {
			PreparedStatement ps = dbObj.getPreparedStatement("select resellerid from customer where customerid = ?");
			ps.setInt(1, customerId);
			row = Util.getDetailedHashFromResultSet(ps.executeQuery());
			dbObj.close(ps);
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		// No row means no customer has this id, so it fails instead of leaving the old reseller
		// id.
		if (row.isEmpty())
			throw new UserNotFoundException(getClass(), "Customer " + customerId + " not found", "warn");
		// The row holds the value as a String, so it is parsed; text that is not a whole number
		// throws NumberFormatException.
		resellerId = Integer.parseInt((String) row.get("resellerid"));
	}

	public int getResellerId() {
		return resellerId;
	}
}

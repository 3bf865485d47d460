/*
 * Reads a reseller's branding URL from the reseller table, using the Database that DirectiObject
 * takes from the Call. Construct it, call populateObject with a reseller id, then read
 * getBrandingUrl, which is null until populateObject succeeds.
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
 * A reseller, read from the reseller table.
 */
public class Reseller extends DirectiObject {

	private String brandingUrl;

	public Reseller(Call callObj) throws IxtaDorException {
		super(callObj);
	}

	public void populateObject(int resellerId) throws IxtaDorException {
		Hashtable row;
		try {
			PreparedStatement ps = dbObj.getPreparedStatement("select brandingurl from reseller where resellerid = ?");
			ps.setInt(1, resellerId);
			row = Util.getDetailedHashFromResultSet(ps.executeQuery());
			dbObj.close(ps);
		} catch (SQLException e) {
			throw new SqlException(getClass(), e, "error");
		}
		// No row means no reseller has this id, so it fails instead of leaving the old branding
		// URL.
		if (row.isEmpty())
			throw new UserNotFoundException(getClass(), "Reseller " + resellerId + " not found", "warn");
		// The value is taken from the row exactly as read, with no parsing or checks.
		brandingUrl = (String) row.get("brandingurl");
	}

	public String getBrandingUrl() {
		return brandingUrl;
	}
}

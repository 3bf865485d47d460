package com.ixtador.foundation.sfnb.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;

/**
 * Database helpers for the service layer.
 */
public class DBUtil {

	/**
	 * A separate Database from the default factory, owned by dbOwner, so that committing it never
	 * commits the caller's work. The parent Database and the archive flag name the caller's
	 * connection and the kind of store wanted; this application has one database for both.
	 */
	public static Database getDbObj(Database parent, boolean archive, String dbOwner, String method) {
		return AbstractDatabaseFactory.getDefaultFactory().createDatabase(dbOwner, method);
	}
}

package com.ixtador.foundation.sfnb;

import com.ixtador.core.database.Database;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Call;

/**
 * Base of the service-layer objects: it reads the caller's Database and its owner from the Call,
 * as Validation does, and keeps the Call for the objects it creates.
 */
public class DirectiObject {

	protected String dbOwner;
	protected Database dbObj;
	protected Call callObj;

	public DirectiObject(Call callObj) throws IxtaDorException {
		if (callObj == null)
			throw new InvalidArgumentException(this.getClass(), "Value for Call Object can't be NULL", "warn");
		this.dbOwner = callObj.getString(Call.DBOWNER);
		this.dbObj = (Database) callObj.getValue(Call.DBOBJ);
		this.callObj = callObj;
		if (this.dbObj == null)
			throw new InvalidArgumentException(this.getClass(), "All required variables are not Initialised in Call object", "warn");
	}
}

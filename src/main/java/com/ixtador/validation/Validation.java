/*
 * Base class for validators that share a database handle and owner key taken from a Call object.
 * The constructor reads both values, turns off commits for that owner, clears the owner on the
 * Call, then rejects missing values and registers with the profiler.
 */
package com.ixtador.validation;

import com.ixtador.core.database.Database;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Call;
import com.ixtador.util.Logger;
import com.ixtador.util.Profiler;

public class Validation {
	private static Logger cat = new Logger(Validation.class.getName());
	protected String dbOwner;
	protected Database dbObj;
	
    protected Call callObj;
    
	public Validation(Call callObj) throws IxtaDorException{
		cat.info("Entering Validation Constructor ");
		if(callObj == null)
			throw new InvalidArgumentException(this.getClass(),"Value for Call Object can't be NULL","warn");
		this.dbOwner = callObj.getString("dbOwner");
		// The cast throws ClassCastException if "dbObj" holds some other type.
		this.dbObj = (Database)callObj.getValue("dbObj");
		if(this.dbObj != null)
			this.dbObj.setDoCommit (this.dbOwner,false);
		// clear the owner so later calls do not take over this transaction
		callObj.setDbOwner(this.dbOwner,"");
		this.callObj = callObj; 
		
		// These checks run after the Call has already been changed, so a failure here still leaves
		// its owner cleared.
		if(this.dbOwner == null || this.dbObj == null)
			throw new InvalidArgumentException(this.getClass(),"All required variables are not Initialised in Call object","warn");
		Profiler.addProfile(this);
		cat.info("Leaving Validation Constructor");
	}
}

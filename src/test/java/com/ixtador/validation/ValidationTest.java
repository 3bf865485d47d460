/*
 * Constructing a Validation must take over the Call's database: the connection stops being
 * committable and the Call's DBOWNER is cleared. A null Call, or a Call without a database object,
 * must be refused with InvalidArgumentException and its message.
 */
package com.ixtador.validation;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.util.Call;

import org.junit.Test;

public class ValidationTest {

	@Test
	public void validationTakesTheTransactionAndClearsTheOwner() throws Exception {
		Database db = TestSupport.db("caller");
		Call call = new Call();
		call.setValue(Call.DBOWNER, "caller");
		call.setValue(Call.DBOBJ, db);
		new Validation(call);
		assertFalse(db.isCommitable());
		assertEquals("", call.getString(Call.DBOWNER));
		db.close();
		try {
			new Validation(null);
			fail();
		} catch (InvalidArgumentException e) {
			assertEquals("Value for Call Object can't be NULL", e.getMessage());
		}
		// DBOWNER alone is not enough: without DBOBJ the missing-variables error is expected.
		Call noDatabase = new Call();
		noDatabase.setValue(Call.DBOWNER, "caller");
		try {
			new Validation(noDatabase);
			fail();
		} catch (InvalidArgumentException e) {
			assertEquals("All required variables are not Initialised in Call object", e.getMessage());
		}
	}
}

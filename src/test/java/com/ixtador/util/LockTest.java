/*
 * Walks the execution lock table through several steps. It takes a named lock, is refused a second
 * holder for it, and releases locks by entity ID, by name and by node, one name containing an
 * apostrophe. The first unlock clears a lock left by an earlier run.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.DuplicateLockException;

import org.junit.Test;

public class LockTest {

	@Test
	public void aTakenLockIsRefusedUntilReleased() throws Exception {
		Database db = TestSupport.db("locker");
		Lock.executionUnLock(db, "test lock");
		Lock.executionLock(db, 7, "test lock", "node1");
		assertTrue(Lock.lockExists(db, "test lock"));
		try {
			Lock.executionLock(db, 8, "test lock");
			fail();
		} catch (DuplicateLockException e) {
			assertEquals("Duplicate Lock on the name test lock", e.getMessage());
		}
		Lock.executionUnLock(db, 7);
		assertFalse(Lock.lockExists(db, "test lock"));
		Lock.executionLock(db, 8, "it's mine");
		Lock.executionLock(db, 9, "node lock", "node1");
		// Only locks taken for node1 go; the lock taken without a node stays.
		Lock.executionUnLockForNode(db, "node1");
		assertFalse(Lock.lockExists(db, "node lock"));
		assertTrue(Lock.lockExists(db, "it's mine"));
		Lock.executionUnLock(db, "it's mine");
		assertFalse(Lock.lockExists(db, "it's mine"));
		db.close();
	}
}

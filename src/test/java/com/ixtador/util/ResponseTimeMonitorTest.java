/*
 * Tests ResponseTimeMonitor, which registers each in-flight request under a request id and a
 * reseller id. It covers a per-reseller connection limit, counting under concurrent adds, and
 * batched writes of calls to the statistics table. Every add goes through the add helper, which
 * sets the request id on LBThreadLocal before it passes the monitor a header table. Settings that
 * a test changes are put back by resetSettings after each test. Rows are read through count, which
 * opens and closes its own connection on every call.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResponseTimeMonitorTest {

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
	}

	@After
	public void resetSettings() {
		// Runs after every test so that a connection limit or log switch set by one test does not
		// carry over into the next.
		ApplicationProperties.reSetProperty("MAX_ALLOWED_CONNECTIONS_PER_RESELLERID", "");
		ApplicationProperties.reSetProperty("MAX_ALLOWED_CONNECTIONS_PER_RESELLERID_FOR_MONITORING", "");
		ApplicationProperties.reSetProperty("ENABLE_RESELLER_METHODCALL_LOG", "false");
	}

	@Test
	public void aResellerGetsNoMoreConnectionsThanTheLimitAndBusyOnesAreRecorded() throws Exception {
		ApplicationProperties.reSetProperty("MAX_ALLOWED_CONNECTIONS_PER_RESELLERID", "2");
		ApplicationProperties.reSetProperty("MAX_ALLOWED_CONNECTIONS_PER_RESELLERID_FOR_MONITORING", "2");
		// Clears reseller 71's old rows so that the count at the end sees only rows written during
		// this test.
		update("DELETE FROM reseller_connections WHERE resellerid = 71");
		ResponseTimeMonitor monitor = ResponseTimeMonitor.getResponseTimeMonitor();
		add(monitor, "9001", "71");
		add(monitor, "9002", "71");
		try {
			// With a limit of 2, this third concurrent add for reseller 71 must be refused with
			// the "Too many connections" error.
			add(monitor, "9003", "71");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Too many connections", e.getMessage());
		}
		// The refused id 9003 is removed as well, and the test only needs that call not to throw.
		// Removing 9001 frees one of the two slots so that 9004 fits.
		monitor.remove("9003");
		monitor.remove("9001");
		add(monitor, "9004", "71");
		assertTrue(monitor.getInvocationDetails().containsKey("9004"));
		assertFalse(monitor.getInvocationDetails().containsKey("9001"));
		// The test expects two rows recording reseller 71 at 2 concurrent connections, which is
		// the monitoring limit set above.
		assertEquals(2, count("SELECT count(*) FROM reseller_connections WHERE resellerid = 71 AND concurrentconnections = 2"));
	}

	@Test
	public void concurrentRequestsOfOneResellerAreAllCounted() throws Exception {
		ResponseTimeMonitor monitor = ResponseTimeMonitor.getResponseTimeMonitor();
		// Each of the four threads adds 5000 distinct ids for reseller 73: 20000–24999,
		// 25000–29999, 30000–34999 and 35000–39999, which is 20000 adds in all.
		Thread[] threads = new Thread[4];
		// A one-slot array lets the lambdas hand an exception back to the test thread. If several
		// threads fail, only the last write survives, which is enough to fail the test.
		Exception[] failure = new Exception[1];
		for (int n = 0; n < threads.length; n++) {
			int first = 20000 + n * 5000;
			threads[n] = new Thread(() -> {
				try {
					for (int i = first; i < first + 5000; i++) add(monitor, String.valueOf(i), "73");
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			threads[n].start();
		}
		for (Thread thread : threads) thread.join();
		assertNull(failure[0]);
		// Exactly 20000 entries in reseller 73's list show that no concurrent add was lost. The
		// field is read directly as a raw List.
		assertEquals(20000, ((List) monitor.resellerCallMapping.get("73")).size());
		// Removes every id again so that reseller 73's entries do not remain in the shared monitor
		// for later tests.
		for (int i = 20000; i < 40000; i++) monitor.remove(String.valueOf(i));
	}

	@Test
	public void callsAreWrittenToTheStatisticsOnceMoreThan300WaitInTheBufferAndNoBatchIsLost() throws Exception {
		ApplicationProperties.reSetProperty("ENABLE_RESELLER_METHODCALL_LOG", "true");
		update("DELETE FROM messenger_call_statistics WHERE resellerid >= 1000");
		ResponseTimeMonitor monitor = ResponseTimeMonitor.getResponseTimeMonitor();
		// Polls until the monitor's background thread t is parked in WAITING, so that the first
		// full buffer is handed to a thread that is ready to take it.
		while (((Thread) ResponseTimeMonitor.t).getState() != Thread.State.WAITING) {
			Thread.sleep(20);
		}
		String written = "SELECT count(*) FROM messenger_call_statistics WHERE resellerid >= 1000 AND methodname = 'm'";
		// Each add uses its own reseller id, 1000 to 1601, and the method name 'm', so each call
		// gives one countable row. 602 is 2 × 301: the 301st add fills the first batch and the
		// 602nd fills the second.
		for (int i = 0; i < 602; i++) {
			// the second batch is handed over while the first is being written
			while (i == 301 && count(written) == 0) Thread.sleep(5);
			// Request ids run from 9100 to 9701, which keeps them apart from the ids used by the
			// other tests.
			add(monitor, String.valueOf(9100 + i), String.valueOf(1000 + i));
		}
		// Allows 10 seconds for both batches to be written. If a batch is lost, the count stays
		// below 602 and the assertTrue fails once the deadline passes.
		long deadline = System.currentTimeMillis() + 10000;
		while (count(written) < 602) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}

	/**
	 * The header carries no request id, so the monitor must take the id from LBThreadLocal. That
	 * is why it is set first, and why remove and containsKey work with the same id.
	 */
	private static void add(ResponseTimeMonitor monitor, String requestId, String userId) throws IxtaDorException {
		LBThreadLocal.set(requestId);
		Hashtable header = new Hashtable();
		header.put("userid", userId);
		header.put("paramdump", "{}");
		header.put("methodname", "m");
		header.put("node", "n1");
		header.put("classname", "c");
		header.put("starttime", "1");
		monitor.add(header);
	}

	/**
	 * Commits before closing so that the change is visible to the monitor's own connections.
	 */
	private static void update(String query) throws Exception {
		Database db = TestSupport.db("ResponseTimeMonitorTest");
		db.executeUpdate(query);
		db.commit();
		db.close();
	}

	/**
	 * Returns the first column of the first row and closes the connection in finally, even when
	 * the query throws.
	 */
	private static int count(String query) throws Exception {
		Database db = TestSupport.db("ResponseTimeMonitorTest");
		try {
			ResultSet rs = db.executeQuery(query);
			rs.next();
			return rs.getInt(1);
		} finally {
			db.close();
		}
	}
}

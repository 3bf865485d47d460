/*
 * Checks the cron scheduler: crons added at run time, one-off and pattern alarm times, crons
 * persisted in the database, and crons read from cron.xml. Job records each run in a static
 * counter per id and prints a marker line. In-process tests poll the counters, while tests that
 * start a child JVM, with this class's main as its entry point, scan that JVM's output. All
 * in-process tests share the CronManager singleton, so each uses its own id to keep its counts
 * apart.
 */
package com.ixtador.cron;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.messenger.MessengerParameter;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CronManagerTest {

	/** The cron the tests schedule: counts its runs by the "id" argument and prints each one. */
	public static class Job {
		/**
		 * The counters are kept per "id" argument. The map is concurrent because runs arrive apart
		 * from the test thread that polls it.
		 */
		static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<>();

		public void run(Hashtable args) {
			runs.computeIfAbsent((String) args.get("id"), k -> new AtomicInteger()).incrementAndGet();
			// The child JVM's output is matched on this marker.
			System.out.println("CRON-RAN " + args.get("id"));
		}

		/**
		 * Does the same work as run under a second method name, which the run-list test uses to
		 * tell the two apart.
		 */
		public void repeat(Hashtable args) {
			run(args);
		}
	}

	/** The start of the child JVM: the scheduler on the files first on its classpath, refreshed once. */
	public static void main(String[] args) throws Exception {
		// Only a single refresh is done here, so any output comes from the crons this refresh
		// loads.
		CronManager.getInstance().refreshCronList();
	}

	@Test
	public void anAddedCronRunsOnlyFromTheRunListAndRepeatsUntilRemoved() throws Exception {
		CronManager cm = CronManager.getInstance();
		// The new entry starts among the removed crons, not the active ones. restoreCron activates
		// it, and it must then run at least twice within 6 s.
		AlarmEntry entry = cm.addCron(true, 1, true, Job.class.getName(), "repeat", args("api"));
		assertTrue(cm.getRemovedCrons().contains(entry));
		assertFalse(cm.containsCron(entry));
		assertTrue(cm.restoreCron(entry));
		waitFor(() -> runs("api") >= 2, 6000);
		// removeCron is retried for up to 3 s until it reports success. A second remove then
		// reports false, no further run is counted over the next 2 s, and the entry is back among
		// the removed crons.
		long deadline = System.currentTimeMillis() + 3000;
		while (!cm.removeCron(entry) && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertFalse(cm.removeCron(entry));
		int ran = runs("api");
		Thread.sleep(2000);
		assertEquals(ran, runs("api"));
		assertTrue(cm.getRemovedCrons().contains(entry));
	}

	@Test
	public void aDateRunsOnceAndAPastTimeIsRefused() throws Exception {
		CronManager cm = CronManager.getInstance();
		// A one-off cron falls due 1.5 s ahead and is restored if it was placed among the removed
		// crons. It must run exactly once, even after waiting 1.5 s more, and then leave the
		// active list.
		AlarmEntry entry = cm.addCron(new Date(System.currentTimeMillis() + 1500), Job.class.getName(), "run", args("date"));
		if (!cm.containsCron(entry)) {
			cm.restoreCron(entry);
		}
		waitFor(() -> runs("date") == 1, 5000);
		Thread.sleep(1500);
		assertEquals(1, runs("date"));
		assertFalse(cm.containsCron(entry));
		// Times already past are refused with PastDateException in three ways: a date a second
		// ago, a negative interval, and a fixed pattern in a long-past year.
		assertPast(() -> cm.addCron(new Date(System.currentTimeMillis() - 1000), "a.B", "run", args("x")));
		assertPast(() -> cm.addCron(true, -5, false, "a.B", "run", args("x")));
		assertPast(() -> cm.addCron(true, 0, 0, 1, 1, -1, 2001, "a.B", "run", args("x")));
	}

	@Test
	public void aPatternCountsMonthsFromOneAndDaysOfTheWeekFromSunday() throws Exception {
		// The asserted fields show that the first two numbers are minute 30 and hour 10. The month
		// 3 means March, while Calendar.MARCH is 2, and -1 leaves a field free, which makes the
		// entry repetitive.
		AlarmEntry march = new AlarmEntry(true, 30, 10, -1, 3, -1, -1, "a.B", "run", null);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(march.alarmTime);
		assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
		assertEquals(10, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cal.get(Calendar.MINUTE));
		assertTrue(march.isRepetitive);
		long first = march.alarmTime;
		// updateAlarmTime moves to a later match that is still in March at minute 30.
		march.updateAlarmTime();
		cal.setTimeInMillis(march.alarmTime);
		assertTrue(march.alarmTime > first);
		assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
		assertEquals(30, cal.get(Calendar.MINUTE));

		AlarmEntry sunday = new AlarmEntry(true, 0, 0, -1, -1, 1, -1, "a.B", "run", null);
		cal.setTimeInMillis(sunday.alarmTime);
		assertEquals(Calendar.SUNDAY, cal.get(Calendar.DAY_OF_WEEK));
		// Fixing every field to the first day of next year, with that day's weekday, gives an
		// entry that is not repetitive.
		cal.set(cal.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		AlarmEntry once = new AlarmEntry(true, 0, 0, 1, 1, cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.YEAR), "a.B", "run", null);
		assertFalse(once.isRepetitive);
		Object[] sorted = {once, sunday, march};
		// Sorting relies on AlarmEntry being Comparable, and the loop checks that the order is by
		// alarm time, earliest first.
		Arrays.sort(sorted);
		for (int i = 1; i < sorted.length; i++) {
			assertTrue(((AlarmEntry) sorted[i - 1]).alarmTime <= ((AlarmEntry) sorted[i]).alarmTime);
		}
	}

	@Test
	public void cronsStoredInTheDatabaseLoadOnceEachAndAPastOneIsDeleted() throws Exception {
		GreenMail mail = TestSupport.mail();
		Database db = TestSupport.db("CronManagerTest");
		// Rows with positive ids are removed so the counts start clean.
		db.executeUpdate("DELETE FROM cron_params WHERE cronid > 0");
		db.executeUpdate("DELETE FROM cron WHERE cronid > 0");
		db.commit();
		CronManager cm = CronManager.getInstance();
		// One typed parameter is stored under row "1". When loaded back, it becomes a
		// MessengerParameter in the entry's "params" vector whose value is the Integer 5,
		// converted from the string "5" by argtype int.
		Hashtable param = new Hashtable();
		param.put("name", "n");
		param.put("value", "5");
		param.put("argtype", "int");
		Hashtable params = new Hashtable();
		params.put("1", param);
		cm.addDynamicCron(true, 60, Job.class.getName(), "run", args("db1"), params, db);
		cm.addDynamicCron(true, 60, Job.class.getName(), "run", args("db2"), new Hashtable(), db);
		// Each stored cron must be loaded exactly once, counting both active and removed entries.
		assertEquals(1, loaded(cm, "db1").size());
		assertEquals(1, loaded(cm, "db2").size());
		AlarmEntry entry = loaded(cm, "db1").get(0);
		assertTrue(entry.isRepetitive);
		MessengerParameter n = (MessengerParameter) ((Vector) entry.args.get("params")).get(0);
		assertEquals(Integer.valueOf(5), n.getValue());

		// A fixed time in a long-past year is not loaded. Its row is deleted; it is found by the
		// cronname "cron-old", which matches the methodname argument. One mail is expected
		// afterwards.
		cm.addDynamicCron(0, 0, 1, 1, 2001, -1, Job.class.getName(), "run", args("old"), new Hashtable(), db);
		assertEquals(0, loaded(cm, "old").size());
		ResultSet rs = db.executeQuery("SELECT count(*) FROM cron WHERE cronname = 'cron-old'");
		rs.next();
		assertEquals(0, rs.getInt(1));
		db.close();
		assertTrue(mail.waitForIncomingEmail(10000, 1));

		// LOAD_CRON_FROM_DB is set for this one refresh, so the database crons are read again. It
		// is cleared in finally so other refreshes in the same JVM run without it. After the
		// reload each cron must still appear once, not twice.
		System.setProperty("LOAD_CRON_FROM_DB", "true");
		try {
			cm.refreshCronList();
		} finally {
			System.clearProperty("LOAD_CRON_FROM_DB");
		}
		assertEquals(1, loaded(cm, "db1").size());
		assertEquals(1, loaded(cm, "db2").size());
	}

	@Test
	public void theCheckAcceptsTheShippedCronXmlAndRefusesABrokenOne() throws Exception {
		// ReadConfig runs in a child JVM against the shipped cron.xml and must exit 0. When a cron
		// with no time element is placed first on the classpath, it must exit 1 with the XML
		// parser's incomplete-content error.
		String out = java(null, ReadConfig.class.getName(), null, 60);
		assertTrue(out, out.startsWith("exit=0") && out.contains("ReadConfig Object Created"));
		File broken = withCron("<cron><classname>a.B</classname><methodname>run</methodname></cron>");
		out = java(broken, ReadConfig.class.getName(), null, 60);
		assertTrue(out, out.startsWith("exit=1") && out.contains("The content of element type \"cron\" is incomplete"));
	}

	/** The first cron falls due while the later ones are still loading, inside the class's initialisation. */
	@Test
	public void aCronAddedToTheShippedFilesRunsAndRepeatsAfterARefresh() throws Exception {
		String later = "<cron><classname>a.B</classname><methodname>run</methodname><time isrepetitive=\"true\"><interval>60</interval></time></cron>";
		// The tested cron repeats with interval 1 and passes id "xml", and twenty more crons
		// follow it in the file. A run list naming Job.run with an empty value is written into the
		// same directory. The child is stopped once its output holds two "CRON-RAN xml" markers,
		// or after 15 s.
		File dir = withCron("<cron><classname>" + Job.class.getName() + "</classname><methodname>run</methodname>"
				+ "<param><entry key=\"id\" value=\"xml\"/></param><time isrepetitive=\"true\"><interval>1</interval></time></cron>" + later.repeat(20));
		File runList = new File(dir, "com/ixtador/cron/cronRunList.properties");
		runList.getParentFile().mkdirs();
		Files.write(runList.toPath(), (Job.class.getName() + ".run=\n").getBytes(UTF_8));
		String twice = "(?s).*CRON-RAN xml.*CRON-RAN xml.*";
		String out = java(dir, CronManagerTest.class.getName(), twice, 15);
		assertTrue(out, out.matches(twice));
	}

	/**
	 * Runs main in a JVM with dir first on the classpath until it ends, its output matches until,
	 * or the given seconds pass: "exit=" and its exit code, or "running", then its output.
	 */
	private static String java(File dir, String main, String until, int seconds) throws Exception {
		// Surefire can keep the test classpath in its own property instead of java.class.path, so
		// that property is preferred when it is set.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File out = File.createTempFile("cron", ".out");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				(dir == null ? "" : dir + File.pathSeparator) + cp, main).redirectErrorStream(true).redirectOutput(out).start();
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		String text = "";
		// Polls every 200 ms until the child exits, the deadline passes or the text read so far
		// matches until. The returned text is read again after the loop, so the tail of the output
		// is included.
		while (!p.waitFor(200, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline
				&& !(until != null && text.matches(until))) {
			text = new String(Files.readAllBytes(out.toPath()), UTF_8);
		}
		boolean ended = !p.isAlive();
		// The child is always killed and reaped, so none outlives the test. exitValue is read only
		// when the child had already ended by itself.
		p.destroyForcibly().waitFor();
		return (ended ? "exit=" + p.exitValue() : "running") + "\n" + new String(Files.readAllBytes(out.toPath()), UTF_8);
	}

	private static File withCron(String cron) throws Exception {
		File dir = Files.createTempDirectory("cron").toFile();
		String xml = new String(ReadConfig.class.getResourceAsStream("/cron.xml").readAllBytes(), UTF_8);
		// The shipped cron.xml is copied with the given cron inserted as the first child of crons.
		Files.write(new File(dir, "cron.xml").toPath(), xml.replace("<crons>", "<crons>" + cron).getBytes(UTF_8));
		return dir;
	}

	private static List<AlarmEntry> loaded(CronManager cm, String id) {
		List<AlarmEntry> found = new ArrayList<>();
		// Both active and removed crons are searched, so an entry is found in either list.
		List all = new ArrayList(cm.getAllCrons());
		all.addAll(cm.getRemovedCrons());
		for (Object o : all) {
			if (id.equals(((AlarmEntry) o).args.get("id"))) {
				found.add((AlarmEntry) o);
			}
		}
		return found;
	}

	private static Hashtable args(String id) {
		Hashtable args = new Hashtable();
		args.put("id", id);
		// methodname holds "cron-" plus the id, the name the database test searches for in the
		// cron table.
		args.put("methodname", "cron-" + id);
		return args;
	}

	private static int runs(String id) {
		AtomicInteger n = Job.runs.get(id);
		return n == null ? 0 : n.get();
	}

	private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// Fails with "timed out" once the deadline passes, checking every 50 ms until then.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	private interface Adding {
		Object add() throws Exception;
	}

	/**
	 * Passes only when the add throws PastDateException. A successful add fails the test, and any
	 * other exception propagates.
	 */
	private static void assertPast(Adding adding) throws Exception {
		try {
			adding.add();
			fail();
		} catch (PastDateException e) {
			// refused
		}
	}
}

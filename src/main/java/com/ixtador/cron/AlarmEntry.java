package com.ixtador.cron;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * One scheduled cron: the class and method to call, their arguments and the next time to run.
 * An entry is made in one of three forms:
 * <ul>
 * <li>a date: runs once at that time;</li>
 * <li>a delay in <b>seconds</b>: runs that many seconds from now, and again every delay seconds
 * if it is repetitive;</li>
 * <li>a time pattern of minute (0-59), hour (0-23), day of month (1-31), month (<b>1-12</b>,
 * January is 1), day of week (<b>1-7</b>, Sunday is 1, as in java.util.Calendar) and year, where
 * -1 stands for "any": runs at the next minute that matches every field. A pattern with an "any"
 * field is repetitive and runs again at each later match.</li>
 * </ul>
 * A time that is already past (a negative delay too), or a pattern that can never match again,
 * gives a PastDateException. Entries order by their alarm time.
 */
public class AlarmEntry implements Comparable {

	/** How many years ahead a time pattern is searched for its next match. */
	private static final int YEARS_TO_SEARCH = 10;

	long alarmTime;
	String className;
	String methodName;
	Hashtable args;
	boolean isRepetitive;
	boolean isIdempotent = true;

	private int delay = -1;
	private int minute = -1, hour = -1, dayOfMonth = -1, month = -1, dayOfWeek = -1, year = -1;

	public AlarmEntry(Date date, String className, String methodName, Hashtable args) throws PastDateException {
		this.className = className;
		this.methodName = methodName;
		this.args = args;
		this.alarmTime = date.getTime();
		if (alarmTime < System.currentTimeMillis()) {
			throw new PastDateException();
		}
	}

	public AlarmEntry(boolean isIdempotent, int delay, boolean isRepetitive, String className, String methodName, Hashtable args) throws PastDateException {
		this.isIdempotent = isIdempotent;
		this.delay = delay;
		this.isRepetitive = isRepetitive;
		this.className = className;
		this.methodName = methodName;
		this.args = args;
		this.alarmTime = System.currentTimeMillis() + delay * 1000L;
		if (delay < 0) {
			throw new PastDateException();
		}
	}

	public AlarmEntry(boolean isIdempotent, int minute, int hour, int dayOfMonth, int month, int dayOfWeek, int year, String className, String methodName, Hashtable args) throws PastDateException {
		this.isIdempotent = isIdempotent;
		this.minute = minute;
		this.hour = hour;
		this.dayOfMonth = dayOfMonth;
		this.month = month;
		this.dayOfWeek = dayOfWeek;
		this.year = year;
		this.className = className;
		this.methodName = methodName;
		this.args = args;
		this.isRepetitive = minute == -1 || hour == -1 || dayOfMonth == -1 || month == -1 || dayOfWeek == -1 || year == -1;
		this.alarmTime = nextMatch(System.currentTimeMillis());
		if (alarmTime < 0) {
			throw new PastDateException();
		}
	}

	/**
	 * Moves a repetitive entry to its next run: delay seconds on for the delay form, the next
	 * matching minute for a time pattern. An entry with no later run keeps its time and stops
	 * repeating.
	 */
	public void updateAlarmTime() {
		long now = System.currentTimeMillis();
		if (delay >= 0) {
			do {
				alarmTime += Math.max(delay, 1) * 1000L;
			} while (alarmTime <= now);
		} else if (isRepetitive) {
			long next = nextMatch(Math.max(now, alarmTime));
			if (next < 0) {
				isRepetitive = false;
			} else {
				alarmTime = next;
			}
		}
	}

	/**
	 * The first whole minute strictly after the given time that matches the pattern, or -1.
	 */
	private long nextMatch(long after) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(after);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, 1);
		int lastYear = cal.get(Calendar.YEAR) + YEARS_TO_SEARCH;
		while (cal.get(Calendar.YEAR) <= lastYear) {
			if (year != -1 && cal.get(Calendar.YEAR) > year) {
				return -1;
			} else if (year != -1 && cal.get(Calendar.YEAR) < year) {
				cal.set(year, Calendar.JANUARY, 1, 0, 0);
			} else if (month != -1 && cal.get(Calendar.MONTH) + 1 != month) {
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.add(Calendar.MONTH, 1);
			} else if ((dayOfMonth != -1 && cal.get(Calendar.DAY_OF_MONTH) != dayOfMonth)
					|| (dayOfWeek != -1 && cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} else if (hour != -1 && cal.get(Calendar.HOUR_OF_DAY) != hour) {
				cal.set(Calendar.MINUTE, 0);
				cal.add(Calendar.HOUR_OF_DAY, 1);
			} else if (minute != -1 && cal.get(Calendar.MINUTE) != minute) {
				cal.add(Calendar.MINUTE, 1);
			} else {
				return cal.getTimeInMillis();
			}
		}
		return -1;
	}

	public int compareTo(Object o) {
		long other = ((AlarmEntry) o).alarmTime;
		return alarmTime < other ? -1 : (alarmTime == other ? 0 : 1);
	}

	public String toString() {
		return "AlarmEntry[" + className + "." + methodName + " at " + new Date(alarmTime)
				+ (isRepetitive ? ", repetitive" : "") + ", args=" + args + "]";
	}
}

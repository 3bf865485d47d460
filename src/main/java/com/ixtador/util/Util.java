package com.ixtador.util;

import com.ixtador.core.mail.InternalNotificationMail;
import com.ixtador.core.util.NetUtil;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.messenger.MessengerParameter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole application: input clean-up, result set conversion,
 * reflective invocation of business methods and error mails.
 */
public class Util {

	static Logger cat = new Logger(Util.class.getName());

	/**
	 * Returns null for a null or blank value, otherwise the trimmed value.
	 */
	public static String parseData(String data) {
		if (data == null || data.trim().length() == 0) {
			return null;
		}
		return data.trim();
	}

	/**
	 * Returns null for a null or empty array, otherwise the array itself.
	 */
	public static String[] parseData(String[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return data;
	}

	public static int[] parseData(int[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return data;
	}

	/**
	 * The stack trace of e as text; "" for null.
	 */
	public static String getStackTrace(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getFormattedDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The current time in the given SimpleDateFormat pattern.
	 */
	public static String getFormattedDate(String pattern) {
		return getFormattedDate(new Date(), pattern);
	}

	/**
	 * Every row of rs, keyed "1".."n"; each row maps the column label to its value as a String.
	 * A SQL NULL is stored as "".
	 */
	public static Hashtable getHashFromResultSet(ResultSet rs) throws IxtaDorException {
		Hashtable rows = new Hashtable();
		try {
			int rowNo = 0;
			while (rs.next()) {
				rows.put(String.valueOf(++rowNo), getRow(rs));
			}
		} catch (SQLException e) {
			throw new SqlException(Util.class, e, "error");
		}
		return rows;
	}

	/**
	 * The first row of rs as column label to value; empty if there is no row.
	 */
	public static Hashtable getDetailedHashFromResultSet(ResultSet rs) throws IxtaDorException {
		try {
			if (rs.next()) {
				return getRow(rs);
			}
		} catch (SQLException e) {
			throw new SqlException(Util.class, e, "error");
		}
		return new Hashtable();
	}

	/**
	 * Maps the first column of each row to the second (to the first itself when there is only
	 * one column). Rows with a NULL name are skipped, a NULL value becomes "".
	 */
	public static Hashtable getNameValueHashFromResultSet(ResultSet rs) throws IxtaDorException {
		Hashtable hash = new Hashtable();
		try {
			int valueColumn = rs.getMetaData().getColumnCount() > 1 ? 2 : 1;
			while (rs.next()) {
				String name = rs.getString(1);
				String value = rs.getString(valueColumn);
				if (name != null) {
					hash.put(name, value == null ? "" : value);
				}
			}
		} catch (SQLException e) {
			throw new SqlException(Util.class, e, "error");
		}
		return hash;
	}

	private static Hashtable getRow(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		Hashtable row = new Hashtable();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String value = rs.getString(i);
			row.put(meta.getColumnLabel(i), value == null ? "" : value);
		}
		return row;
	}

	public static String getDelimitedList(String[] values, String delimiter) {
		if (values == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(delimiter);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String getDelimitedList(int[] values, String delimiter) {
		if (values == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(delimiter);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Splits s on the literal delimiter; null for a null s.
	 */
	public static String[] getStringArray(String s, String delimiter) {
		if (s == null) {
			return null;
		}
		return s.split(Pattern.quote(delimiter));
	}

	/**
	 * The array as a Vector; an empty Vector for null.
	 */
	public static Vector getVectorFromArray(Object[] array) {
		Vector vector = new Vector();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				vector.add(array[i]);
			}
		}
		return vector;
	}

	public static boolean containsValue(String[] array, String value) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null ? value == null : array[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses the HTML encoding of &lt; &gt; &quot; &#39; and &amp;.
	 */
	public static String htmlDecode(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
				.replaceAll("&#39;", "'").replaceAll("&amp;", "&");
	}

	public static long getMinValue(List<Long> values) {
		long min = Long.MAX_VALUE;
		for (Long value : values) {
			min = Math.min(min, value.longValue());
		}
		return min;
	}

	public static long getMaxValue(List<Long> values) {
		long max = Long.MIN_VALUE;
		for (Long value : values) {
			max = Math.max(max, value.longValue());
		}
		return max;
	}

	public static double getAvgValue(List<Long> values) {
		if (values.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Long value : values) {
			sum += value.longValue();
		}
		return sum / values.size();
	}

	/**
	 * Creates className through its (Call) constructor and calls methodName with the parameters'
	 * types and values. Any failure, including one thrown by the method, comes back as an
	 * IxtaDorException.
	 */
	public static Object invoke(Call callObj, String className, String methodName, Vector params) throws IxtaDorException {
		cat.debug("Invoking " + className + "." + methodName + " with " + params);
		int count = params == null ? 0 : params.size();
		Class[] types = new Class[count];
		Object[] values = new Object[count];
		for (int i = 0; i < count; i++) {
			MessengerParameter param = (MessengerParameter) params.elementAt(i);
			types[i] = param.getType();
			values[i] = param.getValue();
		}
		try {
			Class cls = Class.forName(className);
			Object target = cls.getConstructor(new Class[] {Call.class}).newInstance(new Object[] {callObj});
			Method method = cls.getMethod(methodName, types);
			return method.invoke(target, values);
		} catch (Throwable e) {
			throw IxtaDorException.getException(Util.class, e, "error");
		}
	}

	/**
	 * A GET request to url; its reply as text.
	 */
	public static String sendHttpRequest(String url) throws IxtaDorException {
		try {
			return NetUtil.sendHttpRequest(url, "", "GET");
		} catch (Exception e) {
			throw IxtaDorException.getException(Util.class, e, "error");
		}
	}

	/**
	 * Sends the error_notification_mail template to the given address.
	 */
	public static void sendErrorMail(String to, String subject, Throwable e, String methodName, String className, Hashtable otherInfo) throws IxtaDorException {
		Mail.sendMail(to, "", "", "error_notification_mail", Language.getDefaultLanguage(),
				getErrorMailInfo("", subject, e, methodName, className, otherInfo));
	}

	/**
	 * Sends the error_notification_mail template to the AdminGroup notification group.
	 */
	public static void sendErrorMail(String subject, Throwable e, String methodName, String className, Hashtable otherInfo) throws IxtaDorException {
		InternalNotificationMail.send("AdminGroup", "error_notification_mail",
				getErrorMailInfo("AdminGroup", subject, e, methodName, className, otherInfo));
	}

	private static Hashtable getErrorMailInfo(String notificationType, String subject, Throwable e, String methodName, String className, Hashtable otherInfo) {
		Hashtable mailInfo = new Hashtable();
		mailInfo.put("subject", subject);
		mailInfo.put("class", className == null ? "" : className);
		mailInfo.put("method", methodName == null ? "" : methodName);
		mailInfo.put("notificationtype", notificationType);
		if (e != null) {
			mailInfo.put("errormessage", String.valueOf(e.getMessage()));
			mailInfo.put("stacktrace", getStackTrace(e));
		}
		if (otherInfo != null) {
			mailInfo.put("otherinfo", otherInfo);
		}
		return mailInfo;
	}
}

package com.ixtador.mfl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mail template tags. A tag is written <#...#>:
 * <ul>
 * <li><code>&lt;#=name#&gt;</code> is replaced by the value of name in the data (nothing when the
 * data has no such value);</li>
 * <li><code>&lt;#loop=name#&gt;...&lt;#/loop#&gt;</code> marks a block that replaceLoop repeats
 * once per entry of the nested Hashtable held under name; inside the block
 * <code>&lt;#=key#&gt;</code> and <code>&lt;#=value#&gt;</code> stand for the entry's key and value,
 * and the block's other tags are filled from the outer data.</li>
 * </ul>
 */
public class Mfl {

	private static final Pattern TAG = Pattern.compile("<#(.*?)#>", Pattern.DOTALL);
	private static final Pattern VALUE_TAG = Pattern.compile("<#=(.*?)#>", Pattern.DOTALL);
	private static final Pattern LOOP = Pattern.compile("<#loop=(.*?)#>(.*?)<#/loop#>", Pattern.DOTALL);

	/**
	 * Fills every <#=name#> tag of text from data.
	 */
	public static String replaceData(String text, Hashtable data) {
		if (text == null) {
			return null;
		}
		Matcher m = VALUE_TAG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = data == null ? null : data.get(m.group(1).trim());
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Repeats each loop block once per entry of its nested Hashtable, then fills the remaining
	 * tags as replaceData does.
	 */
	public static String replaceLoop(String text, Hashtable data) {
		if (text == null) {
			return null;
		}
		Matcher m = LOOP.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object nested = data == null ? null : data.get(m.group(1).trim());
			StringBuffer block = new StringBuffer();
			if (nested instanceof Hashtable) {
				for (Enumeration keys = ((Hashtable) nested).keys(); keys.hasMoreElements();) {
					Object key = keys.nextElement();
					Hashtable entry = new Hashtable();
					if (data != null) entry.putAll(data);
					entry.put("key", key);
					entry.put("value", ((Hashtable) nested).get(key));
					block.append(replaceData(m.group(2), entry));
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
		}
		m.appendTail(sb);
		return replaceData(sb.toString(), data);
	}

	/**
	 * Only the tags of text, in their order.
	 */
	public static String getBoiledData(String text) {
		StringBuffer sb = new StringBuffer();
		if (text != null) {
			Matcher m = TAG.matcher(text);
			while (m.find()) {
				sb.append(m.group());
			}
		}
		return sb.toString();
	}

	/**
	 * Checks that translatedText keeps every tag of defaultText. "mfltagspresent" is "true" or
	 * "false"; when false, "error" holds a Vector of the missing tags without their <# #>.
	 */
	public static Hashtable compareTags(String defaultText, String translatedText) {
		Vector present = new Vector();
		Matcher m = TAG.matcher(translatedText == null ? "" : translatedText);
		while (m.find()) {
			present.add(m.group(1));
		}
		Vector missing = new Vector();
		m = TAG.matcher(defaultText == null ? "" : defaultText);
		while (m.find()) {
			if (!present.contains(m.group(1)) && !missing.contains(m.group(1))) {
				missing.add(m.group(1));
			}
		}
		Hashtable result = new Hashtable();
		result.put("mfltagspresent", String.valueOf(missing.isEmpty()));
		if (!missing.isEmpty()) {
			result.put("error", missing);
		}
		return result;
	}
}

/*
 * Static validators that judge whether user-supplied strings and numbers have an acceptable
 * format, mostly answering true or false rather than throwing for bad input. Many checks anchor a
 * Jakarta RE pattern with ^ and $. Others go through matchRegex, which compiles an ORO Perl5
 * pattern that must cover the whole input. Regex setup failures become SystemException, and a bad
 * pattern in matchRegex becomes IxtaDorException, which most callers here rewrap. Checks with a
 * nullAllowed flag use it to decide a missing value before any pattern is tried.
 */
package com.ixtador.util;

import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SystemException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Validate the formatting for differents parameters used.
 */
public class FormatChecker {

	/**
	 * Logger shared by the checks for their entry, exit and match messages.
	 */
	static Logger cat = new Logger(FormatChecker.class.getName());
	/**
	 * Instance used only so exceptions built in static code can name this class.
	 */
	static FormatChecker fc = new FormatChecker();

	/*
	 * Checks if Integer is numeric or not
	 */
	
	public static boolean isNumeric(String str) throws SystemException {

		cat.info("Entering isNumeric with value = " + str);

		//return false if input parameter is null
		if (str == null) {
			return false;
		}

		//return false if input parameter is not numeric
		RE r;
		try {
			// The ^ and $ anchors make the pattern span the whole string, so "123" passes while
			// "12a", "-1" and "" fail.
			r = new RE("^[0-9]+$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"There was an error while performing the regex", "error");
		}
		cat.info("Leaving isNumeric");
		if (r.match(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same shape as isNumeric but allows one decimal point; a sign, an exponent or a bare "." is
	 * rejected.
	 */
	public static boolean isFloat(String str) throws SystemException {

		cat.info("Entering isFloat with value = " + str);

		//return false if input parameter is null
		if (str == null) {
			return false;
		}

		//return false if input parameter is not numeric
		RE r;
		try {
			// Digits with at most one dot, e.g. "12", "1.5", "12." or ".5".
			r = new RE("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"There was an error while performing the regex", "error");
		}
		cat.info("Leaving isNumeric");
		if (r.match(str)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Checks validity of Zip or Postal Code
	 */

	public static boolean checkZipCode(String zip) throws SystemException {

		cat.info("Entered checkZipCode with " + zip);
		// A null result from Util.parseData ends the check with false before any pattern is built;
		// the pattern is then matched against the original zip argument.
		if (Util.parseData(zip) == null) {
			return false;
		}

		RE r;
		try {
			// Letters, digits, spaces and hyphens only, at least one of them, as in "SW1A 1AA" or
			// "12345-6789".
			r = new RE("^[0-9A-Za-z \\-][0-9A-Za-z \\-]*$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"There was an error while performing the regex", "error");
		}

		boolean ret = r.match(zip);
		if (ret)
			cat.debug("FormatChecker match TRUE");
		else
			cat.debug("FormatChecker match FALSE");

		return ret;
	}

	/*
	 * Check validity of address field
	 */
	public static boolean checkAddress(String address, boolean nullAllowed)
			throws SystemException {

		cat.info("Entering checkAddress with <" + address + ">");
		// A value that Util.parseData maps to null is judged only by nullAllowed.
		if (Util.parseData(address) == null) {

			if (nullAllowed) {
				cat.info("Leaving checkAddress with true");
				return true;
			} else {
				cat.info("Leaving checkAddress with false");
				return false;
			}
		}
		try {
			// The pattern must cover the whole address: the first run may hold ! & # - and double
			// quotes but no space, and the rest adds spaces and punctuation such as , . / ( ) : ;
			// ' @, so "12 Main St., Apt #4" passes.
			return (matchRegex(
					"^[!0-9A-Za-z&#\\-\"]+[0-9A-Za-z \\-\\.,/\\(\\)#&:;'@\"]*", address));
		} catch (IxtaDorException e1) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");

		}
	}

	/*
	 * Check validity of name field
	 */

	public static boolean checkName(String name, boolean nullAllowed)
			throws SystemException {

		cat.info("Entering checkName with " + name);
		if (Util.parseData(name) == null) {

			if (nullAllowed) {
				cat.info("Leaving checkName with true");
				return true;
			} else {
				cat.info("Leaving checkName with false");
				return false;
			}
		}
		try {
			// Must start with a letter or digit, and later characters may also be spaces, - . , /
			// & ( ) or apostrophes, so "O'Neil & Sons" passes while " Bob" and "Bob!" fail.
			return (matchRegex(
					"^[0-9A-Za-z]+[0-9A-Za-z \\-\\.,/&\\(\\)']*", name));
		} catch (IxtaDorException e1) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
	}

	/**
	 * Unsigned decimal check where "42", "3." and ".5" pass; an IxtaDorException from a bad
	 * pattern reaches the caller unwrapped.
	 */
	public static boolean checkNumeric(String number) throws IxtaDorException {

		cat.info("Entered checkNumeric with " + number);
		if (Util.parseData(number) == null) {

			return false;
		}
		return (matchRegex("[0-9]+\\.?[0-9]*|\\.[0-9]+", number));
	}

	public static boolean checkNumeric(String number, int maxDecimalPlaces)
			throws IxtaDorException {

		cat.info("Entered checkNumeric with " + number + ", "
				+ maxDecimalPlaces);
		if (Util.parseData(number) == null) {

			return false;
		}

		// Zero decimal places allows only whole numbers, even when a dot is present.
		if (maxDecimalPlaces == 0) {
			return (matchRegex("[0-9]+", number));
		}
		// With a dot, at most maxDecimalPlaces digits may follow it; for 2, "3.14" and "3." pass
		// while "3.141" and ".5" fail, since the integer part is required here.
		if (number.indexOf(".") > -1) {
			return (matchRegex("[0-9]+\\.[0-9]{0," + maxDecimalPlaces + "}", number));
		} else {
			return (matchRegex("[0-9]+", number));
		}
	}

	/**
	 * Check validity of URL
	 * 
	 * @param url
	 *            website
	 * @param protocolRequired
	 *            boolean
	 * @throws SystemException
	 *             generic ixtador exception
	 * @return true if URL is correct
	 */
	public static boolean checkURL(String url, boolean protocolRequired)
			throws SystemException {

		return checkURL(url, protocolRequired, false);
	}

	/**
	 * Check validity of URL
	 * 
	 * @param url
	 *            website
	 * @param protocolRequired
	 *            boolean
	 * @param portAllowed
	 *            boolean
	 * @throws SystemException
	 *             generic ixtador exception
	 * @return true if URL is correct
	 */
	public static boolean checkURL(String url, boolean protocolRequired,
			boolean portAllowed) throws SystemException {

		cat.info("Entered checkURL");

		cat.debug("url: " + url + ", protocolRequired: " + protocolRequired);

		boolean result = false;
		// Null or blank input is rejected before any parsing.
		if (url == null || "".equals(url.trim()))
			return result;

		String URL = url.trim().toLowerCase();

		// Find ':' and "//"
		int index1 = URL.indexOf(":");
		int index2 = URL.indexOf("//");

		if (protocolRequired || index1 > 0 || index2 > 0) {

			// ':' should not occur after '//' and ':' and "//" should be
			// adjacent
			if (index1 > index2 || (index2 - index1) != 1) {

				return false;
			}

			// Check if protocol exists
			if (!URL.startsWith("http://") && !URL.startsWith("https://")) {

				return false;
			}
		}

		if (index1 > 0)
			URL = URL.substring(index2 + 2);

		cat.debug("URL w/o protocol: " + URL);

		String regX = "^[a-zA-Z0-9][a-zA-Z0-9\\-\\.]*";
		// With portAllowed the host may also carry : / ? = & , and _, so "a.com:8080/x?y=1"
		// passes; the default set allows only letters, digits, hyphens and dots.
		if (portAllowed)
			regX = "^[a-zA-Z0-9][a-zA-Z0-9\\-_:\\./?=&,]*";

		// A dot after the first character is required and a trailing dot is rejected, so
		// "localhost" and "a.com." fail while "a.com" passes.
		try {

			// Match with alphanumeric + hyphen + "."
			if ((URL.indexOf(".") > 0) && (matchRegex(regX, URL))
					&& (!URL.endsWith("."))) {

				return true;
			}
			return false;
		} catch (IxtaDorException e) {
			throw new SystemException(e.getClass(),
					"There was an error while performing the regex", "error");
		}
	}

	public static boolean checkURL(String url) {

		cat.info("Entering checkURL: " + url);
		Pattern pattern = Pattern
				.compile("^(([^:/?\\#]+):)(//([^/?\\#]*))([^?\\#]*)(\\?([^\\#]*))?(\\#(.*))?");

		Matcher matcher = pattern.matcher(url);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check validity of URL for static bar link
	 * 
	 * @param url
	 *            website
	 * @param protocolRequired
	 *            boolean
	 * @throws SystemException
	 *             generic ixtador exception
	 * @return true if URL is correct
	 */
	public static boolean checkStaticBarURL(String url,
			boolean protocolRequired, boolean portAllowed)
			throws SystemException {

		cat.info("Entered checkStaticcccccccccccccccURL");

		cat.info("urlfor static bar linkkkkkkkk: " + url + ", protocolRequired: "
				+ protocolRequired);

		boolean result = false;
		if (url == null || "".equals(url.trim()))
			return result;

		String URL = url.trim().toLowerCase();

		// Find ':' and "//"
		int index1 = URL.indexOf(":");
		int index2 = URL.indexOf("//");

		if (protocolRequired || index1 > 0 || index2 > 0) {

			// ':' should not occur after '//' and ':' and "//" should be
			// adjacent
			if (index1 > index2 || (index2 - index1) != 1) {

				return false;
			}

			// Check if protocol exists
			if (!URL.startsWith("http://") && !URL.startsWith("https://")) {

				return false;
			}
		}

		// As in checkURL, the protocol is stripped whenever a ':' is present, whatever
		// protocolRequired is.
		if (index1 > 0)
			URL = URL.substring(index2 + 2);

		cat.info("URL w/o protocol: " + URL);

		String regX = "^[a-zA-Z0-9][a-zA-Z0-9\\-\\.@]*";
		if (portAllowed)
			regX = "^[a-zA-Z0-9][a-zA-Z0-9\\-_:\\./?=&,@]*";

		try {
			cat.info("before match Regexp.....");

			// Match with alphanumeric + hyphen + "."

			if ((URL.indexOf(".") > 0) && (matchRegex(regX, URL))) {

				cat.info("valid urllllllllll");
				return true;
			}

			return false;
		} catch (IxtaDorException e) {
			throw new SystemException(e.getClass(),
					"There was an error while performing the regex", "error");
		}
	}

	/*
	 * Checks validity of branding URL
	 */

	public static boolean checkBrandingURL(String url) throws SystemException {

		cat.info("Entered checkBrandingURL with url: " + url);

		if (Util.parseData(url) == null) {

			return false;
		}

		try {
			// One or more labels each followed by a dot, then a TLD of at least two letters, with
			// no protocol, port or path: "shop.example.com" passes, while "example" and
			// "example.c1" fail.
			return (matchRegex(
					"^([a-zA-Z0-9][a-zA-Z0-9\\-]*\\.)+([a-zA-Z]{2,})$", url));
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"There was an error while performing the regex", "error");
		}

	}

	/*
	 * Checks validity of destination domain fwd url
	 */

	public static boolean checkDestinationDomainfwdURL(String url)
			throws SystemException {

		cat.info("Entered checkDestinationURL with url: " + url);

		if (Util.parseData(url) == null) {

			return false;
		}

		try {
			return (matchRegex(
					"^[a-zA-Z0-9][a-zA-Z0-9\\-_:\\./?=+~#,%$*@&|]*", url));
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"There was an error while performing the regex", "error");
		}

	}

	public static boolean checkDomain(String domain, String tlds[])
			throws SystemException {

		cat.info("Entering checkDomain with domain = " + domain);

		// return false if input parameter is null
		if (domain != null && domain.length() <= 67) {

			StringBuffer tld = new StringBuffer("(");
			if (tlds != null) {
				for (int i = 0; i < tlds.length; i++) {
					tld.append("(" + tlds[i].replace(".", "\\.") + ")|");
				}
				// Replaces the trailing '|' with the closing bracket, e.g. {"com","co.uk"} gives
				// "((com)|(co\\.uk))".
				tld.setCharAt(tld.length() - 1, ')');
			} else {
				// Without a TLD list, any run of two or more letters or digits is accepted as the
				// TLD.
				tld.append("[a-zA-Z0-9]{2,})");
			}

			RE r;
			try {
				r = new RE("^[a-zA-Z0-9][a-zA-Z0-9\\-]*\\." + tld.toString()
						+ "$");
			} catch (Exception e) {
				throw new SystemException(fc.getClass(),
						"There was an error while performing the regex",
						"error");
			}
			if (r.match(domain)) {
				cat.info("Leaving checkDomain with true");
				return true;
			} else {

				cat.info("Leaving checkDomain with false");
				return false;
			}
		}
		return false;
	}

	/*
	 * Checks validity of Nameserver Name
	 */
	public static boolean checkNSName(String nsName) throws SystemException {
		return checkNSName(nsName, false);
	}

	public static boolean checkNSName(String nsName, boolean allowDotAtEnd)
			throws SystemException {

		cat.info("Entering checkNSName with name = " + nsName);

		// return false if input parameter is null
		if (nsName == null) {

			return false;
		}

		RE r;
		try {
			r = new RE("^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving checkNSName");
		if (r.match(nsName)) {

			return false;
		}

		try {
			// The name must end in an alphabetic TLD of two or more letters; allowDotAtEnd also
			// accepts one trailing dot, as in "ns1.example.com.".
			if (allowDotAtEnd)
				r = new RE(
						"^([a-zA-Z0-9][a-zA-Z0-9\\-]*\\.)+([a-zA-Z]{2,})(\\.)?$");
			else
				r = new RE(
						"^([a-zA-Z0-9][a-zA-Z0-9\\-]*\\.)+([a-zA-Z]{2,})$");

		} catch (RESyntaxException e) {

			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		if (r.match(nsName)) {

			cat.info("Nameserver format Match");
			return true;
		} else {

			return false;
		}
	}

	/*
	 * Checks validity of Website Name
	 */

	public static boolean checkWebsiteName(String nsName) throws SystemException {
		cat.info("Entering checkNSName with name = " + nsName);

		if (nsName == null)
			return false;

		// Trimming first keeps surrounding spaces from failing the check; labels may also contain
		// ':' after their first character.
		nsName = nsName.trim();
		try {

			return (matchRegex(
					"^([a-zA-Z0-9][a-zA-Z0-9\\-:]*\\.)+([a-zA-Z]{2,})$",
					nsName));

		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
	}

	public static boolean checkIP(String ip) throws SystemException {
		cat.info("Entering checkIP with ip = " + ip);

		// The value from Util.parseData replaces ip, and anything over 16 characters is turned
		// away before the regex, since a valid dotted quad has at most 15.
		ip = Util.parseData(ip);

		// return false if input parameter is null
		if (ip == null || ip.length() > 16) {
			return false;
		}

		// return false if ip does not match the format supplied
		if (!ip.matches("^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$")) {
			return false;
		}

		String[] quads = ip.split("\\.");
		for (String quad : quads) {
			int resIP = Integer.parseInt(quad);
			if (resIP < 0 || resIP > 255) {
				return false;
			}
		}

		cat.info("Leaving checkIP");
		return true;
	}

	/*
	 * Check validity of email
	 */

	public final static boolean checkEmail(String emailAddr,
			boolean nullAllowed) throws SystemException {

		cat.info("Entering checkEmail with emailAddr = " + emailAddr);

		// return false if input parameter is null
		if (emailAddr == null) {

			if (nullAllowed) {
				cat.info("Leaving checkEmail with true");
				return true;
			}
			cat.info("Leaving checkEmail with false");
			return false;
		}

		RE r;
		try {
			r = new RE("^[\\w\\-.+]+@[a-z0-9A-Z\\-]+(\\.[a-z0-9A-Z\\-]+)+$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving checkEmail");
		if (r.match(emailAddr)) {

			return true;
		}
		return false;
	}

	public final static boolean checkEmailPrefix(String emailPrefix,
			boolean nullAllowed) throws SystemException {

		cat.info("Entering checkEmailPrefix with emailPrefix = " + emailPrefix);

		// return false if input parameter is null
		if (emailPrefix == null) {

			if (nullAllowed) {
				cat.info("Leaving emailPrefix with true");
				return true;
			}
			cat.info("Leaving emailPrefix with false");
			return false;
		}

		RE r;
		try {
			// Only the part before '@' is checked: letters, digits, hyphens, dots and underscores,
			// so "a+b" fails here though checkEmail accepts it inside a full address.
			r = new RE("^[a-z0-9A-Z\\-\\._]+$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving emailPrefix");
		if (r.match(emailPrefix)) {

			return true;
		}
		return false;
	}

	public final static boolean checkFromName(String fromName,
			boolean nullAllowed) throws SystemException {

		cat.out("I am here");

		cat.info("Entering checkFromName with fromName = " + fromName);

		// return false if input parameter is null
		if (fromName == null) {

			if (nullAllowed) {
				cat.info("Leaving checkFromName with true");
				return true;
			}
			cat.info("Leaving checkFromName with false");
			return false;
		}

		try {
			// Must start with a letter or digit, after which spaces, hyphens, dots and underscores
			// are also allowed, so an empty string fails.
			return (matchRegex("^[0-9A-Za-z]+[0-9A-Za-z \\-\\._]*", fromName));
		} catch (IxtaDorException e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
	}

	/*
	 * Checks validity of a password string
	 */
	public final static boolean checkPassword(String passwd,
			boolean nullAllowed) {

		// Accepts 6 to 15 characters containing no space character; tabs and other whitespace are
		// not tested and no mix of character kinds is required.
		cat.info("Entering checkPasswd");
		// return false if input parameter is null
		if (passwd == null) {

			if (nullAllowed) {
				cat.info("Leaving checkPasswd with true");
				return true;
			}
			cat.info("Leaving checkPasswd with false");
			return false;
		}

		// we need at least six characters of password
		if (passwd.length() < 6) {

			cat.info("Leaving checkPasswd with false");
			return false;
		}

		// Password length restriction is 15
		if (passwd.length() > 15) {
			cat.info("Leaving checkPasswd with false as password is more than 15 characters.");
			return false;
		}

		// passwd string cannot contain spaces
		if (passwd.indexOf(" ") != -1) {

			return false;
		}

		cat.info("Leaving checkPasswd with true");
		return true;
	}

	public final static boolean checkPassword(String passwd,
			boolean nullAllowed, int maxChars) {

		// Same rules as the two-argument form with maxChars as the upper bound; a maxChars below 6
		// rejects every non-null password, and only the length is logged.
		cat.info("Entering checkPasswd ------- passwd.len: "
				+ (passwd == null ? "null" : String.valueOf(passwd.length()))
				+ " ------ maxChars: " + maxChars);
		// return false if input parameter is null
		if (passwd == null) {

			if (nullAllowed) {
				cat.info("Leaving checkPasswd with true");
				return true;
			}
			cat.info("Leaving checkPasswd with false");
			return false;
		}

		// we need at least six characters of password
		if (passwd.length() < 6) {

			cat.info("Leaving checkPasswd with false");
			return false;
		}

		// Password length restriction should be less than or equal to a
		// specified number

		if (passwd.length() > maxChars) {
			cat
					.info("Leaving checkPasswd with false as password is more than "
							+ maxChars + " characters.");
			return false;
		}

		// passwd string cannot contain spaces
		if (passwd.indexOf(" ") != -1) {

			return false;
		}

		cat.info("Leaving checkPasswd with true");
		return true;
	}

	public final static boolean checkPhoneCountryCode(String code,
			boolean nullAllowed) throws SystemException {

		cat.info("Entering checkPhoneCountryCode");

		// The value from Util.parseData is the one tested, and a null result is judged by
		// nullAllowed.
		code = Util.parseData(code);

		if (code == null) {

			if (nullAllowed) {
				cat.info("Leaving checkPhoneCountryCode with true");
				return true;
			}
			cat.info("Leaving checkPhoneCountryCode with false");
			return false;
		}

		RE r;
		try {
			// One to three digits with no leading '+', so "44" passes and "+44" fails.
			r = new RE("^[0-9]{1,3}$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving checkPhoneCountryCode");
		if (r.match(code)) {
			return true;
		} else {
			return false;
		}
	}

	public final static boolean checkPhoneNo(String phone, boolean nullAllowed)
			throws SystemException {

		cat.info("Entering checkPhoneNo");

		phone = Util.parseData(phone);

		if (phone == null) {

			if (nullAllowed) {
				cat.info("Leaving checkPhoneNo with true");
				return true;
			}
			cat.info("Leaving checkPhoneNo with false");
			return false;
		}

		RE r;
		try {
			// Four to twelve digits only, so spaces, dashes and brackets fail.
			r = new RE("^[0-9]{4,12}$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving checkPhoneNo");
		if (r.match(phone)) {
			return true;
		} else {
			return false;
		}
	}

	public final static boolean checkPhoneExt(String phone, boolean nullAllowed)
			throws SystemException {

		cat.info("Entering checkPhoneExt");
		// return false if input parameter is null
		if (phone == null) {
			if (nullAllowed) {
				cat.info("Leaving checkPhoneExt with true");
				return true;
			}
			cat.info("Leaving checkPhoneExt with false");
			return false;
		}

		RE r;
		try {
			// The raw value is tested here without Util.parseData; only null is decided by
			// nullAllowed, and "" fails this one-to-six-digit pattern.
			r = new RE("^[0-9]{1,6}$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving checkPhoneExt");
		if (r.match(phone)) {
			return true;
		} else {
			return false;
		}
	}

	public final static boolean checkPhoneFax(String number)
			throws SystemException {

		cat.info("Entering checkPhoneFax with number = " + number);
		RE r;
		try {

			// A '+', a country code of one to three digits, a '.', then four to twelve digits, as
			// in "+1.5551234567".
			r = new RE("^\\+[0-9]{1,3}\\.[0-9]{4,12}$");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}
		cat.info("Leaving checkPhoneFax");
		if (r.match(number)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Checks date of birth
	 */
	public static boolean checkDateOfBirth(int dob, boolean nullAllowed)
			throws SystemException {

		return true;
	}

	/*
	 * Checks Sex
	 */
	public static boolean checkSex(String sex, boolean nullAllowed) {

		if (sex == null) {
			if (nullAllowed) {
				return true;
			} else {
				return false;
			}
		}

		// Case-sensitive: only lowercase "m", "f" and "u" pass, so "M" fails.
		if ((sex.equals("m")) || (sex.equals("f")) || (sex.equals("u"))) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Checks order by tag : should check if the tables are among those in the
	 * search
	 */
	/*
	 * Checks for the validity of orderBy clause in the select statement.
	 */
	public final static boolean checkOrderBy(String[] orderBy,
			String[] tableName) throws SystemException {
		int j = 0;
		String cutStr;

		cat.info("Entering checkOrderBy");
		boolean match = false;
		// A missing orderBy list passes, while a missing tableName list is an error rather than a
		// false result.
		if (orderBy == null)
			return true;

		if (tableName == null)
			throw new SystemException(fc.getClass(),
					"TableName is null!", "error");

		for (int i = 0; i < orderBy.length; i++) {
			match = false;
			// Empty entries are skipped and need no matching table.
			if (orderBy[i] == null || (orderBy[i].equals(""))) {
				continue;
			}
			// Both arrays are lowercased in place, so the caller sees its entries changed after
			// the call.
			orderBy[i] = orderBy[i].toLowerCase();

			for (j = 0; j < tableName.length; j++) {
				if (tableName[j] == null || (tableName[j].equals(""))) {

					continue;
				}
				tableName[j] = tableName[j].toLowerCase();

				// Each entry must look like "table.column"; an entry with no dot throws, but only
				// once a non-empty table name is reached in the inner loop.
				int start = orderBy[i].indexOf(".");
				if (start == -1)
					throw new SystemException(fc.getClass(),
							"malformed tablename = " + orderBy[i], "error");

				else
					cutStr = orderBy[i].substring(0, start);

				if (cutStr.equals(tableName[j])) {
					match = true;
				}
			}
			// An entry whose prefix before the first dot equals no table name fails the whole
			// check; with tables {"users"}, "Users.name" passes and "orders.id" returns false. If
			// every table name is empty, each non-empty entry fails here.
			if (!match) {
				cat.info("Leaving checkOrderBy with false");
				return false;
			}

		}
		cat.info("Leaving checkOrderBy with true");
		return true;
	}

	/*
	 * Performs a regex match.
	 */
	public static boolean matchRegex(String regex, String inputStr)
			throws IxtaDorException {

		// A new compiler and matcher are built on every call, and Perl5Matcher.matches succeeds
		// only when the pattern covers the whole input, which is why callers may leave out ^ and
		// $.
		try {
			Perl5Compiler compiler = new Perl5Compiler();
			Perl5Matcher matcher = new Perl5Matcher();

			org.apache.oro.text.regex.Pattern pattern = compiler.compile(regex);

			// Create an input object for the pattern matcher to match.
			PatternMatcherInput input = new PatternMatcherInput(inputStr);

			boolean matchBool = matcher.matches(input, pattern);

			if (matchBool == false) {
				return false;
			}
		} catch (MalformedPatternException mpe) {
			cat.error("Bad pattern. Unable to compile the regex : "
					+ mpe.getMessage());
			// Only a bad pattern surfaces as IxtaDorException; any other failure is rethrown as
			// SystemException.
			throw new IxtaDorException(fc.getClass(), mpe, "error");
		} catch (Exception e) {
			throw new SystemException(fc.getClass(),
					"Exception during RegEx", "error");
		}

		return true;
	}

	public final static boolean checkDateTime(int month, int day, int year,
			int hour, int min, int sec) {

		GregorianCalendar gcDate = new GregorianCalendar();
		gcDate.clear();
		// A cleared, non-lenient calendar throws for an impossible field instead of rolling it
		// over; hours run 0 to 23 and minutes and seconds 0 to 59, so hour 24 gives false.
		gcDate.setLenient(false);

		gcDate.set(year, month, day, hour, min, sec);
		try {
			// set() only stores the fields, and get() forces them to be computed and validated,
			// which is why its result is ignored.
			gcDate.get(Calendar.DAY_OF_MONTH);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final static boolean checkDate(int month, int day, int year) {

		GregorianCalendar gcDate = new GregorianCalendar();
		gcDate.clear();
		gcDate.setLenient(false);

		// Month is zero-based, so checkDate(1, 30, y) is false for any year and checkDate(1, 29,
		// y) is true only in leap years.
		gcDate.set(year, month, day);
		try {
			gcDate.get(Calendar.DAY_OF_MONTH);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkMacAddress(String macAddress)
			throws SystemException {

		cat.info("Entering checkMacAddress");
		// return false if input parameter is null
		if (macAddress == null || (macAddress.length()) > 17
				|| (macAddress.equals(""))) {
			return false;
		}
		RE r;
		try {
			// Six hexadecimal pairs joined by hyphens in any letter case, as in
			// "00-1A-2b-3C-4d-5E"; colon-separated forms fail, and null, empty or
			// over-17-character values are turned away before this.
			String pattern = "^[a-fA-F0-9]{2}\\-[a-fA-F0-9]{2}\\-[a-fA-F0-9]{2}\\-[a-fA-F0-9]{2}\\-[a-fA-F0-9]{2}\\-[a-fA-F0-9]{2}$";
			r = new RE(pattern);
		} catch (Exception e) {
			throw new SystemException("test", "Exception during RegEx",
					"error");
		}
		cat.info("Leaving checkMacAddress");
		if (r.match(macAddress)) {
			return true;
		} else {
			return false;
		}
	}

}

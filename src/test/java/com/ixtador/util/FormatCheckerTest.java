/*
 * Calls the static FormatChecker validators with valid and invalid inputs for passwords, IP
 * addresses, mail addresses, phone numbers, dates, URLs, domains against a list of suffixes,
 * nameserver names and numeric strings.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class FormatCheckerTest {

	@Test
	public void passwordsIpsAndMails() throws Exception {
		assertTrue(FormatChecker.checkPassword("abcdef", false));
		assertFalse(FormatChecker.checkPassword("abc def", false));
		assertFalse(FormatChecker.checkPassword("abc", false));
		// Surrounding spaces are accepted, while an octet above 255 is not.
		assertTrue(FormatChecker.checkIP(" 1.2.3.4 "));
		assertFalse(FormatChecker.checkIP("256.1.1.1"));
		assertTrue(FormatChecker.checkEmail("ann@example.com", false));
		assertFalse(FormatChecker.checkEmail("ann.example.com", false));
		assertTrue(FormatChecker.checkPhoneFax("+44.2071234567"));
		assertFalse(FormatChecker.checkDate(1, 30, 2023));
	}

	@Test
	public void urlsWithOrWithoutProtocol() throws Exception {
		assertTrue(FormatChecker.checkURL("http://example.com", false));
		assertTrue(FormatChecker.checkURL("example.com", false));
		// With true, a URL without a protocol is refused. ftp is refused either way.
		assertFalse(FormatChecker.checkURL("example.com", true));
		assertFalse(FormatChecker.checkURL("ftp://example.com", false));
		assertTrue(FormatChecker.checkURL("https://example.com/a?b=1"));
	}

	@Test
	public void domainsAndNameservers() throws Exception {
		assertTrue(FormatChecker.checkDomain("example.co.uk", new String[] {"com", "co.uk"}));
		// The suffix must match as a whole: the dot in co.uk is not a wildcard, so coxuk fails.
		assertFalse(FormatChecker.checkDomain("example.coxuk", new String[] {"com", "co.uk"}));
		assertTrue(FormatChecker.checkNSName("ns1.example.com", true));
		// A trailing dot is allowed, while a bare IP address is not a nameserver name.
		assertTrue(FormatChecker.checkNSName("ns1.example.com.", true));
		assertFalse(FormatChecker.checkNSName("ns1.example.com!!", true));
		assertFalse(FormatChecker.checkNSName("1.2.3.4"));
	}

	@Test
	public void numbers() throws Exception {
		assertTrue(FormatChecker.isFloat("1.5"));
		assertFalse(FormatChecker.isFloat("1.2.3"));
		assertFalse(FormatChecker.isFloat("."));
		assertTrue(FormatChecker.checkNumeric("12"));
		assertFalse(FormatChecker.checkNumeric("1.2.3"));
		assertTrue(FormatChecker.checkNumeric("12.5", 2));
		// The second argument limits the digits after the point, so 12.345 with three decimals
		// fails.
		assertFalse(FormatChecker.checkNumeric("12.345", 2));
	}
}

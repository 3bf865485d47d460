/*
 * Unit checks for the core helpers. They cover time zone labels against their offsets, HTTP date
 * formatting, IP address conversion both ways, host lookup, HTTP requests against a local echo
 * server, and the expression parser's results and errors.
 */
package com.ixtador.core.util;

import static org.junit.Assert.*;

import com.ixtador.error.IxtaDorException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CoreUtilTest {

	@Test
	public void everyTimeZoneLabelMatchesItsOffset() {
		// Only labels that carry "[GMT+hh:mm]" or "[GMT-hh:mm]" are checked; others are skipped.
		// For example, "[GMT-05:30]" gives (5*60+30)*60000 = 19800000, negated to -19800000, which
		// must equal the zone's raw offset in milliseconds.
		Pattern p = Pattern.compile("\\[GMT([+-])(\\d\\d):(\\d\\d)\\]");
		Map map = TimeZoneHelper.getTimeZoneMap();
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String label = (String) i.next();
			Matcher m = p.matcher(label);
			if (!m.find()) continue;
			int ms = (Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3))) * 60000;
			assertEquals(label, m.group(1).equals("-") ? -ms : ms, TimeZoneHelper.getTimeZone(label).getRawOffset());
		}
	}

	@Test
	public void httpDateIsRfc1123InGmt() {
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", DateUtil.getHTTPDate(new Date(0)));
	}

	@Test
	public void ipAddressesConvertBothWays() throws Exception {
		// The address maps to 192*16777216 + 168*65536 + 1*256 + 10 = 3232235786. longToIp takes
		// that number as a string. An octet above 255 is refused with a message naming the
		// address.
		assertEquals(3232235786L, NetUtil.ipToLong("192.168.1.10"));
		assertEquals("192.168.1.10", NetUtil.longToIp("3232235786"));
		try {
			NetUtil.ipToLong("256.1.1.1");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("Invalid IP Address 256.1.1.1", e.getMessage());
		}
	}

	@Test
	public void localhostResolvesFromTheHostsFile() {
		assertTrue(NetUtil.getARecordIPs("localhost").contains("127.0.0.1"));
	}

	@Test
	public void httpRequestsSendTheirParametersAndHeaders() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The echo reply is the method, query and X-Test header on one line and the request body
		// on the next, each line ended by CRLF.
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			in.transferTo(body);
			String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst("X-Test") + "\r\n" + body + "\r\n";
			exchange.sendResponseHeaders(200, reply.length());
			exchange.getResponseBody().write(reply.getBytes());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			Hashtable headers = new Hashtable();
			headers.put("X-Test", "h");
			// The returned text has its CRLF line ends turned into \n and the final one dropped. A
			// POST carries the parameters as the body, with a null query. A GET puts them in the
			// query string. The method name is accepted in lower case.
			assertEquals("POST null h\na=1", NetUtil.sendHttpRequest(url, "a=1", "post", headers));
			assertEquals("GET b=2 h\n", NetUtil.sendHttpRequest(url, "b=2", "GET", headers));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void expressionsEvaluateWithVariables() throws Exception {
		MathematicalExpressionParser parser = new MathematicalExpressionParser();
		// With x bound to 2, "x*3+1" gives 2*3+1 = 7. The incomplete "1+" sets the error flag and
		// a non-empty message instead of throwing.
		parser.addVariable("x", 2);
		parser.parseExpression("x*3+1");
		assertFalse(parser.hasError());
		assertEquals(7.0, parser.getValue(), 0);
		parser.parseExpression("1+");
		assertTrue(parser.hasError());
		assertTrue(parser.getErrorInfo().length() > 0);
	}
}

/*
 * Starts the web application from src/main/webapp in Jetty under /ixtador and checks the init
 * servlet over HTTP. start binds to port 0 and keeps the chosen port and the ServletContext in
 * static fields that all tests share. It adds three mappings: GzipServlet, AnacreonInitServlet
 * with no init parameters, and AnacreonInitServlet with context and logpath. Tests request
 * /init?option=..., then look for the loaded readers among the context attributes and for seeded
 * values in ApplicationProperties, Language and CronManager. Tests that check context attributes
 * first remove the ones they assert on, so a value left by another test cannot satisfy them.
 */
package com.ixtador.core;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.filter.GZIPResponseWrapper;
import com.ixtador.cron.CronManager;
import com.ixtador.mvc.MappingsReader;
import com.ixtador.util.ActionXmlReader;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Language;
import com.ixtador.util.ListXmlReader;
import com.ixtador.util.MenuXmlReader;
import com.ixtador.util.ViewXmlsReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web application as web.xml starts it, in Jetty on a free port. */
public class AnacreonInitServletTest {

	/**
	 * Set once by start; the server stays up for every test in the class until stop.
	 */
	private static Server server;
	private static ServletContext context;
	private static int port;

	/** Writes the "text" parameter through a GZIPResponseWrapper. */
	public static class GzipServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
			GZIPResponseWrapper wrapper = new GZIPResponseWrapper(response);
			// The parameter is printed through the wrapper and finishResponse is called before
			// doGet returns; aGzippedResponseReadsBackAsWritten decompresses what this produces.
			wrapper.getWriter().print(request.getParameter("text"));
			wrapper.finishResponse();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/ixtador");
		// With the parent loader first, the webapp shares the test's static classes such as
		// ApplicationProperties, Language and CronManager, so what the servlet loads is what the
		// tests read.
		webapp.setParentLoaderPriority(true);
		webapp.addServlet(GzipServlet.class, "/gzip");
		// No init parameters here; withoutContextTheServletRefusesToStart expects a 500 from this
		// mapping.
		webapp.addServlet(AnacreonInitServlet.class, "/nocontext");
		ServletHolder nolog = webapp.addServlet(AnacreonInitServlet.class, "/nolog");
		nolog.setInitParameter("context", "/ixtador");
		// anUnopenableInitLogDoesNotStopTheLoading requests this mapping and still expects the
		// listxml reader to be loaded.
		nolog.setInitParameter("logpath", "target");
		server.setHandler(webapp);
		server.start();
		context = webapp.getServletContext();
		// Port 0 lets the system pick a free port; the port actually bound is read back from the
		// first connector.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ixtador" + path).openConnection();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		// Bytes are decoded as UTF-8, which the é in the gzip test depends on.
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String page(String path) throws Exception {
		HttpURLConnection con = get(path);
		// The path is the assertion message, so a wrong status names the request that caused it.
		assertEquals(path, 200, con.getResponseCode());
		return read(con.getInputStream());
	}

	private static void assertNoCache(HttpURLConnection con) {
		Map<String, List<String>> headers = con.getHeaderFields();
		assertEquals(Arrays.asList("no-cache"), headers.get("Pragma"));
		assertEquals("Thu, 13 Aug 1981 21:21:57 GMT", con.getHeaderField("Expires"));
		assertTrue(headers.get("Cache-Control").containsAll(Arrays.asList("no-cache", "must-revalidate", "no-store", "max-age=0")));
		// Last-Modified has no fixed value; parse throws if it is not an RFC 1123 date, and that
		// fails the test.
		DateTimeFormatter.RFC_1123_DATE_TIME.parse(con.getHeaderField("Last-Modified"));
	}

	/** Sets a message of the default language and a property in the database, to be loaded. */
	private static String seed() throws Exception {
		// nanoTime makes the text new on each call, so a value left by an earlier run cannot
		// satisfy the later equality checks.
		String text = "Started " + System.nanoTime();
		// The upserts keep the seed repeatable: an existing row with the same key takes the new
		// text instead of failing on the conflict.
		TestSupport.update("insert into language_message (messagename, languagecode, message) values ('web_start', 'en', ?) "
				+ "on conflict (messagename, languagecode) do update set message = excluded.message", text);
		TestSupport.update("insert into application_preference (catid, name, value) values (3, 'WEB_START', ?) "
				+ "on conflict (name) do update set value = excluded.value", text);
		return text;
	}

	@Test
	public void theStartPageListsEveryOptionWithNoCacheHeaders() throws Exception {
		// Without an option, /init is expected to list every option as a link back to /init under
		// the context path.
		HttpURLConnection con = get("/init");
		String page = read(con.getInputStream());
		for (String option : new String[] {"map", "properties", "multibutton", "viewxml", "listxml", "menuxml", "language", "cron", "All"})
			assertTrue(option, page.contains("<a href='/ixtador/init?option=" + option + "'>"));
		assertNoCache(con);
		// Starting the servlet stores the context path as the CONTEXT attribute.
		assertEquals("/ixtador", context.getAttribute("CONTEXT"));
	}

	@Test
	public void eachOptionLoadsItsPart() throws Exception {
		// Each pair is an option and the context attribute it should set. MULTIBUTTON is sent in
		// capitals while the start page links "multibutton", and the page is expected to echo it
		// as sent.
		String[][] options = {{"map", "mappings_obj"}, {"MULTIBUTTON", "multixml_key"}, {"viewxml", "ORDER"},
				{"listxml", "ListXMLReader"}, {"menuxml", "MenuXmlReaderKey"}};
		for (String[] option : options) {
			// Removing the attribute first means assertNotNull can only pass if this request set
			// it again.
			context.removeAttribute(option[1]);
			// Tags are stripped and whitespace trimmed, so only the message text is compared.
			assertEquals(option[0] + " Properties loaded successfully.", page("/init?option=" + option[0]).replaceAll("<[^>]*>", "").trim());
			assertNotNull(option[0], context.getAttribute(option[1]));
		}
		String text = seed();
		page("/init?option=properties");
		assertEquals(text, ApplicationProperties.getProperty("WEB_START"));
		// After reloading only properties, WEB_START already holds the seed but the message does
		// not. This shows each option reloads just its own part; the language option then brings
		// the message in.
		assertNotEquals(text, Language.getMessage("en", "web_start"));
		page("/init?option=language");
		assertEquals(text, Language.getMessage("en", "web_start"));
		page("/init?option=cron");
		assertTrue(CronManager.getStartUpCompleted());
	}

	@Test
	public void allLoadsEverything() throws Exception {
		for (String key : new String[] {"mappings_obj", "multixml_key", "ORDER", "ListXMLReader", "MenuXmlReaderKey"})
			context.removeAttribute(key);
		String text = seed();
		assertTrue(page("/init?option=All").contains("All Properties loaded successfully."));
		assertTrue(context.getAttribute("mappings_obj") instanceof MappingsReader);
		assertTrue(context.getAttribute("multixml_key") instanceof ActionXmlReader);
		assertTrue(context.getAttribute("ORDER") instanceof ViewXmlsReader);
		assertTrue(context.getAttribute("ListXMLReader") instanceof ListXmlReader);
		assertTrue(context.getAttribute("MenuXmlReaderKey") instanceof MenuXmlReader);
		assertEquals(text, ApplicationProperties.getProperty("WEB_START"));
		assertEquals(text, Language.getMessage("en", "web_start"));
		assertTrue(CronManager.getStartUpCompleted());
	}

	@Test
	public void anOptionIsEscapedInThePage() throws Exception {
		// %3Cb%3E%26 decodes to <b>&, which must come back HTML-escaped in the echoed message.
		assertTrue(page("/init?option=%3Cb%3E%26").contains("&lt;b&gt;&amp; Properties loaded successfully."));
		// A path parameter holding a quote is carried into every option link, so the quote must
		// appear as &#39; inside the single-quoted href.
		assertTrue(page("/init;a='b").contains("<a href='/ixtador/init;a=&#39;b?option=map'>"));
	}

	@Test
	public void withoutContextTheServletRefusesToStart() throws Exception {
		assertEquals(500, get("/nocontext").getResponseCode());
	}

	@Test
	public void anUnopenableInitLogDoesNotStopTheLoading() throws Exception {
		context.removeAttribute("ListXMLReader");
		page("/nolog?option=listxml");
		assertNotNull(context.getAttribute("ListXMLReader"));
	}

	@Test
	public void aGzippedResponseReadsBackAsWritten() throws Exception {
		// The query decodes to "héllo gzip": %C3%A9 is é in UTF-8 and + is a space.
		HttpURLConnection con = get("/gzip?text=h%C3%A9llo+gzip");
		assertEquals("gzip", con.getHeaderField("Content-Encoding"));
		assertEquals("héllo gzip", read(new GZIPInputStream(con.getInputStream())));
		// The gzip response is expected to carry the same no-cache headers as the init page.
		assertNoCache(con);
	}
}

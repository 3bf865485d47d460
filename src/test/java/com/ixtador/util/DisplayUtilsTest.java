/*
 * Checks the HTML that DisplayUtils writes to a JSP writer for information and error boxes. Out
 * collects the output in a string so each test can compare it, either in part for the table-based
 * boxes or exactly for the advanced div-based ones. The cases cover lists with several or null
 * entries, the support link choices, a connection message replaced by a fixed text, and markup
 * escaped in messages.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.mvc.Err;
import com.ixtador.mvc.Information;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.junit.Test;

public class DisplayUtilsTest {

	/** A JspWriter that keeps what is written, as a page's out would send it. */
	static class Out extends JspWriter {
		/**
		 * Holds every character written; clear empties it and toString returns it.
		 */
		final StringBuilder text = new StringBuilder();
		/**
		 * No buffer and autoflush on, so getRemaining can report 0 and flush has nothing to do.
		 */
		Out() { super(NO_BUFFER, true); }
		public void write(char[] c, int off, int len) { text.append(c, off, len); }
		public void newLine() { text.append('\n'); }
		public void print(boolean b) { text.append(b); }
		public void print(char c) { text.append(c); }
		public void print(int i) { text.append(i); }
		public void print(long l) { text.append(l); }
		public void print(float f) { text.append(f); }
		public void print(double d) { text.append(d); }
		public void print(char[] c) { text.append(c); }
		public void print(String s) { text.append(s); }
		public void print(Object o) { text.append(o); }
		public void println() { newLine(); }
		public void println(boolean b) { print(b); newLine(); }
		public void println(char c) { print(c); newLine(); }
		public void println(int i) { print(i); newLine(); }
		public void println(long l) { print(l); newLine(); }
		public void println(float f) { print(f); newLine(); }
		public void println(double d) { print(d); newLine(); }
		public void println(char[] c) { print(c); newLine(); }
		public void println(String s) { print(s); newLine(); }
		public void println(Object o) { print(o); newLine(); }
		public void clear() { text.setLength(0); }
		public void clearBuffer() { clear(); }
		public void flush() {}
		public void close() {}
		public int getRemaining() { return 0; }
		public String toString() { return text.toString(); }
	}

	@Test
	public void informationBoxesShowTheirMessages() throws Exception {
		Out out = new Out();
		DisplayUtils.showInformation(out, new Information[] {new Information("Saved"), new Information("Mailed")});
		assertTrue(out.toString().contains("<span class=headerfont>\nInformation\n"));
		assertTrue(out.toString().contains("&nbsp;&nbsp;&nbsp;&nbsp;Saved&nbsp;&nbsp;&nbsp;&nbsp;<br>"));
		assertTrue(out.toString().contains("Mailed"));
		assertTrue(out.toString().endsWith("</table>\n"));

		out = new Out();
		// The entry with a null message is left out of the list.
		DisplayUtils.showAdvancedInformation(out, new Information[] {new Information("Saved"), new Information(null)});
		assertEquals("<div id=\"maincontent\">\n<div class=\"message-info\">Information\n<ul>\n<li> Saved</li>\n</ul>\n</div>\n"
				+ "<div id=\"clearer\"></div>\n</div>\n", out.toString());
		// Passing null as the information fails with JspException.
		assertThrows(JspException.class, () -> DisplayUtils.showInformation(new Out(), (Information) null));
	}

	@Test
	public void errorBoxesShowTheErrorsAndTheSupportLink() throws Exception {
		Out out = new Out();
		// The socket error text is swapped for a fixed server-down message, so the host never
		// reaches the page; true adds the class line.
		DisplayUtils.showError(out, new Err("com.ixtador.Orders", "Error opening socket to mail.example"), true);
		String page = out.toString();
		assertTrue(page.contains("\nError\n"));
		assertTrue(page.contains("Class : </font>com.ixtador.Orders<br>"));
		assertTrue(page.contains("Error Message: </font>Unable to connect to Server.Might be Down<br>"));
		assertFalse(page.contains("mail.example"));
		assertTrue(page.contains("<a href=\"mailto:support@helpdesk.example\">"));

		out = new Out();
		// An Err built from a message alone shows no class line, a null entry does not fail the
		// call, and a blank link leaves only the plain support request text.
		DisplayUtils.showError(out, new Err[] {new Err("Bad name"), null}, " ");
		assertFalse(out.toString().contains("Class :"));
		assertTrue(out.toString().contains("Please file a support request with the entire error message</font>"));

		out = new Out();
		// Two errors get the Errors heading, and false writes no support link.
		DisplayUtils.showAdvancedError(out, new Err[] {new Err("Bad name"), new Err("Bad age")}, "false");
		assertEquals("<div id=\"maincontent\">\n<div class=\"message-error\">Errors\n<ul>\n<li> Bad name</li>\n<li> Bad age</li>\n</ul>\n</div></div>\n",
				out.toString());
		out = new Out();
		// A single error gets the Error heading, and a path is used as the link target.
		DisplayUtils.showAdvancedError(out, new Err[] {new Err("Bad name")}, "/support");
		assertTrue(out.toString().contains("Error\n<ul>"));
		assertTrue(out.toString().contains("<a href=\"/support\">"));

		// a message that repeats what the user typed shows it as text
		out = new Out();
		DisplayUtils.showAdvancedError(out, new Err[] {new Err("No domain <i>x</i>")}, "false");
		assertTrue(out.toString().contains("<li> No domain &lt;i&gt;x&lt;/i&gt;</li>"));
		out = new Out();
		// The simple box escapes markup the same way.
		DisplayUtils.showError(out, new Err("No domain <i>x</i>"), false);
		assertTrue(out.toString().contains("Error Message: </font>No domain &lt;i&gt;x&lt;/i&gt;<br>"));
	}
}

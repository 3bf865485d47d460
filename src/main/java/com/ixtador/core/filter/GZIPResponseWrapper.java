/*
 * Wraps an HTTP response so that all body output goes through one GZIPResponseStream built on the
 * wrapped response. The stream is created lazily by whichever of getOutputStream or getWriter is
 * called first, and both then share it. getWriter layers a UTF-8 PrintWriter over that stream.
 * finishResponse must run after the body has been written, so that the writer, or else the bare
 * stream, is closed.
 */
package com.ixtador.core.filter;

import com.ixtador.util.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GZIPResponseWrapper extends HttpServletResponseWrapper {
  public static final String CLASSNAME = GZIPResponseWrapper.class.getName();
  private static final Logger cat = new Logger(CLASSNAME);

    /**
     * Kept so that createOutputStream can build each new stream directly on the response given to
     * the constructor.
     */
    protected HttpServletResponse origResponse = null;
    protected ServletOutputStream stream = null;
    protected PrintWriter writer = null;

    public GZIPResponseWrapper(HttpServletResponse response) {

	super(response);
    cat.debug("Entering GZIPResponseWrapper constructor");

	origResponse = response;

    cat.debug("Exiting GZIPResponseWrapper constructor");
    }


    public ServletOutputStream createOutputStream() throws IOException {
	cat.debug("Entering createOutputStream method");
	cat.debug("Exiting createOutputStream method");
	return (new GZIPResponseStream(origResponse));
    }

    /**
     * The writer is closed in preference to the stream because closing it first pushes its
     * buffered characters into the stream beneath it; the stream alone is closed only when no
     * writer was ever handed out.
     */
    public void finishResponse() {

    cat.debug("Entering finishResponse method");

	try {
	    if (writer != null) {
		writer.close();
	    } else {
		if (stream != null) {
		    stream.close();
		}
	    }
	} catch (IOException e) {
	}

    cat.debug("Exiting finishResponse method");
    }

    public void flushBuffer() throws IOException {
    	cat.debug("Entering flushBuffer method");

	stream.flush();

    cat.debug("Exiting flushBuffer method");
    }

    public ServletOutputStream getOutputStream() throws IOException {
	cat.debug("Entering getOutputStream method");

	// Creating the stream only once lets repeated calls, and a later getWriter, all write into the
	// same stream.
	if (stream == null)
	    stream = createOutputStream();

	cat.debug("Exiting getOutputStream method");
	return (stream);

    }

    public PrintWriter getWriter() throws IOException {
	cat.debug("Entering getWriter method");

	if (writer != null)
	    return (writer);

	// Reusing an existing stream means getOutputStream and getWriter never feed two separate
	// streams.
	if (stream == null)
	    stream = createOutputStream();

	writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));

	cat.debug("Exiting getWriter method");
	return (writer);

    }

    // The compressed length differs from the original, so the header is not set.
    public void setContentLength(int length) {
	cat.debug("Entering setContentLength method");
	cat.debug("Exiting setContentLength method");
    }

}

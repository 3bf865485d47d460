package com.ixtador.core.filter;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * The response body of GZIPResponseWrapper: what is written is gzip-compressed onto the
 * response's own stream, and the response says so with Content-Encoding: gzip.
 */
public class GZIPResponseStream extends ServletOutputStream {

	private final ServletOutputStream output;
	private final GZIPOutputStream gzip;
	private boolean closed = false;

	public GZIPResponseStream(HttpServletResponse response) throws IOException {
		response.addHeader("Content-Encoding", "gzip");
		output = response.getOutputStream();
		gzip = new GZIPOutputStream(output);
	}

	public void write(int b) throws IOException {
		checkOpen();
		gzip.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		checkOpen();
		gzip.write(b, off, len);
	}

	public void flush() throws IOException {
		if (!closed) {
			gzip.flush();
		}
	}

	/**
	 * Finishes the compressed data and closes the response's stream.
	 */
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			gzip.finish();
			output.close();
		}
	}

	public boolean isReady() {
		return output.isReady();
	}

	public void setWriteListener(WriteListener writeListener) {
		output.setWriteListener(writeListener);
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("Cannot write to a closed output stream");
		}
	}
}

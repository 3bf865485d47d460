/*
 * Servlet filter that marks each HTTP response as not cacheable and then passes the request on
 * down the chain. Responses that are not HttpServletResponse pass through with no headers added.
 * The headers are set before the chain runs, so they are present before any later code can commit
 * the response.
 */
package com.ixtador.core.filter;

import com.ixtador.core.util.DateUtil;
import com.ixtador.util.Logger;

import java.io.IOException;
import java.util.GregorianCalendar;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class HttpHeaderFilter implements Filter {
  public static final String CLASSNAME = HttpHeaderFilter.class.getName();
  private static final Logger cat = new Logger(CLASSNAME);

  FilterConfig config = null;

  public void init(FilterConfig config) throws ServletException {
    cat.debug("Entering init method");
    this.config = config;
    cat.debug("Entering init method");
  }

  public void destroy() {
    cat.debug("Entering destroy method");
    cat.debug("Exiting destroy method");
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {

    cat.debug("Entering doFilter method");

    if(response instanceof HttpServletResponse) {

	HttpServletResponse httpResponse = (HttpServletResponse)response;
	httpResponse.addHeader("Pragma","no-cache");
	// A fixed date in the past, so caches treat the response as already expired.
	httpResponse.setHeader("Expires", "Thu, 13 Aug 1981 21:21:57 GMT");
    // Last-Modified is the current time, formatted for an HTTP header by DateUtil.getHTTPDate.
    GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
    String currentDate = DateUtil.getHTTPDate(gc.getTime());
	httpResponse.setHeader("Last-Modified", currentDate);
	// addHeader rather than setHeader, so the four Cache-Control values accumulate as separate
	// entries instead of each one replacing the last.
	httpResponse.addHeader("Cache-Control","no-cache");
	httpResponse.addHeader("Cache-Control","must-revalidate");
	httpResponse.addHeader("Cache-Control","no-store");
	httpResponse.addHeader("Cache-Control","max-age=0");
    }
      // Runs for every response type, after the headers are in place.
      chain.doFilter(request,response);

      cat.debug("Exiting doFilter method");
  }
}

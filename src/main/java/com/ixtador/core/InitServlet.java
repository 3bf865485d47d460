/*
 * Loads the application's XML and property configuration into the servlet context when asked to by
 * a GET request. init requires a "context" init parameter, publishes it under "CONTEXT" and opens
 * an appending log file. doGet then either shows one link per option or passes the chosen option
 * to loadDefaultConfiguration. That method runs each matching loader, stores the parsed reader
 * objects as context attributes and logs their timings. It then hands the same option to the
 * subclass's loadConfiguration, and subclasses also supply the mapping file name and extra option
 * links.
 */
package com.ixtador.core;

import com.ixtador.mvc.MappingsReader;
import com.ixtador.util.ActionXmlReader;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.ListXmlReader;
import com.ixtador.util.MenuXmlReader;
import com.ixtador.util.Util;
import com.ixtador.util.ViewXmlsReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class InitServlet extends HttpServlet implements SingleThreadModel {

  /**
   * Path under the web app root that holds the configuration XMLs, built with the platform
   * separator, e.g. "/WEB-INF/xmls/" on Unix; loadProductXmls uses a literal "/" path instead.
   */
  private String xmlPathRelativeToContext = File.separator + "WEB-INF"
                                       + File.separator + "xmls" + File.separator  ;

  /**
   * Set once in init; passed to MappingsReader and ListXmlReader and exposed as the "CONTEXT"
   * attribute.
   */
  protected String context = null;
  /**
   * Stays null if the log file cannot be opened, in which case initLog writes nothing.
   */
  protected BufferedWriter initLogger = null;
  /**
   * Called last in loadDefaultConfiguration with the same option, so subclass items load after the
   * built-in ones, and also for options no built-in block matches.
   */
  protected abstract void loadConfiguration(String option) throws Exception;
  protected abstract String getMappingFileName();
  protected abstract String showOptions(String url);

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    this.context = config.getInitParameter("context");
    // A missing or blank value makes init throw, so the servlet is not put into service.
    if(context == null || context.trim().length() == 0) {
      System.out.println(
          "ERROR :\t" +
          "Could not find \"context\"=" + context +
          " Init\t" +
          "Parameter in web.xml. Please set it"
      );
      throw new ServletException(
          "ERROR :\t" +
          "Could not find \"context\" Init\t" +
          "Parameter in web.xml. Please set it"
      );
    }

    ServletContext ctx = config.getServletContext();
    ctx.setAttribute("CONTEXT", context);
    try {
      // Without the parameter the log goes to a relative file, resolved against the process
      // working directory.
      String logFilePath = config.getInitParameter("logpath");
      if (logFilePath == null) {
        logFilePath = "anacreoninit.log";
      }
      File file = new File(logFilePath);
      initLogger = new BufferedWriter(new FileWriter(file, true));
    } catch (Exception e) {
      // Failing to open the log does not stop startup; timings are then simply not recorded.
      ctx.log("e = " + e);
    }
    ctx.log("Leaving InitServlet.init");
  }

  /**
   * Flushes after each message so entries reach the file at once rather than waiting in the
   * buffer.
   */
  protected void initLog(String message) throws IOException {
    if (this.initLogger == null) return;
    this.initLogger.write(message);
    this.initLogger.flush();
  }

  /**
   * Options match case-insensitively, and "All" runs every block in order: map, properties,
   * multibutton, viewxml, listxml, menuxml. Any loader exception propagates, and attributes set by
   * earlier blocks stay in place.
   */
  protected void loadDefaultConfiguration(String option) throws Exception {
    long time1 = 0;
    ServletContext ctx = getServletContext();
    // When parseData yields null, nothing loads, not even the subclass loadConfiguration.
    if(Util.parseData(option) == null) {
      getServletContext().log("No Configuration Loaded");
      return;
    }

    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("map")) {
      time1 = System.currentTimeMillis();
      MappingsReader mappings = new MappingsReader(getServletContext().getRealPath(xmlPathRelativeToContext + getMappingFileName()), context);
      // Elapsed milliseconds are divided by 1000.0f, so 1250 ms is logged as 1.25 seconds.
      initLog(Calendar.getInstance().getTime() + " : anacreon-mappings.xml loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
      ctx.log("successfully got mappings from\t" + getMappingFileName());
      // The attribute is replaced only after the reader is built; if its constructor throws, the
      // previous mappings remain.
      ctx.setAttribute("mappings_obj", mappings);
    }

    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("properties")) {
      time1 = System.currentTimeMillis();
      ApplicationProperties.initilizeProperties();
      ctx.log("Application & Properties Initialized");
      initLog(Calendar.getInstance().getTime() + " : properties loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }

    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("multibutton")) {
      time1 = System.currentTimeMillis();
      ctx.log("Loading ActionXmlReader from " + ctx.getRealPath(xmlPathRelativeToContext + "multibuttons-config.xml"));
      ActionXmlReader axr = new ActionXmlReader(ctx.getRealPath(xmlPathRelativeToContext + "multibuttons-config.xml"));
      ctx.setAttribute("multixml_key", axr);
      initLog(Calendar.getInstance().getTime() + " : multibuttons xmls loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }

    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("viewxml")) {
      time1 = System.currentTimeMillis();
      // Unlike the other blocks, this one stores one attribute per view XML file rather than a
      // single reader.
      loadProductXmls(ctx);
      initLog(Calendar.getInstance().getTime() + " : view xmls loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }


    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("listxml")) {
      time1 = System.currentTimeMillis();
      ctx.log("Loading ListXmls from " + ctx.getRealPath(xmlPathRelativeToContext + "list-config.xml"));
      ListXmlReader lxr = new ListXmlReader(ctx.getRealPath(xmlPathRelativeToContext + "list-config.xml"), context);
      ctx.setAttribute("ListXMLReader", lxr);
      System.out.println("ListXmlReader Initialized");
      initLog(Calendar.getInstance().getTime() + " : list xmls loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }

    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("menuxml")) {
      time1 = System.currentTimeMillis();
      ctx.setAttribute("MenuXmlReaderKey", new MenuXmlReader(ctx.getRealPath(xmlPathRelativeToContext + "menu.xml")));
      initLog(Calendar.getInstance().getTime() + " : menu xml loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }

    loadConfiguration(option);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    // A null result shows the option links instead of loading anything.
    String option = Util.parseData(request.getParameter("option"));
    if(option == null) {
      // The path comes from the request too, so it is escaped before going into the links.
      String url = escapeHtml(request.getRequestURI()) + "?option=";
      out.print(showDefaultOptions(url));
    } else {
      try {
        loadDefaultConfiguration(option);
        // The option comes from the request, so it is escaped before being echoed.
        out.println("<center><b>" + escapeHtml(option) + " Properties loaded successfully.<b></center>");
      } catch (Exception e) {
        getServletContext().log("Exception in AnacreonInitServlet ", e);
        // Wrapping the exception lets the container report the failure instead of returning a
        // success page.
        throw new ServletException(e);
      }
    }
  }

  // Escapes request-supplied text before it is written into the HTML page.
  private static String escapeHtml(String text) {
    // The text length is only the starting capacity. For example, "a<b" grows to "a&lt;b".
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        // Single quotes must be escaped because getDisplayLine puts URLs inside single-quoted href
        // attributes.
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * The url ends in "?option=", so each link appends its value, e.g. "/app/init?option=map".
   * Subclass links from showOptions come before the final "All" link.
   */
  private String showDefaultOptions(String url) {
    StringBuilder html = new StringBuilder();
    html.append("Parameter option not passed in url. Please pass one of below value for option or click the link below<br>");
    html.append(getDisplayLine(url + "map", "Load " + getMappingFileName()));
    html.append(getDisplayLine(url + "properties", "Load Properties"));
    html.append(getDisplayLine(url + "multibutton", "Load multibuttons xmls"));
    html.append(getDisplayLine(url + "viewxml", "Load view xmls"));
    html.append(getDisplayLine(url + "listxml", "Load list xmls"));
    html.append(getDisplayLine(url + "menuxml", "Load menu xmls"));
    html.append(showOptions(url));
    html.append("<BR><b><a href='" + url + "All'>All</a></b> - To load all of above configuration");
    return html.toString();
  }

  /**
   * The URL is inserted into the attribute as is, so callers must pass text that is already
   * escaped.
   */
  protected String getDisplayLine(String url, String message) {
    return "<br><b><a href='" + url + "'>" + message + "</a></b>";
  }

  /**
   * Parses each ".xml" entry in the viewxmls directory into its own attribute. If the directory is
   * missing, nothing loads and no error is raised. Names that differ only in case map to the same
   * key, and the file listed later overwrites the earlier one.
   */
  protected void loadProductXmls(ServletContext ctx) throws Exception {
    String prdxmlspath = ctx.getRealPath("/WEB-INF/xmls/viewxmls");
    ctx.log("Loading ProductsXml from " + prdxmlspath);
    File dir = new File(prdxmlspath);
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].getName().endsWith(".xml")) {
          ctx.log("Parsing Products xml file for ProductReader " + files[i].getName());
          ViewXmlsReader pr = new ViewXmlsReader(files[i].getPath());
          // lastIndexOf removes only the final extension, e.g. "order.items.xml" becomes
          // "order.items", stored as "ORDER.ITEMS".
          String justname = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
          ctx.log("Adding ViewXml with key " + justname.toUpperCase());
          ctx.setAttribute(justname.toUpperCase(), pr);
        }
      }
    }
  }
}

package com.ixtador.core;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.cron.CronManager;
import com.ixtador.util.Language;

import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * The web application's start (WEB-INF/web.xml): InitServlet with this application's mapping file.
 * It selects the PostgreSQL database factory when it starts, loads the default language and the
 * messages under its own option "language", and starts the cron scheduler under "cron"; "All"
 * does both.
 */
public class AnacreonInitServlet extends InitServlet {

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    AbstractDatabaseFactory.setDefaultFactory(AbstractDatabaseFactory.POSTGRESQL_FACTORY);
  }

  protected String getMappingFileName() {
    return "anacreon-mappings.xml";
  }

  protected void loadConfiguration(String option) throws Exception {
    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("language")) {
      long time1 = System.currentTimeMillis();
      Language.refreshDefaultLanguage();
      Language.refreshMessages();
      getServletContext().log("Default language and messages loaded");
      initLog(Calendar.getInstance().getTime() + " : language loaded : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }
    if(option.equalsIgnoreCase("All") || option.equalsIgnoreCase("cron")) {
      long time1 = System.currentTimeMillis();
      CronManager.getInstance();
      getServletContext().log("Cron scheduler started");
      initLog(Calendar.getInstance().getTime() + " : cron started : " + ((System.currentTimeMillis() - time1) / 1000.0f) + "\n");
    }
  }

  protected String showOptions(String url) {
    return getDisplayLine(url + "language", "Load default language and messages")
        + getDisplayLine(url + "cron", "Start the cron scheduler");
  }
}

/*
 * Wraps each Messenger call in timing. invoke runs the subclass's concreteInvoke and then, whether
 * it returned or threw, looks in the shared ResponseTimeMonitor for the request header that
 * logHeader stored. The lookup uses the current LBThreadLocal value. When a header is found, the
 * elapsed time is added to a static per-method table, and a call at or over the
 * CONNECTION_LOGGING_THRESHOLD setting is also written at once to responsetimelog. A background
 * LogThread, started when the class loads, periodically takes the table and writes per-method
 * statistics to responsetimelog_detail. Without an earlier logHeader for the request, nothing is
 * recorded for that call.
 */
package com.ixtador.messenger;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.LBThreadLocal;
import com.ixtador.util.Logger;
import com.ixtador.util.QueryBuilder;
import com.ixtador.util.ResponseTimeMonitor;
import com.ixtador.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class AbstractInvoker implements Messenger
{
  private static ResponseTimeMonitor monitor = ResponseTimeMonitor.getResponseTimeMonitor();
  static Logger log = new Logger(AbstractInvoker.class.getName());
  /**
   * Maps "className.methodName" to the times recorded since LogThread last swapped the table out.
   * The table is replaced rather than cleared, so always read this field under the class lock.
   */
  private static Hashtable<String,List<Long>> methodCallDetails = new Hashtable<String,List<Long>>();

  static
  {
    // The thread sleeps before its first write, so nothing reaches responsetimelog_detail until
    // one interval has passed.
    new LogThread().start();
  }

  /**
   * Final, so subclasses supply behaviour only through concreteInvoke, and the timing below runs
   * even when that call throws.
   */
  public final Object invoke(String className, String methodName, Vector params) throws IxtaDorException
  {
    long startTime = 0L;

    try
    {
      startTime = System.currentTimeMillis();
      return concreteInvoke(className, methodName, params);
    }
    finally
    {
    
      // Returns null when no header was stored under this thread's value; in that case the call is
      // neither timed nor logged.
      Hashtable header =(Hashtable)monitor.getInvocationDetails().get(LBThreadLocal.get());
      if(header != null)
      {
         log.info("Total Processing Time for "+header.get("methodname")+" : "+ (System.currentTimeMillis() - startTime));
         logResponseTimeIntoDB(className, methodName, startTime, header);
         // Removed once used, so a later call under the same thread-local value cannot pick up
         // this request's header.
         monitor.remove(LBThreadLocal.get()); 
      }
    }
  }
  
  /**
   * Stores the header that invoke later looks up; it must be called on the same request before
   * invoke.
   */
  public void logHeader(Hashtable hash) throws IxtaDorException
  {
    monitor.add(hash);
    log.info("Request Header : "+hash);
  }

    /**
     * Exceptions, including a non-numeric threshold or a database failure, are logged and
     * swallowed here, so logging cannot fail the business call.
     */
    protected void logResponseTimeIntoDB(String className, String methodName, long startTime, Hashtable header)
  {
    try
    {
      long responseTime = System.currentTimeMillis() - startTime;
      String strMaxAllowedTime = ApplicationProperties.getProperty("CONNECTION_LOGGING_THRESHOLD");
      String methodNameWithClassName = className + "." + methodName;
      // The table and its lists change only under the class lock, which LogThread holds to swap
      // the table, so no time is lost and nothing is added while the table is read.
      synchronized (AbstractInvoker.class)
      {
        List detailList = methodCallDetails.get(methodNameWithClassName);
        if (detailList == null)
        {
          detailList = new ArrayList();
          methodCallDetails.put(methodNameWithClassName, detailList);
        }
        detailList.add(new Long(responseTime));

        log.debug("methodCallDetails in logResponseTimeIntoDB ======> " + methodCallDetails);
      }

      // When Util.parseData yields null for the setting, times are only collected for LogThread.
      // Example: a threshold of "2000" with a 2500 ms call writes one row, while a 1999 ms call
      // writes none.
      if (Util.parseData(strMaxAllowedTime) != null)
      {
        long maxAllowedTime = Long.parseLong(strMaxAllowedTime);
        if (responseTime >= maxAllowedTime)
        {
          boolean autoCommit = "true".equals(ApplicationProperties.getProperty("DB_AUTO_COMMIT"));
          // A new connection is opened only for calls that reach the threshold, and it is closed
          // in the finally below.
          Database dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(ApplicationProperties.getProperty("DB_DRIVER"), ApplicationProperties.getProperty("DB_URL"), ApplicationProperties.getProperty("DB_USER"), ApplicationProperties.getProperty("DB_PASSWORD"), autoCommit, getClass().getName(), "logResponseTime");

          QueryBuilder qb = new QueryBuilder();
          qb.setTable("responsetimelog");
          // The thread-local request id ties this row to the request whose full header goes in the
          // header column.
          qb.setInsert(LBThreadLocal.get(), "requestid", false, true);
          qb.setInsert(className, "classname", true, true);
          qb.setInsert(methodName, "methodname", true, true);
          qb.setInsert(responseTime, "responsetime", false, true);
          qb.setInsert((String)header.get("node"), "node", true, true);
          qb.setInsert(header.toString(), "header", true, true);

          try
          {
            dbObj.executeUpdate(qb.getQuery());
            // setDoCommit is turned on under this class name around the commit and off again
            // afterwards; close runs even if the insert or the commit throws.
            dbObj.setDoCommit(getClass().getName(), true).commit();
            dbObj.setDoCommit(getClass().getName(), false);
          }
          finally
          {
            dbObj.close();
          }
        }
      }
    }
    catch (Exception e)
    {
      log.error("IO error while writing file " + Util.getStackTrace(e));
    }
  }

  /**
   * Does the real work for invoke; implementations get timing and logging from invoke and need not
   * add them.
   */
  public abstract Object concreteInvoke(String className, String methodName, Vector params)
    throws IxtaDorException;

  /**
   * Loops until it wakes and finds METHOD_INVOCATION_LOGING_ENABLE is not "true"; it then ends and
   * is not started again. After that, times keep collecting in the table but are no longer
   * written.
   */
  private static class LogThread extends Thread
  {
    public void run()
    {
      AbstractInvoker.log.info("Entering method run");
      boolean autoCommit = "true".equals(ApplicationProperties.getProperty("DB_AUTO_COMMIT"));
      String node = System.getProperty("resin.node");
      QueryBuilder qb = new QueryBuilder();
      qb.setTable("responsetimelog_detail");

      while (true){
      Database dbObj = null;
      try
      {
        // Settings are reread on every pass, so a change applies at the next wake-up; the defaults
        // are 600000 ms and 5 calls.
        Long logResponseInterval = Long.parseLong(ApplicationProperties.getProperty("METHOD_INVOCATION_LOGGING_INTERVAL", "600000"));
        boolean isLogingEnabled = "true".equals(ApplicationProperties.getProperty("METHOD_INVOCATION_LOGING_ENABLE"));
        int minNoOfCallsToLog = Integer.parseInt(ApplicationProperties.getProperty("MIN_NOOFCALLS_TO_LOG", "5"));

        sleep(logResponseInterval.longValue());
        // The flag is read before the sleep, so disabling it takes effect one interval later, and
        // the times gathered in that interval are not written.
        if (!isLogingEnabled) break;
        synchronized (AbstractInvoker.class)
        {
          AbstractInvoker.log.debug("methodCallDetails ======> " + AbstractInvoker.methodCallDetails);
        }

        dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(ApplicationProperties.getProperty("DB_DRIVER"), ApplicationProperties.getProperty("DB_URL"), ApplicationProperties.getProperty("DB_USER"), ApplicationProperties.getProperty("DB_PASSWORD"), autoCommit, getClass().getName(), "AbstractInvoker.LogThread.run");
        Hashtable<String,List<Long>> tempHash;
        // Swapping in a new table starts a new window; times recorded after the swap belong to the
        // next pass. Methods below the minimum are dropped, not carried over. The swap holds the
        // class lock, so no request adds to the old table while it is read below.
        synchronized (AbstractInvoker.class)
        {
          tempHash = AbstractInvoker.methodCallDetails;
          AbstractInvoker.methodCallDetails = new Hashtable<String,List<Long>>();
        }
        Collection<String> keys = tempHash.keySet();
        for (String methodName : keys)
        {
          List<Long> valueList = tempHash.get(methodName);
          long min = Util.getMinValue(valueList);
          long max = Util.getMaxValue(valueList);
          double avg = Util.getAvgValue(valueList);

          AbstractInvoker.log.debug("methodName ======> " + methodName);
          AbstractInvoker.log.debug("valueList ======> " + valueList);
          AbstractInvoker.log.debug("min ======> " + min);
          AbstractInvoker.log.debug("max ======> " + max);
          AbstractInvoker.log.debug("avg ======> " + avg);

          // Example with the default of 5: a method called 4 times in this window writes no row,
          // while one called 5 times writes one.
          if (valueList.size() < minNoOfCallsToLog) continue;
          // The builder is reused across rows and passes, so clearing it keeps one method's values
          // out of the next insert.
          qb.clearInsert();
          qb.setInsert(methodName, "methodname", true, true);
          qb.setInsert(node, "node", true, true);
          qb.setInsert(min, "mintime", false, true);
          qb.setInsert(max, "maxtime", false, true);
          qb.setInsert(avg, "avgtime", false, true);
          qb.setInsert(valueList.size(), "noofcalls", false, true);
          // Records the configured interval, not the time that actually passed since the last
          // pass.
          qb.setInsert(logResponseInterval.longValue(), "timeduration", false, true);

          dbObj.executeUpdate(qb.getQuery());
        }
        // One commit per pass, after all rows; an exception part-way through skips it.
        dbObj.commit();
      }
      catch (Exception e)
      {
        // An exception ends only the current pass; the loop goes on. A setting that is not a
        // number fails before the sleep, so the default interval is waited instead.
        AbstractInvoker.log.error("Util.getStackTrace(e) ======> " + Util.getStackTrace(e));
        if (e instanceof NumberFormatException)
          try { sleep(600000); } catch (InterruptedException ie) { }
      }
      finally
      {
        try
        {
          // Close failures are ignored so they cannot end the loop.
          if (dbObj != null)
            dbObj.close();
        } catch (IxtaDorException e) {
        }
      }
      }
      // Reached only when logging is disabled; the loop has no other exit.
      AbstractInvoker.log.info("Leaving method run");
    }
  }
}

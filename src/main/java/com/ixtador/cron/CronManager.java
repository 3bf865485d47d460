/*
 * Schedules and runs method calls as crons through one manager built when the class loads. Crons
 * are AlarmEntry objects in a priority queue, and addCron admits only those whose class and method
 * name appear in a run list read from a properties bundle. An AlarmWaiter thread is pointed at the
 * head's alarm time and calls notifyListeners when it is due. notifyListeners takes the head off
 * the queue and runs it on its own thread by reflection, and a repetitive cron is given a new time
 * and passed to addCron again. The addDynamicCron methods store a cron and its parameters in
 * database tables, commit, then have ReadConfig load crons from the database.
 */
package com.ixtador.cron;

import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.error.SystemException;
import com.ixtador.util.LoadProperties;
import com.ixtador.util.Logger;
import com.ixtador.util.Profiler;
import com.ixtador.util.QueryBuilder;
import com.ixtador.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

public class CronManager {
    private static Logger cat = new Logger(CronManager.class.getName());

    /**
     * Every change to the queue head must be passed to this waiter through update or restart;
     * removeAllCrons replaces it with a new one.
     */
    protected AlarmWaiter waiter;
    /**
     * Pending alarms in AlarmEntry's natural ordering, so peek gives the next one due; a cron that
     * is running is out of the queue until it is re-added.
     */
    protected PriorityBlockingQueue queue;
    /**
     * Entries refused by the run list or taken out by removeCron; restoreCron takes them back out.
     */
    private ArrayList removed;
    /**
     * Holds the run-list bundle's keys in the form className.methodName; it stays null if the
     * bundle was never found, and then addCron refuses every cron.
     */
    private ArrayList runlist;  
    // the crons the last load of the cron table added, dropped before it loads again
    Vector dbCrons = new Vector();
    private static CronManager cronManager = null ;
	 /**
	  * Set only when the static block built the instance without an exception.
	  */
	 private static boolean  isStartUpCompleted = false ;
    static {
    	// A failure here is logged and mailed but not rethrown, so cronManager stays null and
    	// isStartUpCompleted stays false.
    	try {
    		getInstance();
    		isStartUpCompleted = true ;
    		cat.out("XXX:CronManager initialised");
    		cat.info("XXX:CronManager initialised");
    	} catch (Exception e ) {
    		cat.error("Error during loading CrnManager........");
    		cat.error(Util.getStackTrace(e));
    		try {
    			Util.sendErrorMail("Error during loading CrnManager........",e,"","CronManager",null);
    		} catch (Exception ee) {
    			cat.error("Error during sending mail to admin related to CronManager Loading failure");
    		}
    	}
    }


    
    public static synchronized CronManager getInstance () throws IxtaDorException, PastDateException {
			// Whichever call builds the instance decides its thread settings, and class loading
			// makes that this no-argument version.
			if(cronManager == null)
    	  cronManager = new CronManager();
			return cronManager;
		}
		
    
    public static synchronized CronManager getInstance (boolean isDaemon,String threadName) throws IxtaDorException, PastDateException {
			// The arguments take effect only if the static block failed to build the instance;
			// otherwise the existing one is returned unchanged.
			if(cronManager == null)
    	  cronManager = new CronManager(isDaemon,threadName);
			return cronManager;
		}

    /**
     *  Constructor that accepts two arguments specifying the thread that is responsible for running cron jobs
     *	@param isDaemon is true if you want the thread , running cronjobs be a daemon thread
     *	@param threadName threadname specify the name of the thread thats responsible for running cron jobs 
    */
    
    private CronManager(boolean isDaemon, String threadName) throws IxtaDorException, PastDateException {
			cat.out("XXX:Entered CronManager C'tor");
			cat.info("XXX:Entered CronManager C'tor");
			// The queue and removed list must exist, and the run list be loaded, before any cron
			// is offered to addCron.
			queue = new PriorityBlockingQueue();
			removed = new ArrayList();
			loadRunList();
			// The waiter is created before the config load because addCron calls waiter.update for
			// each cron it queues.
			waiter = new AlarmWaiter(this, isDaemon, threadName);
			// initialize the manager with the crons read in config. The lock is held so that a cron
			// due during the load waits for it, and the waiter does not hold the lock while it waits
			// for the static block (which runs this constructor) to end.
			synchronized (this) {
				ReadConfig.getInstance().loadCronList(this);
			}
      Profiler.addProfile(this);
			cat.out("XXX:Leaving CronManager C'tor");
			cat.info("XXX:Leaving CronManager C'tor");
    }
		
		
    /**
     *  Creates the manager with a non-daemon thread named "CronManager".
     *  Only the crons listed in the cron run list are queued.
     */
     
    private CronManager() throws IxtaDorException, PastDateException {
        this(false, "CronManager");
    }
		
		/**
		 * Not synchronized: pending and removed crons are cleared, then the run list and config
		 * are read again. If the bundle is missing now, the earlier run list stays, since
		 * loadRunList returns before replacing it; a cron running at this moment re-adds itself
		 * afterwards.
		 */
		public void refreshCronList() throws IxtaDorException,PastDateException {
				cat.info("Entered refreshCronList");		 
				this.queue.clear();		  
				this.removed.clear();	  		
				loadRunList();
				ReadConfig.getInstance().loadCronList(this); // to refresh cronmanager state..				
	      cat.info("Leaving refreshCronList");  
		}

    /**
     * Each overload builds an AlarmEntry, which may throw PastDateException, and hands it to
     * addCron(AlarmEntry), so the run-list check applies to all of them.
     */
    public synchronized AlarmEntry addCron(Date date, String className, String methodName, Hashtable args) throws PastDateException {
        AlarmEntry entry = new AlarmEntry(date, className, methodName, args);
        addCron(entry);
        return entry;
    }
    
    public synchronized AlarmEntry addCron(boolean isIdempotent, int delay, boolean isRepetitive, String className, String methodName, Hashtable args) throws PastDateException {
        AlarmEntry entry = new AlarmEntry(isIdempotent, delay, isRepetitive, className, methodName, args);
        addCron(entry);
        return entry;
    }

    public synchronized AlarmEntry addCron(boolean isIdempotent, int minute, int hour, int dayOfMonth, int month, int dayOfWeek, int year, String className, String methodName, Hashtable args) throws PastDateException {
        AlarmEntry entry = new AlarmEntry(isIdempotent, minute, hour, dayOfMonth, month, dayOfWeek, year, className, methodName, args);
        addCron(entry);
        return entry;
    }
    
    public synchronized void addCron(AlarmEntry entry) throws PastDateException {
        cat.info("Entered addCron for " +  entry);
        // A cron missing from the run list is kept in removed and never fires.
        if (isRunnableCron(entry)) {
          if (queue.add(entry)) {
          // point the waiter thread at the earliest alarm in the queue
          cat.info("This new alarm is the top one, update the waiter thread");
	  cat.out("added into queue");
          // The waiter gets the head's time, not the new entry's, so adding a later cron leaves
          // the next firing unchanged.
          waiter.update(((AlarmEntry)queue.peek()).alarmTime);
          }
	  cat.info("New Cron Added " + entry);
      	  cat.out("New Cron Added " + entry);
        }
				else
				{
				  removed.add(entry);
      	  cat.info("New Cron " + entry+" ignored");
      	  cat.out("New Cron " + entry+" ignored");
      	}
    }
    
    public synchronized boolean removeCron(AlarmEntry entry) {
        // A cron whose thread is running is not in the queue, so the call returns false for it.
        if(!queue.contains(entry)) {
             return false;
        } else {
            if (queue.remove(entry)) {
                removed.add(entry);
                String cron = entry.className + "." + entry.methodName;
                // Dropping the name from the run list also stops a repetitive run of the same
                // class and method from re-queuing itself, since addCron checks it.
                // ArrayList.remove drops only the first matching name.
                runlist.remove(cron);
                if (queue.size() > 0) waiter.update(((AlarmEntry)queue.peek()).alarmTime);
            }
        }

        return true;
    }

    public synchronized boolean restoreCron(AlarmEntry entry) {
        // No run-list check here: the entry is queued directly and its name is put back so its
        // later re-queues pass addCron.
        if (queue.add(entry)) {
            removed.remove(entry);
            String cron = entry.className + "." + entry.methodName;
            runlist.add(cron);
            if (queue.size() > 0) waiter.update(((AlarmEntry)queue.peek()).alarmTime);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Stops the waiter thread and empties the queue. A new, idle waiter of the same kind takes its
     * place, so crons added or restored later still fire.
     */
    public synchronized void removeAllCrons(){
        // The stopped thread's daemon flag and name are reused for the replacement; the removed
        // list is left as it is.
        waiter.stop();
        waiter = new AlarmWaiter(this, waiter.thread.isDaemon(), waiter.thread.getName());
        queue.clear();
    }
    
    /**
     * Drops the crons that the last load of the cron table added, so that loading it again
     * leaves each of its crons once.
     */
    synchronized void removeDbCrons() {
        // removeAll matches by equals, so any queued or removed entry equal to a loaded one goes
        // as well.
        queue.removeAll(dbCrons);
        removed.removeAll(dbCrons);
        dbCrons.clear();
        if (queue.size() > 0) waiter.update(((AlarmEntry)queue.peek()).alarmTime);
    }

    public synchronized boolean containsCron(AlarmEntry alarmEntry){
        return (queue.contains(alarmEntry));
    }
    
   public synchronized List getAllCrons() {
	   // Sorting a snapshot array gives the due order; the list from Arrays.asList is fixed-size
	   // and not tied to the queue.
	   Object []list = queue.toArray();
	   Arrays.sort(list);
	   return Arrays.asList(list);
    }
    
    public List getRemovedCrons(){
	 // A copy, so changes by the caller do not reach the internal list.
	 LinkedList result = new LinkedList();
	 for (int i = 0; i < removed.size(); i++){
 	  result.add(removed.get(i));
	 }
	 return result;
    }
    
    
    /**
     *  This method is called by the waiter thread when an alarm occur
     */
    protected synchronized void notifyListeners() {
        cat.debug("I receive an alarm notification");
        // The waiter may still fire after the queue was cleared, as refreshCronList does; nothing
        // runs then.
        if (queue.isEmpty()) return;
        AlarmEntry entry = (AlarmEntry)queue.peek();
        
        // Remove this cron from the queue, it will be added later, if its repitative
        queue.remove(entry);
        // Run this cron in separate thread
        new CronProcesserThread(entry);
        
        // After removal, if queue is empty no other cron to run
        if (queue.isEmpty()) {
            cat.debug("There is no more alarm to manage");
            // if there are more alarms to manage, we call ourself if the next alarm is very close
            // or we update the waiter
        } else {
            long alarmTime = ((AlarmEntry)queue.peek()).alarmTime;
            // Example: a next alarm 400 ms away, or already past, gives a difference below 1000,
            // so it fires now by recursion on the lock already held instead of restarting the
            // waiter; a cron may thus start up to a second early.
            if (alarmTime - System.currentTimeMillis()<1000) {
                cat.debug("The next alarm is very close, I notify the listeners now");
                notifyListeners();
            } else {
                cat.debug("I update the waiter for " + queue.peek());                
                waiter.restart(alarmTime);
            }
        }
    }
    
    //get list of crons to run from file
    private void loadRunList() {
	cat.info("Entered loadRunList");		 
        ResourceBundle rb =  null;
        try {
             rb = LoadProperties.getProperty("com.ixtador.cron.cronRunList");
        }catch (SystemException e){
             cat.info("CronRunList.properties not found...");
             // Returning here keeps the earlier runlist: null during construction, so no cron is
             // queued, or the old list during a refresh.
             return;
        } 
        runlist = new ArrayList();
	Enumeration e = rb.getKeys();
	while (e.hasMoreElements()){
    	  // Only the keys are used; the bundle's values are ignored.
    	  runlist.add(e.nextElement());
    	}
    	cat.debug("Crons to run: " + runlist);
	cat.info("Leaving loadRunList");	    	
    }
    
    
    private boolean isRunnableCron(AlarmEntry entry){
    	cat.info("Entered in isRunnableCron");		 
    	if(runlist == null) {
    	/***** if no run list was loaded then no cron is added into queue */
    	  return false;
    	} else {
         String cron = entry.className + "." + entry.methodName;
         cat.debug("Checking run list for " + cron);
         // Exact, case-sensitive match on the class name as given plus the method name.
         if (runlist.contains(cron)) return true;
         else return false;
    	}
    	
    }
    /**
     * Runs one fired cron on its own thread, then puts it back through addCron if it is
     * repetitive.
     */
    class CronProcesserThread extends Thread {
    	private AlarmEntry entry;
    	CronProcesserThread(AlarmEntry entry) {
    		this.entry = entry;
    		start();
    	}
    	public void run() 
		    {
		        cat.debug("Entering thread for " + entry);
		        try {
		            // The target class needs a public no-argument constructor and a public method
		            // taking one Hashtable; a new instance is made on every run.
		            Class cls = Class.forName(entry.className);
		            Method callMethod = cls.getMethod(entry.methodName,new Class[] { Hashtable.class });
		            callMethod.invoke(cls.newInstance(), new Object[] { entry.args });
		        }
		        catch (InvocationTargetException ite)
		        {
		        	// Exceptions thrown by the cron itself arrive wrapped and are logged by their
		        	// cause; any other failure, such as a missing class or method, is logged and
		        	// the thread carries on.
		        	cat.error(ite.getTargetException());
		        }
		        catch( Exception e ) 
		        {
		            cat.error("ERROR in notifyListeners: " + e);
		        }
		        cat.debug("Cron done running. " + entry.args);
		        // A repetitive cron is re-queued even when its run failed.
		        if(entry.isRepetitive) {
		            cat.debug("Cron is repititive. updating time");
		            cat.debug("Current time "+ entry.alarmTime);
		            entry.updateAlarmTime();
		            cat.debug("After update, alarm time "+ entry.alarmTime);
		            try {
		            	cat.debug("Adding cron back in queue");
		                // Going through addCron repeats the run-list check, so a cron whose name
		                // was removed meanwhile lands in removed instead of the queue.
		                CronManager.getInstance().addCron(entry);
		            } catch (IxtaDorException e) {
		                cat.error(Util.getStackTrace(e));
		            } catch (PastDateException e) {
		                cat.error(Util.getStackTrace(e));
		            }
		        }
		        cat.debug("=> Exiting thread for " + entry);
		    }
    } 	
	  /**
	   * Stops the waiter thread when the manager is collected; any error is only logged.
	   */
	  public void finalize() {
		    try {
			    if(waiter != null)
		     	  waiter.stop();
		     }
		    catch(Exception e) {
		    	cat.info("###Finalize###Error in finalize of CronManager -- "+e);
		    	System.out.println("###Finalize###Error in finalize of CronManager -- "+e);
		    }
    }
		

  /**
   * Stores a date-based cron in the cron table and its arguments in cron_params, commits, then
   * reloads crons from the database so it is queued.
   */
  public void addDynamicCron(int min,int hour,int day,int month,int year,int dayOfWeek,String className,String methodName,Hashtable args,Hashtable params,Database dbObj)throws IxtaDorException{
    cat.info("Entered addDynamicCron "+className+", "+methodName+", "+args+", "+params);          		
		Hashtable innerhash = new Hashtable();
		// args must hold a methodname key, whose value is stored as the cron name.
		String methodname = args.get("methodname").toString();
		int cronid=0;
		try {
	    	QueryBuilder qb = new QueryBuilder();
		    qb.setTable("cron");
		    qb.setInsert(methodname,"cronname",true);
		    qb.setInsert(className,"classname",true);
		    qb.setInsert(methodName,"methodname",true);
		    qb.setInsert(min,"minute",true,true);
		    qb.setInsert(hour,"hour",true,true);
		    qb.setInsert(day,"dayofmonth",true,true);		    
		    qb.setInsert(month,"month",true,true);		    		    		    
		    qb.setInsert(year,"year",true,true);		    
		    qb.setInsert(dayOfWeek,"dayofweek",true,true);		    		    
		    dbObj.executeUpdate(qb.getQuery());
		    // currval returns the value the insert above drew from seq_cron_cronid in this
		    // database session.
		    ResultSet rs = dbObj.executeQuery("SELECT currval('seq_cron_cronid') AS cronid");
		    if(rs.next()) {
		    	cronid=rs.getInt("cronid");
		    } else {
		    	throw new SystemException(this.getClass(),"Error getting CronId","error");
		    }
		    qb.clearQuery();
		    PreparedStatement pstmt = dbObj.getPreparedStatement("INSERT INTO cron_params VALUES(?,?,?,?,?)");
			  // Each args pair becomes a row of kind entry and type string, so keys and values
			  // must be Strings.
			  Enumeration enumOld = args.keys();
			  while(enumOld.hasMoreElements()) {
			     String name = (String)enumOld.nextElement();
			     String value = (String)args.get(name);
			     pstmt.setInt(1,cronid);
			     pstmt.setString(2,"entry");
			     pstmt.setString(3,name);
			     pstmt.setString(4,value);
			     pstmt.setString(5,"string");
		             cat.info(pstmt.toString());
			     pstmt.executeUpdate();
			   }			   
			   // params must be keyed by the strings 1 up to its size, each holding a Hashtable
			   // with name, value and argtype; these become rows of kind args.
			   for(int i = 1 ;i<=params.size();i++)
			   {						   		
				   innerhash = (Hashtable)params.get(i+"");								   
				   String name = (String)innerhash.get("name");
				   String value = (String)innerhash.get("value");
				   String argtype = (String)innerhash.get("argtype");
		           pstmt.setInt(1,cronid);
			     			    pstmt.setString(2,"args");
			           pstmt.setString(3,name);
			           pstmt.setString(4,value);
			           pstmt.setString(5,argtype);
		             cat.info(pstmt.toString());
			           pstmt.executeUpdate();
		       }				
				} catch(SQLException e) {		
		      // The SQL error is thrown before the commit below, so these inserts are not
		      // committed here.
		      throw new SqlException(this.getClass(),e,"error");
		   }
		   dbObj.commit();
		   try {
	        // A failed reload is only logged: the rows stay committed and the method returns
	        // normally.
	        ReadConfig.getInstance().loadCronFromDB(this);
        } catch (IxtaDorException e) {
            cat.info("Leaving addDynamicCron with exception--"+e);
        } catch (PastDateException e) {
            cat.info("Leaving addDynamicCron with exception--"+e);
        }	   		   			   									
	  cat.info("Leaving addDynamicCron");	  		
	}
    
    
  /**
   * Stores an interval cron the same way; the repetitive flag and the interval go into the cron
   * row in place of the date fields.
   */
  public void addDynamicCron(boolean isrepititive,int interval,String className,String methodName,Hashtable args,Hashtable params,Database dbObj) throws IxtaDorException 
	{
	    // A negative interval is rejected before anything is written; zero passes.
	    if(interval < 0)
	    {
  		    throw new IxtaDorException(this.getClass(),"Interval should be greater than 0","error");
	    }
   	    if(dbObj == null)
  	    {
  		    throw new SystemException(this.getClass(),"Database object cannot be null","error");
      	}			
		String methodname = (String)args.get("methodname");
		int cronid=0;
		try {
	    	QueryBuilder qb = new QueryBuilder();
		    qb.setTable("cron");
		    qb.setInsert(methodname,"cronname",true);
		    qb.setInsert(className,"classname",true);
		    qb.setInsert(methodName,"methodname",true);
		    qb.setInsert(isrepititive,"isrepititive");
		    qb.setInsert(interval,"interval",true,false);
		    dbObj.executeUpdate(qb.getQuery());
		    ResultSet rs = dbObj.executeQuery("SELECT currval('seq_cron_cronid') AS cronid");
		    if(rs.next()) {
		    	cronid=rs.getInt("cronid");
		    }
		    else {
		    	throw new SystemException(this.getClass(),"Error getting CronId","error");
		    }
		    qb.clearQuery();
		    PreparedStatement pstmt = dbObj.getPreparedStatement("INSERT INTO cron_params VALUES(?,?,?,?,?)");
			Enumeration enumOld = args.keys();
			while (enumOld.hasMoreElements()) {
			     String name = (String)enumOld.nextElement();
			     String value = (String)args.get(name);
			     pstmt.setInt(1,cronid);
			     pstmt.setString(2,"entry");
			     pstmt.setString(3,name);
			     pstmt.setString(4,value);
			     pstmt.setString(5,"string");
			     pstmt.executeUpdate();
			}
			for(int i=1;i<=params.size();i++)
			{
			   	Hashtable innerhash = (Hashtable)params.get(i+"");
			   	String name = (String)innerhash.get("name");
			   	String value = (String)innerhash.get("value");
			   	String argtype = (String)innerhash.get("argtype");
			    pstmt.setInt(1,cronid);
			    pstmt.setString(2,"args");
			    pstmt.setString(3,name);
			    pstmt.setString(4,value);
			    pstmt.setString(5,argtype);
			    pstmt.executeUpdate();
			}
		} catch(SQLException e) {		
      		throw new SqlException(this.getClass(),e,"error");
		}
		dbObj.commit();
		// As in the other overload, reload failures are only logged.
		try {
		    ReadConfig.getInstance().loadCronFromDB(this);
        } catch (IxtaDorException e) {
        	cat.info("Leaving addDynamicCron"+e);
        } catch (PastDateException e) {
        	cat.info("Leaving addDynamicCron"+e);
        }
    }
    
    /**
     * Lets callers see whether class loading built the manager, since the static block does not
     * rethrow its errors.
     */
    public static boolean getStartUpCompleted() {
        return (isStartUpCompleted);
    }  	
}

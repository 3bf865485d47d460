/*
 * Wraps log4j so application classes log through one shared set of levels. The five-argument
 * constructor sets up log4j in one of two ways: from an XML or properties file, or by adding a
 * daily rolling file appender to the root logger. It then stores the resulting default level in
 * static fields. Each instance built from a class name fetches that name's log4j logger, gives it
 * the default level if it has none, and registers it in a static table that the static setLogLevel
 * methods and listCategory read. The configuring constructor has to run before the per-class ones
 * for them to receive the configured default.
 */
package com.ixtador.util;

import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.IxtaDorException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class Logger implements ILogger {
	/**
	 * Holds each log4j logger made by the class-name constructor, keyed by logger name. log4j
	 * returns one instance per name, so a second Logger for the same name replaces the entry with
	 * the same object.
	 */
	private static final Hashtable loggerHash = new Hashtable();
	private static String settingFileLocation;
	/**
	 * Level captured at class load and reset by the configuring constructor. finalize compares it
	 * with defaultLogLevel to decide whether the properties file must be rewritten.
	 */
	private static Level	originalLogLevel = org.apache.log4j.Logger.getRootLogger().getLevel();
	/**
	 * Level given to newly registered loggers that have none of their own, and the value reported
	 * by getDefaultLogLevel.
	 */
	private static Level defaultLogLevel = org.apache.log4j.Logger.getRootLogger().getLevel();
	/**
	 * Maps the only accepted level names to log4j levels. Lookups are case sensitive, so "DEBUG"
	 * is rejected where "debug" is accepted.
	 */
	private static final Hashtable levelHash = new Hashtable();
	private org.apache.log4j.Logger logger =null;
	static{
		levelHash.put("debug",Level.DEBUG);
		levelHash.put("info",Level.INFO);
		levelHash.put("warn",Level.WARN);
		levelHash.put("error",Level.ERROR);
		levelHash.put("fatal",Level.FATAL);
		System.out.println("######################################");
		System.out.println("Logger Class going to be loaded.....");
		System.out.println("Default Log Level =>"+defaultLogLevel);
		System.out.println("######################################");
	}
	/**
	* Initializes this Logger with the configuration information located at
	* the provided settingFileLocation. If settingFileLocation ends with
	* xml then an XML configuration is assumed, otherwise a properties
	* file is assumed.
	*
	* @param settingFileLocation null indicates that a daily rolling file
	* appender is added to the root logger instead of reading a configuration.
	* @param defaultLogLevel valid values are: debug,info,warn,error,fatal
	* Only used when settingFileLocation is null; otherwise the level of the
	* root logger from the configuration is used as the Default Level.
	*/
	public Logger(String settingFileLocation,String logFileLocation,String layoutPattern,String datePattern,String defaultLogLevel) {
		// Any exception in setup is printed and swallowed, so the object is built even when
		// configuration fails.
		try {
			if (settingFileLocation == null) {
				// "None" marks that no file was read, so finalize's check for a name ending in
				// properties never rewrites anything.
				this.settingFileLocation="None";
				org.apache.log4j.Logger root	=	org.apache.log4j.Logger.getRootLogger();
				if(logFileLocation ==null)
					logFileLocation="log4j.log";
				if(datePattern==null)
					datePattern="'.'yyyy-MM-dd";
				Layout layout =	null;
				if(layoutPattern==null)
					layout			= new PatternLayout("[%d{DATE}] %-5p %c -%m%n");
				else
					layout			= new PatternLayout(layoutPattern);
				root.addAppender(new DailyRollingFileAppender(layout,logFileLocation,datePattern));
				if(defaultLogLevel!=null)
					this.defaultLogLevel=(Level)levelHash.get(defaultLogLevel);
				System.out.println("Logger created with DailyRollingFileAppender for "+datePattern+":"+logFileLocation);
			} else if (settingFileLocation.endsWith("xml")) {
				this.settingFileLocation=settingFileLocation;
				DOMConfigurator.configure(settingFileLocation);
				org.apache.log4j.Logger root =	org.apache.log4j.Logger.getRootLogger();
				this.defaultLogLevel=root.getLevel();
				System.out.println("Logger created using " + settingFileLocation );
			} else {
				this.settingFileLocation=settingFileLocation;
				PropertyConfigurator.configure(settingFileLocation);
				org.apache.log4j.Logger root =	org.apache.log4j.Logger.getRootLogger();
				this.defaultLogLevel=root.getLevel();
				System.out.println("Logger created using " + settingFileLocation );
			}
			// Remembers the level as loaded so finalize can tell whether setDefaultLogLevel
			// changed it later.
			this.originalLogLevel = this.defaultLogLevel;
			// Pushes the default onto every logger already registered. The lower-case round trip
			// turns, for example, DEBUG into "debug"; a root level outside the five names, such as
			// OFF, makes setLogLevel throw into the catch.
			setLogLevel(this.defaultLogLevel.toString().toLowerCase());
		} catch(Exception e) {
			System.out.println("Error during Initializing In Logger C'tor");
			System.out.println(Util.getStackTrace(e));
		}

	}

	/**
	* Initializes this Logger with the class name.
	*/
	public Logger(String classname) {
    	this.logger  = org.apache.log4j.Logger.getLogger(classname);
    	System.out.println("Logger created for "+classname+" with Level "+logger.getLevel());
    	// Only loggers without a level of their own get the default, so a level set for this name
    	// in the configuration is kept.
    	if(logger.getLevel()==null)
    		logger.setLevel(this.defaultLogLevel);
    	// Registration makes this logger visible to both setLogLevel methods and to listCategory.
    	loggerHash.put(logger.getName(),logger);
	}
	public void debug(Object obj) {
		logger.debug(format(obj));
	}
	public void info(Object obj) {
		logger.info(format(obj));
	}
	public void warn(Object obj) {
		logger.warn(format(obj));
	}
	public void error(Object obj) {
		logger.error(format(obj));
	}
	public void fatal(Object obj) {
		logger.fatal(format(obj));
	}
	public void out(Object obj) {
		System.out.println(format(obj));
	}
	public void log(String level, Object message) {
		logger.log((Level)this.levelHash.get(level),format(message));
	}
	public void log(String level, Object message,Throwable t) {
		if(t!= null)
		{	
			// The stack trace is turned into text and appended to the message, so it passes
			// through format and the same level lookup as the message.
			StringWriter sw=new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
			log(level, message + " : "+sw);
		}
		else
		{
			log(level, message);
		}
	}
	private String format(Object obj)
	{
		// Prefixes every message with the per-thread value from LBThreadLocal in brackets, giving
		// " [v] : text".
		return " [" + LBThreadLocal.get() + "] : " + obj;
	}
	public static void setLogLevel(String level) throws IxtaDorException{
		if(level==null)
			throw new InvalidArgumentException(Logger.class,"Level Can\'t be null","error");
		if(levelHash.get(level)==null)
			throw new InvalidArgumentException(Logger.class,"Invalid value for level "+level,"error");
		Level newLevel			= (Level)levelHash.get(level);
		org.apache.log4j.Logger loggerObj	= null;
		// Sets the level on every registered logger; after the loop loggerObj is the last one
		// enumerated.
		for(Enumeration e	= loggerHash.elements();e.hasMoreElements();){
			loggerObj		= (org.apache.log4j.Logger)e.nextElement();
	    	loggerObj.setLevel(newLevel);
		}
		// Writes one line at each level through that last logger, so the output shows which levels
		// now pass; with no loggers registered nothing is written.
		if(loggerObj!=null) {
			loggerObj.debug("Level : "+level);
	    	loggerObj.info("Level : "+level);
	    	loggerObj.warn("Level : "+level);
	    	loggerObj.error("Level : "+level);
	    	loggerObj.fatal("Level : "+level);
    	}
	}
	public static void setLogLevel(String[] classArr,String level) throws IxtaDorException{
		if(level==null||classArr==null)
			throw new InvalidArgumentException(Logger.class,"Level Can\'t be null","error");
		if(levelHash.get(level)==null)
			throw new InvalidArgumentException(Logger.class,"Invalid value for level "+level,"error");
		Level newLevel			= (Level)levelHash.get(level);
		org.apache.log4j.Logger loggerObj	= null;
		// Names with no registered logger are skipped. loggerObj ends as the lookup result for the
		// last name, so when that name is unknown no confirmation lines are written, even if
		// earlier names changed.
		for(int i=0;i<classArr.length;i++){
			if((loggerObj				= (org.apache.log4j.Logger)loggerHash.get(classArr[i]))!=null)
		    	loggerObj.setLevel(newLevel);
		}
		if(loggerObj!=null) {
			loggerObj.debug("Level : "+level);
	    	loggerObj.info("Level : "+level);
	    	loggerObj.warn("Level : "+level);
	    	loggerObj.error("Level : "+level);
	    	loggerObj.fatal("Level : "+level);
    	}
	}
	public static String getDefaultLogLevel() {
		return defaultLogLevel.toString().toLowerCase();
	}
	/**
	 * Changes only the level given to loggers created afterwards and the value finalize saves;
	 * existing loggers keep their levels.
	 */
	public static void setDefaultLogLevel(String newLevel) throws IxtaDorException{
		if(newLevel==null)
			throw new InvalidArgumentException(Logger.class,"Level Can\'t be null","error");
		if(levelHash.get(newLevel)==null)
			throw new InvalidArgumentException(Logger.class,"Invalid value for level "+newLevel,"error");
		defaultLogLevel = (Level)levelHash.get(newLevel);
	}
	public static Hashtable listCategory(){
		Hashtable returnHash	= new Hashtable();
		Hashtable innerHash		= null;
		String logger			= null;
		int i					= 0;
		for(Enumeration e	= loggerHash.keys();e.hasMoreElements();){
			innerHash		= new Hashtable();
			logger			= (String)e.nextElement();
			innerHash.put("category",logger);
			innerHash.put("loglevel",((org.apache.log4j.Logger)loggerHash.get(logger)).getLevel().toString().toLowerCase());
			// Rows are keyed "1", "2", … in enumeration order, each holding the logger name under
			// "category" and its lower-case level under "loglevel".
			returnHash.put(++i+"",innerHash);
		}
		// The count is taken before the two count keys are added. With two loggers the result is
		// "1", "2", recsindb "2" and recsonpage "2".
		int size = returnHash.size();
		returnHash.put("recsindb",size+"");
		returnHash.put("recsonpage",size+"");
		return returnHash;
	}
	@Override
	public void finalize()
	{
		
		// Only a properties configuration is written back, and only when the default level differs
		// from the one loaded.
		if(settingFileLocation.endsWith("properties"))
		{
			if(originalLogLevel.toInt()!=defaultLogLevel.toInt())
			{
				try
				{
					Properties props = new Properties();
					props.load(new FileInputStream(settingFileLocation));
					props.list(System.out);			
					StringBuffer rootCategory				= new StringBuffer(props.getProperty("log4j.rootCategory"));
					// Overwrites the leading level name in log4j.rootCategory, so that value has
					// to start with the original level. With original INFO and default DEBUG,
					// "INFO, A1" becomes "DEBUG, A1".
					rootCategory			= rootCategory.replace(0,originalLogLevel.toString().length(),defaultLogLevel.toString());
					props.setProperty("log4j.rootCategory",rootCategory.toString());
					props.store(new FileOutputStream(settingFileLocation),null);
					// Records the saved level so a second finalize finds no difference and leaves
					// the file alone.
					originalLogLevel=defaultLogLevel;
				}
		        catch (IOException e)
		        {
		            System.out.println(e.getMessage());
		        }
			}
		}
	}
}

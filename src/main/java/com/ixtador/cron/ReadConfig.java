/*
 * Loads scheduled jobs into a CronManager from a cron.xml file on the classpath and, when the
 * LOAD_CRON_FROM_DB system property is true, from the cron and cron_params tables. getInstance
 * lazily creates one shared instance, whose MyXmlReader base receives the file path. loadCronList
 * hands each cron element to addCron and then calls loadCronFromDB. Both paths turn parameters
 * into a Hashtable of named string values plus an optional "params" Vector of typed
 * MessengerParameter objects, using the classType table and getValue to convert the text. Each job
 * is either repetitive with an interval or fixed by minute, hour, day of month, month, day of week
 * and year.
 */
package com.ixtador.cron;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SystemException;
import com.ixtador.messenger.MessengerParameter;
import com.ixtador.util.Logger;
import com.ixtador.util.MyHashtable;
import com.ixtador.util.MyXmlReader;
import com.ixtador.util.Util;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadConfig extends MyXmlReader {
	/**
	 * Also used as the logger name and as the caller name passed to the database factory.
	 */
	private static String CLASSNAME = ReadConfig.class.getName();
	private static Logger cat = new Logger(CLASSNAME);

	/**
	 * Path part of the URL found for cron.xml; the constructor hands it to the base reader.
	 */
	private final static String CONFIG_FILE_NAME;

	static {	
		// Looks first at the classpath root, then relative to this class's package
		// (com/ixtador/cron/cron.xml). If neither exists, getFile on null throws, and the rethrown
		// RuntimeException makes class initialization fail, so no method of this class can be
		// used.
		try {
			URL cronFileURL = ReadConfig.class.getResource("/cron.xml");
			if(cronFileURL == null) {
				cronFileURL = ReadConfig.class.getResource("cron.xml");
			}
			CONFIG_FILE_NAME = cronFileURL.getFile();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("There was an error trying to load cron.xml. Please check that the file is in the correct location at <yourwebapp>/WEB-INF/classes/com/ixtador/cron", e);
		}
	}

	/**
	 * Maps the type names accepted in args definitions to classes; a name not listed gives null
	 * from get, and getValue then returns the value text unchanged.
	 */
	private static Hashtable classType = new Hashtable();

	/**
	 * Shared instance; stays null until getInstance succeeds.
	 */
	private static ReadConfig config = null;

	static {
		classType.put("string", String.class);
		classType.put("int", int.class);
		classType.put("double", double.class);
		classType.put("long", long.class);
		classType.put("boolean", boolean.class);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. A failed construction
	 * is wrapped in IxtaDorException and leaves config null, so the next call tries again.
	 */
	static synchronized ReadConfig getInstance() throws IxtaDorException {
		if (config == null) {
			try {
				config = new ReadConfig();
			} catch (Exception e) {
				throw IxtaDorException.getException(ReadConfig.class,e,"error");
			}
		}
		return config;
	}

	private ReadConfig() throws Exception {
		super(CONFIG_FILE_NAME, true);
		cat.out("XXX:ReadConfig Object Created...");
		cat.info("XXX:ReadConfig Object Created...");
	}

	/**
	 * The early return for a missing cron list also skips the database load. A PastDateException
	 * or other exception from addCron ends the loop, so later cron elements are not added.
	 */
	public void loadCronList(CronManager cronManager) throws IxtaDorException, PastDateException {
		cat.out("XXX:Entering loadCronList") ; 
		cat.info("XXX:Entering loadCronList") ;
		NodeList cronList = getNodeList("cron");

		if (cronList == null) {
			cat.info("Leaving init without loading cron because cronlist is NULL");
			return;
		}
		for (int i = 0; i < cronList.getLength(); i++)
			addCron(cronList.item(i),cronManager);
		// Boolean.getBoolean reads a JVM system property and is true only when it equals "true",
		// ignoring case.
		if (Boolean.getBoolean("LOAD_CRON_FROM_DB")) {
			loadCronFromDB(cronManager);
		}
		cat.out("XXX:Leaving loadCronList") ; 
		cat.info("XXX:Leaving loadCronList") ;
	}

	/**
	 * Every cron row is added as idempotent and the result of addCron is appended to
	 * cronManager.dbCrons. A row failing with SQL or number errors is logged and skipped; a past
	 * date deletes the row and its params and sends an error mail; any other exception ends the
	 * load.
	 */
	public void loadCronFromDB(CronManager cronManager) throws IxtaDorException, PastDateException {
		cat.out("XXX:Entering loadCronFromDB") ; 
		cat.info("XXX:Entering loadCronFromDB") ;
		Database dbObj = null;
		cronManager.removeDbCrons();
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(CLASSNAME,"loadCronFromDB");
			// Rows are read back below under the keys "1" to size as strings, so the loop relies
			// on this hash being keyed by 1-based row number.
			Hashtable cronList = Util.getHashFromResultSet(dbObj.executeQuery("SELECT * FROM cron"));

			if (cronList == null) {
				cat.info("Leaving init without loading cron because cronlist is NULL");
				return;
			}
			// Prepared once and reused for each cron; clearParameters after each query readies it
			// for the next cronId.
			PreparedStatement getParams = dbObj.getPreparedStatement("SELECT * FROM cron_params WHERE cronid = ?");
			for (int i=1; i<=cronList.size(); i++) {
				MyHashtable cron = new MyHashtable((Hashtable) cronList.get(String.valueOf(i)));
				int cronId = cron.getInt("cronid");
				try {
					getParams.setInt(1,cronId);
					ResultSet cronParams = getParams.executeQuery();
					getParams.clearParameters();
					Hashtable paramHash = new Hashtable();
					Vector args = null;
					// "entry" rows become name/value pairs, and "args" rows are collected in
					// order. Any other type throws a IxtaDorException that escapes both catches
					// and stops the whole load.
					while (cronParams.next()) {
						if ("entry".equals(cronParams.getString("type"))) {
							paramHash.put(cronParams.getString("name"),cronParams.getString("value"));
						} else if ("args".equals(cronParams.getString("type"))) {
							if (args == null) {
								args = new Vector();
							}
							// argtype picks the class from classType and getValue converts the
							// value text; e.g. argtype "int" with value "5" gives an Integer 5.
							args.add(new MessengerParameter(cronParams.getString("name"),(Class) classType.get(cronParams.getString("argtype")),getValue(cronParams.getString("value"), (Class) classType.get(cronParams.getString("argtype"))), null));
						} else {
							throw new IxtaDorException(getClass(),"Unknown param type - "+cronParams.getString("type"),"warn");
						}
					}
					if (args != null) {
						paramHash.put("params",args);
					}
					try {
						if (cron.getBoolean("isrepititive")) {
							cronManager.dbCrons.add(cronManager.addCron(true,cron.getInt("interval"),true,cron.getString("classname"),cron.getString("methodname"),paramHash));
						} else {
							cronManager.dbCrons.add(cronManager.addCron(true,cron.getInt("minute"),cron.getInt("hour"),cron.getInt("dayofmonth"),cron.getInt("month"),cron.getInt("dayofweek"),cron.getInt("year"),cron.getString("classname"),cron.getString("methodname"),paramHash));
						}
					} catch (PastDateException e) {
						cat.error(Util.getStackTrace(e));
						// Removes the cron's params, then the cron row itself, and commits, so a
						// job whose date has passed is not read again on the next load.
						dbObj.executeUpdate("DELETE FROM cron_params WHERE cronid = "+cronId);
						dbObj.executeUpdate("DELETE FROM cron WHERE cronid = "+cronId);
						dbObj.commit();
						// Fields of the dropped cron, sent with the error mail.
						Hashtable error = new Hashtable();
						error.put("classname",cron.getString("classname"));
						error.put("methodname",cron.getString("methodname"));
						error.put("dayofmonth",cron.getString("dayofmonth"));
						error.put("month",cron.getString("month"));
						error.put("year",cron.getString("year"));
						Util.sendErrorMail("Cron not loaded since date is past",e,"loadCronFromDB","ReadConfig",error);
					}
				} catch (SQLException e) {
					cat.error(Util.getStackTrace(e));
				} catch (NumberFormatException e) {
					cat.error(Util.getStackTrace(e));
				}
			}
		} finally {
			// Also runs on the early return and on any exception, so the database is closed on
			// every path.
			if (dbObj!=null) {
				dbObj.close();
			}
			dbObj = null;
		}

		cat.out("XXX:Leaving loadCronFromDB") ; 
		cat.info("XXX:Leaving loadCronFromDB") ;
	}

	/**
	 * Reads classname and methodname from the text of their elements, collects param children,
	 * then registers the job as repetitive or fixed-time according to the time element's
	 * isrepetitive attribute. classname, methodname, time and the needed time children must be
	 * present with text content.
	 */
	private void addCron(Node cron, CronManager cronManager) throws IxtaDorException,PastDateException {
		String className = findNode(cron, "classname").getChildNodes().item(0).getNodeValue() ;
		String methodName = findNode(cron, "methodname").getChildNodes().item(0).getNodeValue() ;
		cat.out("XXX:Entering addCron for " + className + "." + methodName);
		cat.info("XXX:Entering addCron for " + className + "." + methodName);

		Hashtable params = new Hashtable();

		Node param = findNode(cron, "param");
		if (param != null) {
			NodeList entryList = param.getChildNodes();
			if (entryList != null) {
				Vector args = null;
				for (int i=0; i<entryList.getLength(); i++) {
					// Only entry and args children are used; any other child node, such as
					// whitespace text, is skipped. Each entry's key and value attributes become
					// one string pair.
					if ("entry".equals(entryList.item(i).getNodeName())) {
						Node key = entryList.item(i).getAttributes().getNamedItem("key");
						Node value = entryList.item(i).getAttributes().getNamedItem("value");
						params.put(key.getNodeValue(),value.getNodeValue());
					} else if ("args".equals(entryList.item(i).getNodeName())) {
						if (args == null)
							args = new Vector();
						NamedNodeMap map = entryList.item(i).getAttributes();
						String argType = map.getNamedItem("type").getNodeValue();
						// E.g. <args name="n" type="long" value="42"/> yields a MessengerParameter
						// named n of long.class holding a Long 42.
						MessengerParameter arg = new MessengerParameter(map.getNamedItem("name").getNodeValue(), (Class) classType.get(argType), getValue(map.getNamedItem("value").getNodeValue(), (Class) classType.get(argType)), null);
						args.add(arg);
					}
				}
				// The ordered args Vector goes under the key "params", replacing any entry that
				// used that key.
				if (args != null)
					params.put("params",args);
			}

		}

		Node time = findNode(cron, "time") ;
		// Boolean.valueOf is true only for "true", ignoring case; any other text means a
		// fixed-time job.
		boolean isRepetitive = Boolean.valueOf(time.getAttributes().getNamedItem("isrepetitive").getNodeValue()).booleanValue();
		boolean isIdempotent = true;
		// isidempotent is optional on the cron element and defaults to true when absent.
		Node idempotent = cron.getAttributes().getNamedItem("isidempotent");
		if(idempotent != null) {
			isIdempotent = Boolean.valueOf(idempotent.getNodeValue()).booleanValue();
		}
		if (isRepetitive) {
			String interval = findNode(time, "interval").getChildNodes().item(0).getNodeValue();
			cronManager.addCron(isIdempotent,toInt(interval),true,className,methodName,params);
		} else {
			String minute = findNode(time, "minute").getChildNodes().item(0).getNodeValue() ;
			String hour = findNode(time, "hour").getChildNodes().item(0).getNodeValue() ;
			String dayofmonth = findNode(time, "dayofmonth").getChildNodes().item(0).getNodeValue() ;
			String month = findNode(time, "month").getChildNodes().item(0).getNodeValue() ;
			String dayofweek = findNode(time, "dayofweek").getChildNodes().item(0).getNodeValue() ;
			String year = findNode(time, "year").getChildNodes().item(0).getNodeValue() ;
			cat.info("Going to add cron for " + className + "." + methodName + " With "+ params);
			// Each time field goes through toInt, so a non-numeric value aborts this cron with a
			// SystemException.
			cronManager.addCron(isIdempotent,toInt(minute),toInt(hour),toInt(dayofmonth),toInt(month),toInt(dayofweek),toInt(year),className,methodName,params);
		}

		cat.out("XXX:Leaving addCron for " + className + "." + methodName);
		cat.info("XXX:Leaving addCron for " + className + "." + methodName);
	}

	/**
	 * Turns argument text into the wrapper object for its primitive class, e.g. ("42", long.class)
	 * gives Long 42; bad number text throws NumberFormatException. For char the value must already
	 * be a Character. Any other class, including String and null, returns the value unchanged.
	 */
	private Object getValue(Object nodeValue, Class argType) throws IxtaDorException {
		if (argType == int.class) {
			return new Integer((String) nodeValue);
		} else if (argType == long.class) {
			return new Long((String) nodeValue);
		} else if (argType == double.class) {
			return new Double((String) nodeValue);
		} else if (argType == boolean.class) {
			return new Boolean((String) nodeValue);
		} else if (argType == float.class) {
			return new Float((String) nodeValue);
		} else if (argType == char.class) {
			if (!(nodeValue instanceof Character)) {
				throw new IxtaDorException(getClass(),"Incompatible data type.Character expected found "+nodeValue.getClass().getName(),"error");
			}
			return nodeValue;
		} else {
			return nodeValue;
		}
	}

	/**
	 * Null maps to -1; text such as "07" gives 7, and anything Integer.parseInt rejects becomes a
	 * SystemException.
	 */
	private int toInt(String strVal) throws SystemException {
		if (strVal == null) 
			return -1 ; 
		try {
			return Integer.parseInt(strVal) ; 
		} catch (Exception e) {
			throw new SystemException(getClass(),"Invalid Time value set for","error");
		}
	}

	/**
	 * Builds an instance directly, bypassing getInstance, so the constructor runs once on the
	 * located file and the result is discarded.
	 */
	public static void main(String[] args) throws Exception {
		new ReadConfig();
	}

}

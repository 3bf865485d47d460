/*
 * Caches country and state reference data from the database in static Hashtables and answers
 * lookups from them. The static initializer loads the country tables and then the state tables
 * when the class is first loaded, and the refresh methods can be called again later to swap in new
 * tables. Country tables are keyed by country code; the state table maps each country code to its
 * own map from state id string to state name. getCountryCodeForIP is the one lookup that queries
 * the database on each call instead of using the cache.
 */
package com.ixtador.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**  
 * Represents country
 */
public class Country {
	
	static Logger cat = new Logger(Country.class.getName());
	/**
	 * Maps country code to country name; getCountryName, getCountryCode and getCountryList read
	 * it, and refreshCountries replaces it with a new table rather than editing it.
	 */
	static Hashtable countries = null;
    static Hashtable europeanCountries = null;
    static Hashtable threelettercode  = null;
    static Hashtable numericcode  = null;
    /**
     * Maps country code to a Hashtable of state id string to state name, built by refreshStates.
     */
    static Hashtable states = null;
	private Database dbObj=null;

    /**
     * getStateIDForName returns -1 for input it cannot resolve; 0 is paired with
     * NOT_APPLICABLE_STATE_NAME in both getStateIDForName and getStateNameForID.
     */
    public static int INVALID_STATE_ID = -1;
    public static int NOT_APPLICABLE_STATE_ID = 0;
    public static String NOT_APPLICABLE_STATE_NAME = "Not Applicable";

	static{
		// Countries load before states, and any failure becomes a RuntimeException carrying only
		// the message, so the class fails to initialize.
		try{
				cat.info("inside static block");
				refreshCountries();
				refreshStates();
		}catch(IxtaDorException ex){
				throw new RuntimeException(ex.getMessage());
		}
		
	}
	
	/**
	 * @param dbObj
	 * @exception com.ixtador.error.IxtaDorException
	 */
	public Country(Database dbObj) throws IxtaDorException{
		cat.info("Entering Country");
		Profiler.addProfile(this);
		this.dbObj = dbObj;
		cat.debug("See Countries hash "+ countries);
	}
	
	/**
	 * @param callObj
	 * @exception com.ixtador.error.IxtaDorException
	 */
	public Country(Call callObj) throws IxtaDorException{
		// Takes the Database stored under the key "dbObj" in the Call and passes it to the other
		// constructor.
		this((Database)callObj.getValue("dbObj"));  
	}
	
	public static void refreshCountries()throws IxtaDorException{
		cat.info("In refreshCountries: using db");
		Database dbObj =null;
		try{
			// One connection serves all four queries and is closed in the finally block whether or
			// not they succeed.
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(Country.class.getName(), "refreshCountries");
			// Each table comes from a two-column query, keyed by the first column (the country
			// code) with the second column as value.
			countries = new Hashtable(Util.getNameValueHashFromResultSet(dbObj.executeQuery("select countrycode,name from country")));
			europeanCountries = new Hashtable(Util.getNameValueHashFromResultSet(dbObj.executeQuery("select countrycode,name from country where continent='Europe'")));
    		threelettercode=new Hashtable(Util.getNameValueHashFromResultSet(dbObj.executeQuery("select countrycode,threelettercode from country")));
    		numericcode=new Hashtable(Util.getNameValueHashFromResultSet(dbObj.executeQuery("select countrycode,numericcode from country")));
		}catch(IxtaDorException e){
			cat.debug(Util.getStackTrace(e));
			throw new IxtaDorException(Country.class,e,"fatal");
		}finally{
			if(dbObj != null ){
				dbObj.close();
			}
		}
		cat.info("Leaving refreshCountries");	
	}

    public static void refreshStates() throws IxtaDorException {
        cat.info("In refreshStates: using db");

        Database dbObj = null;
        dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(Country.class.getName(), "refreshStates");

        states = new Hashtable();
        // The ORDER BY countrycode keeps each country's rows together, which the grouping loop
        // below relies on.
        ResultSet rs = dbObj.executeQuery("SELECT stateid, statename, countrycode FROM country_state WHERE stateid > 0 ORDER BY countrycode, statename");
        try {
            String countryCode = null;
            String lastCountryCode = null;
            Hashtable stateList = null;

            // Example with rows (10,Ontario,CA), (1,Alabama,US), (2,Alaska,US): the first row
            // starts a CA list, the second row's code differs so the CA list is stored and a US
            // list begins, and the third row joins the US list.
            while (rs.next()) {
                countryCode = rs.getString(3);
                if (countryCode.equals(lastCountryCode)) {
                    stateList.put(rs.getString(1), rs.getString(2));
                } else {
                    if (stateList != null) { // first time it'll be null, hence the check.
                        states.put(lastCountryCode, stateList); // put the last accumulated state list in to the states.
                    }
                    stateList = new Hashtable();
                    stateList.put(rs.getString(1), rs.getString(2));

                    lastCountryCode = countryCode;
                }
            }

            // Stores the last group, which the loop never reaches; with no rows stateList stays
            // null and states stays empty.
            if (stateList != null) {
                states.put(lastCountryCode, stateList);
            }
        } catch (SQLException e) {
            cat.debug(Util.getStackTrace(e));
            throw new IxtaDorException(Country.class, e, "fatal");
        } finally {
            dbObj.close();
        }

        cat.info("Leaving refreshStates");
    }
	
	/**
	 * return the country name for the given country code
	 * @return the country name, or null if the code is unknown
	 * @param countryCode - the country code for which the country
	 * name must be returned
	 */
	public static String getCountryName (String countryCode){
		return (String)countries.get(countryCode);	
	}

    public static String getThreeLetterCountryCode (String countryCode){
		return (String)threelettercode.get(countryCode);	
    }
    
    public static String getNumericCountryCode (String countryCode){
		return (String)numericcode.get(countryCode);	
	}
    
	public static boolean isValidCountryCode(String countryCode){
		if(Country.getCountryName(countryCode) != null)
			return true; 
		return false;
	}
	
	public static boolean isValidCountryName(String countryName){
		if(Country.getCountryCode(countryName) != null)
			return true; 
		return false;
	}

	/**
	 * Scans every entry with a case-sensitive exact match and does not stop at the first hit, so
	 * if two codes share a name the last one seen wins; a null name matches nothing and gives
	 * null.
	 */
	public static String getCountryCode(String countryName){
		String countryCode=null;
		Set set = countries.entrySet();
		Iterator itr = set.iterator();
		while(itr.hasNext()){
			Map.Entry me = (Map.Entry) itr.next();
			if(((String) me.getValue()).equals(countryName)){
					countryCode =(String) me.getKey();
					}
		}	
		return countryCode;	
	}

	public static TreeMap getCountryList(){
		cat.info("In getCountrylList");
        // Keyed by country name and mapped to its code, so the TreeMap lists countries sorted by
        // name.
        TreeMap tm = new TreeMap();
        Enumeration e = countries.keys();
        String cc = null;
        while(e.hasMoreElements()){
            cc = (String)(e.nextElement());
            tm.put(countries.get(cc), cc);
        }
		cat.info("Leaving getCountryList :" + tm);
        return tm;
    }

	public static TreeMap getEuropeanCountriesList(){
		cat.info("In getEuropeanCountriesList");
        TreeMap tm = new TreeMap();
        Enumeration e = europeanCountries.keys();
        String cc = null;
        while(e.hasMoreElements()){
            cc = (String)(e.nextElement());
            tm.put(europeanCountries.get(cc), cc);
        }
		cat.info("Leaving getEuropeanCountriesList :" + tm);
        return tm;
    }

	public static String getCountryCodeForIP(String ipAddress)
		throws IxtaDorException{

		// Returned when no stored range contains the address.
		String countryCode = "US";
		String []ipParts=Util.getStringArray(ipAddress,".");
		int []octets = new int[ipParts.length];
		// Reads exactly four parts; Integer.valueOf throws NumberFormatException on a part that is
		// not a number.
		for(int i=0; i<4; i++)
			octets[i] = Integer.valueOf(ipParts[i]).intValue();
		long ipNumber = ipToLong(octets);

		Database dbObj =null;
		dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(Country.class.getName(), "getCountryCodeForIP");
		// ipNumber is a long, so only digits are spliced into the query; if several ranges match,
		// the first row returned is used.
		ResultSet rs = dbObj.executeQuery("SELECT countrycode FROM iptocountry WHERE ip_from <= " + ipNumber + " AND ip_to >= " + ipNumber);
		
		try{
			if (rs.next())
				countryCode = rs.getString(1);
		}catch(SQLException e){
			throw new IxtaDorException(Country.class,e,"fatal");
		}finally{
			dbObj.close();
		}

		return countryCode;

	}

	private static long ipToLong(int[] ipOctets){
		long ip = 0;

		for(int i=0,j=3; i<4; i++,j--)
			ip  += ipOctets[i] * ( Country.power(256,j) );

		return ip;
	}

	/**
	 * Repeated multiplication; an exponent of 0 returns 1.
	 */
	private static long power(int base, int exponent){
		long result = 1;

		for(int i=0; i<exponent; i++)
			result *= base;

		return result;
	}

    public static TreeMap getStateList(String countryCode){
        cat.info("In getStateList");

        TreeMap tm = new TreeMap();
        // A null or blank code returns an empty map without reading states.
        if (StringUtils.isBlank(countryCode))
            return tm;

        Hashtable stateList = (Hashtable) states.get(countryCode);
        if (stateList != null && !stateList.isEmpty()) {
            Enumeration enumStateID = stateList.keys();
            while (enumStateID.hasMoreElements()) {
                Object oID = enumStateID.nextElement();
                // Reverses the entries so the map runs from state name to id, sorted by name.
                tm.put(stateList.get(oID), oID);
            }
        }

		cat.info("Leaving getStateList: " + tm);
		return tm;
	}

    public static String getStateNameForID(int id) {
        String stateName = null;
        if (id < 0)   // if the state is out of boundaries that are advisable,
            return stateName; // return a null.

        if (id == NOT_APPLICABLE_STATE_ID) {
            return NOT_APPLICABLE_STATE_NAME;
        }

        String stateID = String.valueOf(id);

        // Searches every country's table for the id string and returns the first match; an id not
        // found in any table gives null.
        Collection col = states.values();
        for (Iterator itr = col.iterator(); itr.hasNext();) {
            Object obj = itr.next();
            if (obj != null) {
                Hashtable stateList = (Hashtable) obj;
                stateName = (String) stateList.get(stateID);
                if (stateName != null) {
                    return stateName;
                }
            }
        }

        return stateName;
    }

    public static int getStateIDForName(String stateName, String countryCode) {
        // The condition is true exactly when stateName is null, whatever countryCode is.
        if (stateName == null && countryCode == null || stateName == null && countryCode != null) {
            return INVALID_STATE_ID;
        }
        // Checked before the country code, so "Not Applicable" in any letter case returns 0 even
        // when the country is null or unknown.
        if (stateName.equalsIgnoreCase(NOT_APPLICABLE_STATE_NAME)) {
            return NOT_APPLICABLE_STATE_ID;
        }

        if (countryCode == null) {
            return INVALID_STATE_ID;
        }
        if (Country.getCountryName(countryCode) == null) {
            return INVALID_STATE_ID;
        }

        Hashtable statesForCountry = (Hashtable) states.get(countryCode);
        // containsValue matches case-sensitively, so unlike the check above a differently cased
        // state name returns -1.
        if ((statesForCountry == null) || ((statesForCountry != null) && (statesForCountry.containsValue(stateName)
                == false))) {
            return INVALID_STATE_ID;
        }

        Enumeration stateIDEnum = statesForCountry.keys();
        while (stateIDEnum.hasMoreElements()) {
            String stateID = (String) stateIDEnum.nextElement();
            // The id is stored as a string key and parsed back to int here.
            if (stateName.equals(statesForCountry.get(stateID))) {
                return Integer.parseInt(stateID);
            }
        }

        return NOT_APPLICABLE_STATE_ID;
    }
}

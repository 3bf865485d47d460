/*
 * Keeps a process-wide cache of application settings in the static table `values`, keyed by
 * uppercase name, and fills it when the class loads. It reads the "settings" resource bundle, then
 * every row of application_preference, and then puts the bundle entries back on top, except keys
 * ending in DB_DRIVER, DB_URL, DB_USER or DB_PASSWORD. The static readers (getProperty,
 * getActualProperty, parsePath) answer only from this cache and need no connection. The instance
 * methods use the Database given to the constructor to list, insert, update or delete rows in
 * application_preference and app_pref_category, commit, and then copy name and value changes into
 * the same shared cache. Calling initilizeProperties again rebuilds the whole table and swaps it
 * in.
 */
package com.ixtador.util;

import com.ixtador.core.database.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Use this class to
 * a. set new value to a property.
 * b. add a property
 * c. delete a property
 * d. get the value of a property

 * In this class we need Database connection for a. b. and c. but not for d.,
 * so while creating the object pass the Database connection to constructer for a, b and c.
 *
 * Obj.getProperty(key, defaultVal) -> to get the property value, or defaultVal if the property is empty or null
 * Obj.getActualProperty(key)      -> to return the stored property value without making any changes
 *
 *
 */
public class ApplicationProperties {
    static Logger cat = new Logger(ApplicationProperties.class.getName());
    /**
     * The cache shared by every instance, mapping uppercase property names to string values; it is
     * null until the static block runs and is replaced by each successful initilizeProperties
     * call.
     */
    static Hashtable values=null;

    /**
     * The connection used by the instance methods; listAllCategory uses its own parameter instead.
     */
    Database dbObj = null;
    /**
     * The bundle base name passed to LoadProperties.getProperty.
     */
    private static final String PROPERTY_FILE_LOCATION = "settings";

    static {
        cat.info("Entering static block");
        // A failure here aborts class initialization, so the first use of the class throws
        // ExceptionInInitializerError and later uses throw NoClassDefFoundError; only the message
        // text of the cause is kept.
        try {
            initilizeProperties();
        } catch (Exception se) {
            cat.debug(com.ixtador.util.Util.getStackTrace(se));
            throw new RuntimeException(se.toString());
        }
        cat.debug("values.size = " + values.size());
        cat.info("Leaving static block ");
    }

    public ApplicationProperties(Database dbObj) throws com.ixtador.error.IxtaDorException {
        Profiler.addProfile(this);
        // The static readers work without an instance; this connection is needed only for the
        // listing and editing methods.
        this.dbObj = dbObj;
    }

    public static String getProperty(String key) {
        // Looks the key up without regard to case, then expands any root placeholders; an absent
        // key gives null, and a null key throws NullPointerException inside getActualProperty.
        return parsePath(getActualProperty(key));
    }

    public static String getProperty(String key, String defaultVal) {
        // The cached value is expanded first and then passed through Util.parseData; defaultVal is
        // returned only when that call yields null.
        String value = com.ixtador.util.Util.parseData(parsePath(getActualProperty(key)));
        return (value == null) ? defaultVal : value;
    }

    public static String getActualProperty(String key) {
        // Uppercases the key, so "db_url" and "DB_URL" find the same entry; the stored text is
        // returned without placeholder expansion.
        return (String) values.get(key.toUpperCase());
    }

    public static void reSetProperty(String key, String value) {
        // Stores under the key exactly as passed, so an entry put here with lowercase letters is
        // not found by getActualProperty, which always uppercases its lookup key.
        values.put(key, value);
    }

    public void setProperty(String key, String value, String description) throws com.ixtador.error.IxtaDorException {
        cat.info("Entering setProperty");
        // A blank or null description is stored as "-".
        if (com.ixtador.util.Util.parseData(description) == null) {
            description = "-";
        }
        // When the key is blank or the value is null, nothing is written, cached or committed.
        if ((com.ixtador.util.Util.parseData(key) != null) && (value != null)) {
            // The update matches the name exactly as given, while the cache below is keyed by its
            // uppercase form.
            int result = dbObj.executeUpdate("update application_preference set value='" + OldQueryBuilder.escape(value) + "', timestamp = now() where name='" + OldQueryBuilder.escape(key) + "'");
            if (result == 0) {
                // No row had this name, so a new one is inserted with category 3 and type
                // "dynamic"; addApplicationProperty commits and caches it itself.
                addApplicationProperty(3, key, value, description);
            } else if (result != 1) {
                // More than one matching row ends the call here, before the cache is touched or
                // the update is committed.
                throw new com.ixtador.error.IxtaDorException(ApplicationProperties.class, "Property not found", "error");
            }
            // The cache changes before the commit, so a failing commit leaves the new value
            // cached.
            values.put(key.toUpperCase(), value);

//           just to ensure that records are inserted into the db :)
            dbObj.commit();
        }
        cat.info("Leaving setProperty");
    }

    public void setProperty(String key, String value) throws com.ixtador.error.IxtaDorException {

        // Stores "-" as the description when a new row has to be inserted.
        setProperty(key, value, "-");
    }

    /**
     * Loads the bundle, opens a one-off JDBC connection from the DB_* entries in it, reads all
     * preference rows, then swaps the result into `values`; the connection, statement and result
     * set are closed before returning.
     */
    public static void initilizeProperties() throws com.ixtador.error.IxtaDorException {
        cat.info("In initilizeProperties");
        Hashtable newValues = new Hashtable();
        ResultSet rs = null;
        Statement stmt = null;
        Connection conn = null;
        try {
            // The bundle supplies both the connection settings and the values that must win over
            // database rows.
            readPropertiesFile(newValues);
            Hashtable initialProperties = new Hashtable();
            Enumeration e = newValues.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = (String) newValues.get(key);
                // Bundle entries other than the connection keys are set aside so they can override
                // database rows: a bundle FOO=1 and a row FOO=2 leave FOO=1 in the cache, while a
                // row named DB_URL keeps its database value.
                if (!key.endsWith("DB_DRIVER") && !key.endsWith("DB_URL") && !key.endsWith("DB_USER") && !key.endsWith("DB_PASSWORD")) {
                    initialProperties.put(key, value);
                }
            }

            cat.debug("Initilising Driver");

            String DB_DRIVER = (String) newValues.get("DB_DRIVER");
            // Loading and instantiating the named driver class makes it available to
            // DriverManager; a missing DB_DRIVER entry throws here and is wrapped below.
            java.lang.Class.forName(DB_DRIVER).newInstance();

            cat.debug("Initialised Driver");

            String DB_USER = (String) newValues.get("DB_USER");
            String DB_PASSWORD = (String) newValues.get("DB_PASSWORD");
            String DB_URL = (String) newValues.get("DB_URL");
            String DB_AUTO_COMMIT = (String) newValues.get("DB_AUTO_COMMIT");
            boolean autoCommit = false;
            // Any value other than "false", in any case, turns auto-commit on: "no" gives true,
            // and an absent entry gives false.
            if (DB_AUTO_COMMIT != null && !DB_AUTO_COMMIT.equalsIgnoreCase("false")) {
                autoCommit = true;
            } else {
                autoCommit = false;
            }

            // This login timeout of 5 seconds is global to DriverManager, not limited to this
            // connection.
            java.sql.DriverManager.setLoginTimeout(5);
            // With no user and no password, only the URL is used; if only one of them is given,
            // the other becomes an empty string.
            if ((DB_USER == null) && (DB_PASSWORD == null)) {
                conn = java.sql.DriverManager.getConnection(DB_URL);
            } else {
                if (DB_USER == null) {
                    DB_USER = "";
                }
                if (DB_PASSWORD == null) {
                    DB_PASSWORD = "";
                }
                conn = java.sql.DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
            }

            conn.setAutoCommit(autoCommit);
            if (!autoCommit) {
                conn.rollback();
            }

            stmt = conn.createStatement();
            cat.debug("Statement Created");

            String query = "select name,value from application_preference";
            rs = stmt.executeQuery(query);

            while (rs.next() == true) {
                // Row names are uppercased to match the cache keys; a row with a null name or a
                // null value throws here, because Hashtable rejects null, and the whole load
                // fails.
                newValues.put(rs.getString("name").toUpperCase(), rs.getString("value"));
            }

            cat.debug("ResultSet over");

            Hashtable previousValues = values;
            // The new table is published before the old one is cleared, so code still holding the
            // old table sees it empty from then on.
            values = newValues;
            // Runs after the database rows, which is what lets bundle values override them.
            values.putAll(initialProperties);
            if (previousValues != null) {
                previousValues.clear();
            }
        } catch (Exception e) {
            // Any failure before the swap leaves `values` as it was.
            throw new com.ixtador.error.IxtaDorException(ApplicationProperties.class, e, "error");
        } finally {
            // The objects are closed in reverse order of opening; an exception thrown by a close
            // replaces any exception already thrown from the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                throw new com.ixtador.error.IxtaDorException(ApplicationProperties.class, ex, "error");
            }

        }
        cat.info("Leaving initilizeProperties");
    }

    static void readPropertiesFile(Hashtable newValues) throws com.ixtador.error.SystemException {

        cat.info("In readPropertiesFile " + PROPERTY_FILE_LOCATION);
        if (newValues == null) {
            newValues = new Hashtable();
        }
        ResourceBundle rb = null;
        rb = LoadProperties.getProperty(PROPERTY_FILE_LOCATION);
        cat.debug("Read Properties file");
        Enumeration e = rb.getKeys();
        // Every key is uppercased, so two bundle keys differing only in case collapse into one
        // entry, and which one survives depends on the bundle's enumeration order.
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            newValues.put(key.toUpperCase(), rb.getString(key));
        }
        cat.info("Leaving readPropertiesFile");
    }

    /**
    * this function is to list category
    */
    public Hashtable listCategory(int noOfRecords, int pageNo) throws com.ixtador.error.IxtaDorException, com.ixtador.error.SqlException {
        cat.info("inside listCategory");
        Hashtable outerhash = new Hashtable();
        // Rows are paged by LIMIT and OFFSET: noOfRecords 10 and pageNo 3 give "limit 10 OFFSET
        // 20", and pageNo 1 gives offset 0.
        String query = "select catname as \"app_pref_category.catname\",catid as \"app_pref_category.catid\"  from app_pref_category order by catname limit " + (noOfRecords) + " OFFSET " + (noOfRecords * (pageNo - 1));
        int count = -9999;
        try {
            outerhash = com.ixtador.util.Util.getHashFromResultSet(dbObj.executeQuery(query));
            count = outerhash.size();
            query = "select count(*) from app_pref_category";
            ResultSet rs = dbObj.executeQuery(query);
            rs.next();
            // The count first taken from the page is replaced by the total number of categories,
            // which ignores paging.
            count = rs.getInt(1);
            // recsonpage is the size of the hash built from the page, measured before the two
            // counters are added; recsindb is the table-wide total.
            outerhash.put("recsonpage", String.valueOf(outerhash.size()));
            outerhash.put("recsindb", String.valueOf(count));
        } catch (SQLException e) {
            throw new com.ixtador.error.SqlException(getClass(), e, "error");
        }
        cat.info("leaving listCategory ");
        return outerhash;
    }

    /**
    * this function is to list category
    */
    public Hashtable listAllCategory(Database dbObj) throws com.ixtador.error.IxtaDorException, com.ixtador.error.SqlException {
        cat.info("inside listAllCategory");
        // Runs on the Database passed as a parameter, not on the instance field.
        String query = "select catid,catname from app_pref_category order by catname";


        cat.info("leaving listCategory ");
        // The result is built by Util.getNameValueHashFromResultSet from the catid and catname
        // columns.
        return com.ixtador.util.Util.getNameValueHashFromResultSet(dbObj.executeQuery(query));
    }


    /**
    * this function is to list application properties
    */
    public Hashtable listApplicationPref(String catname, String name, String value, String description, int noOfRecords, int pageNo, String[] selectedApplications, String type) throws com.ixtador.error.IxtaDorException {

        cat.info("inside listApplicationCategory ");
        Hashtable outerhash = new Hashtable();
        StringBuffer sb = new StringBuffer();
        StringBuffer wheresb = new StringBuffer();
        sb.append("select C.catname as \"app_pref_category.catname\",");
        sb.append("C.catid as \"app_pref_category.catid\",");
        sb.append("A.apid as \"application_preference.apid\",");
        sb.append("A.name as \"application_preference.name\",");
        sb.append("A.value as \"application_preference.value\",");
        sb.append("A.description as \"application_preference.description\" ");
        // "C.catid >0" is always true for stored categories and lets every later condition start
        // with "and".
        sb.append(" from app_pref_category as C ,application_preference as A where C.catid >0 ");
        // A null type is concatenated as text, so the condition becomes A.type = 'null'.
        wheresb.append(" and A.type = '" + (type == null ? null : OldQueryBuilder.escape(type)) + "'");
        if (com.ixtador.util.Util.parseData(catname) != null) {
            wheresb.append(" and C.catname like '%" + OldQueryBuilder.escape(catname) + "%'");
        }
        if (com.ixtador.util.Util.parseData(name) != null) {
            // Only the name filter uses PostgreSQL's case-insensitive ilike; the category, value
            // and description filters use like, which matches case exactly.
            wheresb.append(" and A.name ilike '%" + OldQueryBuilder.escape(name) + "%'");
        }
        if (com.ixtador.util.Util.parseData(value) != null) {
            wheresb.append(" and A.value like '%" + OldQueryBuilder.escape(value) + "%'");
        }
        if (com.ixtador.util.Util.parseData(description) != null) {
            wheresb.append(" and A.description like '%" + OldQueryBuilder.escape(description) + "%'");
        }
        wheresb.append(" and C.catid=A.catid ");
        // A null array applies no apid filter; otherwise only the listed ids are returned.
        if (selectedApplications != null) {
            wheresb.append(" and A.apid in (");
            wheresb.append(getApidList(selectedApplications));
            wheresb.append(") ");
        }
        sb.append(wheresb.toString());
        sb.append(" order by A.name limit " + (noOfRecords) + " OFFSET " + (noOfRecords * (pageNo - 1)));
        int count = -9999;
        try {
            outerhash = com.ixtador.util.Util.getHashFromResultSet(dbObj.executeQuery(sb.toString()));
            String query = "select count(*) from app_pref_category as C ,application_preference as A  where C.catid >0 ";
            // The count reuses the same where clause without paging, so recsindb is the number of
            // matching rows across all pages.
            ResultSet rs = dbObj.executeQuery(query + wheresb.toString());
            rs.next();
            count = rs.getInt(1);
            outerhash.put("recsonpage", String.valueOf(outerhash.size()));
            outerhash.put("recsindb", String.valueOf(count));
        } catch (SQLException e) {
            throw new com.ixtador.error.SqlException(getClass(), e, "error");
        }
        cat.info("leaving listApplicationCategory ");
        return outerhash;
    }

    /**
     * Each entry is trimmed and parsed as a long, so only plain numbers reach the SQL: {" 4", "7"}
     * gives "4,7". A null entry or text that is not a number raises "apid is invalid".
     */
    private String getApidList(String[] apids) throws com.ixtador.error.IxtaDorException {
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < apids.length; i++) {
            try {
                long apid = Long.parseLong(apids[i] == null ? "" : apids[i].trim());
                if (i > 0) {
                    list.append(",");
                }
                list.append(apid);
            } catch (NumberFormatException e) {
                throw new com.ixtador.error.IxtaDorException(getClass(), "apid is invalid", "error");
            }
        }
        return list.toString();
    }

    /**
    * this function is to get details of category
    */
    public Hashtable getCategoryDetails(int catid) throws com.ixtador.error.IxtaDorException {
        cat.info("inside getCategoryDetails");
        Hashtable hash = null;
        // Ids below 1 are rejected before any query is run.
        if (catid < 1) {
            throw new com.ixtador.error.IxtaDorException(getClass(), "Catid is invalid", "error");
        }
        String query = "select catid,catname from app_pref_category where catid=" + catid;

        cat.info("leaving getCategoryDetails");
        hash = com.ixtador.util.Util.getDetailedHashFromResultSet(dbObj.executeQuery(query));

        return hash;
    }

    /**
    * this function is to get details of application property
    */
    public Hashtable getPropertyDetails(int apid) throws com.ixtador.error.IxtaDorException {
        cat.info("inside getApplicationCategoryDetails ");
        Hashtable hash = null;
        // Ids below 1 are rejected before any query is run.
        if (apid < 1) {
            throw new com.ixtador.error.IxtaDorException(getClass(), "apid is invalid", "error");
        }
        String query = "select C.catid,C.catname,A.apid,A.name,A.value,A.description from app_pref_category as C,application_preference as A where A.apid=" + apid + " and  c.catid=A.catid";
        cat.info("leaving getApplicationPrefDetails ");
        hash = com.ixtador.util.Util.getDetailedHashFromResultSet(dbObj.executeQuery(query));
        return hash;
    }

    /**
    * this function is to add category
    */
    public void addCategory(String catname, String catdesc) throws com.ixtador.error.IxtaDorException {
        cat.info("inside addCategory");

        String query = "insert into app_pref_category (catname,catdesc) values (";
        com.ixtador.util.OldQueryBuilder qb = new com.ixtador.util.OldQueryBuilder();

        // The builder turns the two fields into the value list that follows "values (".
        qb.setQuery(catname, "catname", true, OldQueryBuilder.INSERT);
        qb.setQuery(catdesc, "catdesc", true, OldQueryBuilder.INSERT);
        query = query + qb.getQuery() + ")";
        try {
            dbObj.executeUpdate(query);
            dbObj.commit();
        } catch (com.ixtador.error.SqlException e) {
            // A duplicate is recognised only by the text "duplicate key" in the driver's message;
            // any other SqlException is rethrown as it is.
            if (e.getMessage().indexOf("duplicate key") != -1) {
                throw new com.ixtador.error.SqlException(getClass(), "Category  " + catname + " is already present", "error");
            } else {
                throw e;
            }
        }

        cat.info("leaving addCategory");
    }

    /**
    * this function to add application property
    */
    public void addApplicationProperty(int catid, String name, String value, String description, String type) throws com.ixtador.error.IxtaDorException {
        cat.info("inside addApplicationProperty ");
        String query = "insert into application_preference (catid,name,value,description,type) values (";
        com.ixtador.util.OldQueryBuilder qb = new com.ixtador.util.OldQueryBuilder();
        qb.setQuery(catid, "catid", true, OldQueryBuilder.INSERT);
        qb.setQuery(name, "name", true, OldQueryBuilder.INSERT);
        qb.setQuery(value, "value", true, OldQueryBuilder.INSERT);
        qb.setQuery(description, "description", true, OldQueryBuilder.INSERT);
        qb.setQuery(type, "type", true, OldQueryBuilder.INSERT);
        // Five columns are added in the same order as the column list above.
        query = query + qb.getQuery() + ")";
        try {
            try {
                dbObj.executeUpdate(query);
                dbObj.commit();

                // The cache is updated only after the commit succeeds, under the uppercase name.
                values.put(name.toUpperCase(), value);
            } catch (com.ixtador.error.SqlException e) {
                if (e.getMessage().indexOf("duplicate key") != -1) {
                    throw new com.ixtador.error.SqlException(getClass(), "Name " + name + " is already present", "error");
                } else {
                    throw e;
                }
            }
        } catch (Throwable e) {
            // Java's precise rethrow lets this catch of Throwable keep the declared throws clause,
            // since only the exceptions the try block can throw reach it.
            throw e;
        }
        cat.info("leaving addApplicationCategory");
    }

    public void addApplicationProperty(int catid, String name, String value, String description) throws com.ixtador.error.IxtaDorException {
        // Rows added through this overload have type "dynamic", so listApplicationPref shows them
        // only when asked for that type.
        addApplicationProperty(catid, name, value, description, "dynamic");
    }

    /**
    * this function is to modify the category
    */
    public void modCategory(int catid, String catname, String catdesc) throws com.ixtador.error.IxtaDorException {
        cat.info("inside modCategory");

        try {
            // The existence check runs before the update, so an unknown catid raises an error
            // instead of updating no rows.
            String selectquery = "select * from app_pref_category where catid='" + catid + "'";
            ResultSet rs = dbObj.executeQuery(selectquery);
            if (!rs.next()) {
                throw new com.ixtador.error.IxtaDorException(getClass(), "This catagory is not present " + catname, "error");
            }
            String query = "update app_pref_category set ";
            com.ixtador.util.OldQueryBuilder qb = new com.ixtador.util.OldQueryBuilder();
            qb.setQuery(catname, "catname", true, OldQueryBuilder.UPDATE);
            qb.setQuery(catdesc, "catdesc", true, OldQueryBuilder.UPDATE);
            // The APPEND mode adds the where clause after the set list, which limits the update to
            // this category.
            qb.setQuery(" where catid=" + catid, OldQueryBuilder.APPEND);
            query = query + qb.getQuery();
            dbObj.executeUpdate(query);
            dbObj.commit();
        } catch (SQLException e) {
            // Only SQLException, raised by rs.next here, is wrapped; SqlException from the update
            // passes through unchanged.
            throw new com.ixtador.error.SqlException(getClass(), e, "error");
        }
        cat.info("leaving modCategory");
    }

    /**
    * this function is to modify the application property.
    */
    public void modApplicationCategory(int appid, int catid, String name, String value, String description) throws com.ixtador.error.IxtaDorException {
        cat.info("inside modApplicationCategory");

        try {
            String selectquery = "select * from application_preference where apid='" + appid + "'";
            ResultSet rs = dbObj.executeQuery(selectquery);
            // An unknown apid stops the call before any update.
            if (!rs.next()) {
                throw new com.ixtador.error.IxtaDorException(getClass(), "This properties not found : appid " + appid, "error");
            }
            String query = "update application_preference set ";
            com.ixtador.util.OldQueryBuilder qb = new com.ixtador.util.OldQueryBuilder();
            qb.setQuery(catid, "catid", true, OldQueryBuilder.UPDATE);
            qb.setQuery(name, "name", true, OldQueryBuilder.UPDATE);
            qb.setQuery(value, "value", true, OldQueryBuilder.UPDATE);

            qb.setQuery(description, "description", true, OldQueryBuilder.UPDATE);
            qb.setQuery(" where apid=" + appid, OldQueryBuilder.APPEND);
            query = query + qb.getQuery();
            dbObj.executeUpdate(query);
            dbObj.commit();

            // The cache gets the new name and value; if the name changed, the entry under the old
            // name stays until the next reload.
            values.put(name.toUpperCase(), value);
            cat.debug("value after setting :" + name + " : " + values.get(name));
            dbObj.commit();
        } catch (SQLException e) {
            throw new com.ixtador.error.SqlException(getClass(), e, "error");
        }
        cat.info("leaving modApplicationCategory");
    }

    /**
    * this function is to modify the application properties.
    */
    public void modApplicationCategory(Vector appid, Vector catid, Vector name, Vector value, Vector description) throws com.ixtador.error.IxtaDorException {
        cat.info("inside modApplicationCategory");
        cat.debug("appid " + appid);
        cat.debug("catid " + catid);
        cat.debug("nam " + name);
        cat.debug("value " + value);
        cat.debug("description " + description);
        // description may be null, and then every row is updated without one.
        if ((appid == null) || (catid == null) || (name == null) || (value == null)) {
            throw new com.ixtador.error.IxtaDorException(getClass(), "Any one of the vector passed is null", "error");
        }
        // The appid, catid, name and value vectors must all have the same size; a shorter
        // description vector gives null for the missing rows.
        if (!((appid.size() == catid.size()) && (name.size() == value.size()) && (appid.size() == name.size()))) {
            throw new com.ixtador.error.IxtaDorException(getClass(), "Any one of the vector passed is null", "error");
        }
        for (int i = 0; i < appid.size(); i++) {
            // The elements must be numeric strings; a non-numeric one throws
            // NumberFormatException, and rows already processed stay committed because each row
            // commits on its own.
            int rowAppid = Integer.parseInt((String) (appid.elementAt(i)));
            int rowCatid = Integer.parseInt((String) (catid.elementAt(i)));
            String namestr = (String) (name.elementAt(i));
            String valuestr = (String) (value.elementAt(i));
            String descriptionstr = (description == null || i >= description.size()) ? null : (String) (description.elementAt(i));
            // Validation is per row, so a bad row fails after the earlier rows have been written.
            validatemodApplicationCategory(rowAppid, rowCatid, namestr, valuestr, descriptionstr);
            String query = "update application_preference set ";
            com.ixtador.util.OldQueryBuilder qb = new com.ixtador.util.OldQueryBuilder();
            qb.setQuery(rowCatid, "catid", true, OldQueryBuilder.UPDATE);
            qb.setQuery(namestr, "name", true, OldQueryBuilder.UPDATE);
            qb.setQuery(valuestr, "value", true, OldQueryBuilder.UPDATE);
            qb.setQuery(descriptionstr, "description", false, OldQueryBuilder.UPDATE);
            qb.setQuery(" where apid=" + rowAppid, OldQueryBuilder.APPEND);
            query = query + qb.getQuery();
            dbObj.executeUpdate(query);
            dbObj.commit();

            // The uppercase key is replaced in the cache; an entry under an old name is not
            // removed.
            values.remove(namestr.toUpperCase());
            values.put(namestr.toUpperCase(), valuestr);
            cat.debug("value after setting :" + namestr + " : " + values.get(namestr));
        }
        cat.info("leaving modApplicationCategory");
    }

    /**
    * this function is to delete the category.
    */
    public void deleteCategory(int catid) throws com.ixtador.error.IxtaDorException {
        cat.info("inside deleteCategory catid : " + catid);
        // The property names are read before the rows are deleted, because they are needed
        // afterwards to clean the cache.
        String query = "select name from  application_preference where catid=" + catid;
        Hashtable hash = com.ixtador.util.Util.getNameValueHashFromResultSet(dbObj.executeQuery(query));
        // Properties are deleted before their category.
        dbObj.executeUpdate("delete from  application_preference where catid=" + catid);
        query = "delete from app_pref_category where catid=" + catid;
        dbObj.executeUpdate(query);
        for (Enumeration enu = hash.keys(); enu.hasMoreElements(); ) {
            String name = (String) (enu.nextElement());
            // The keys of the hash are taken as property names and removed in uppercase form.
            values.remove(name.toUpperCase());
        }
        // One commit covers both deletes.
        dbObj.commit();
    }

    /**
    * this function is to delete the application property.
    */
    public void deleteProperty(String name) throws com.ixtador.error.IxtaDorException {
        cat.info("inside deleteProperty  name:" + name);
        // The row is matched by the exact name, while the cache entry is removed under its
        // uppercase form, before the commit.
        dbObj.executeUpdate("delete from  application_preference where name='" + OldQueryBuilder.escape(name) + "'");
        values.remove(name.toUpperCase());
        dbObj.commit();
        cat.info("leaving deleteProperty  ");
    }

    void validatemodApplicationCategory(int appid, int catid, String namestr, String valuestr, String description) throws com.ixtador.error.ValidationException {
        // All problems are collected before throwing: appid 5 with a blank name and a blank value
        // gives the keys name_5 and value_5 in one ValidationException. The appid error key has no
        // suffix.
        Hashtable errors = new Hashtable();

        if (appid < 1) {
            errors.put("appid", "App id Invalid");
        }
        if (catid < 1) {
            errors.put("catid_" + appid, "Cat id Invalid");
        }
        if (com.ixtador.util.Util.parseData(namestr) == null) {
            errors.put("name_" + appid, "name cannot be NULL or empty");
        }
        if (com.ixtador.util.Util.parseData(valuestr) == null) {
            errors.put("value_" + appid, "value cannot be NULL or empty");
        }
        if (errors.size() != 0) {
            throw new com.ixtador.error.ValidationException(getClass(), errors, "error");
        }
    }

    /**
     * Each placeholder is replaced by the cached root value, in the order APP_ROOT, CONTEXT_ROOT,
     * LOGS_ROOT. For example, "<#=APP_ROOT#>/conf" with APP_ROOT "/opt/app" gives "/opt/app/conf".
     * A '\' or '$' in a root value is kept as it is.
     */
    public static String parsePath(String filepath) {
        String newpath = filepath;
        // A null path is returned as null, and a root missing from the cache leaves its
        // placeholder in place.
        if (newpath != null) {
            if (getActualProperty("APP_ROOT") != null) {
                newpath = newpath.replace("<#=APP_ROOT#>", getActualProperty("APP_ROOT"));
            }
            if (getActualProperty("CONTEXT_ROOT") != null) {
                newpath = newpath.replace("<#=CONTEXT_ROOT#>", getActualProperty("CONTEXT_ROOT"));
            }
            if (getActualProperty("LOGS_ROOT") != null) {
                newpath = newpath.replace("<#=LOGS_ROOT#>", getActualProperty("LOGS_ROOT"));
            }
        }
        return newpath;
    }

}

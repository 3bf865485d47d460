/*
 * Keeps an in-memory copy of the internal_notification_group table, keyed by group name. The copy
 * is loaded when the class is first initialized and is reloaded whenever refresh is called. The
 * static lookups getRecord and getRecordHash read only that map and never touch the database. The
 * instance method list instead queries the table directly through the Database taken from the Call
 * and returns one page of groups with their counts. If the first load fails, class initialization
 * throws, so no member of the class can then be used.
 */
package com.ixtador.core.mail;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Call;
import com.ixtador.util.Logger;
import com.ixtador.util.QueryBuilder;
import com.ixtador.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class InternalNotificationGroupTableCache {
    private static final Class CLASS = InternalNotificationGroupTableCache.class;
    private static final String CLASS_NAME = CLASS.getName(); 

    static Logger cat = new Logger(CLASS_NAME);

    /**
     * These names serve three roles: they are the SELECT columns, the ResultSet labels and the
     * keys of the hash built by getRecordHash.
     */
    private static final String COL_GROUP_NAME     = "groupname";
    private static final String COL_GROUP_DESC     = "groupdesc";
    private static final String COL_TO_ADDRESS     = "toaddr";
    private static final String COL_CC_ADDRESS     = "ccaddr";
    private static final String COL_BCC_ADDRESS    = "bccaddr";
    private static final String COL_IS_ENABLED     = "isenabled";
    private static final String TABLE_INTERNAL_NOTIFICATION_GROUP = "internal_notification_group";

    /**
     * Shared by all instances. refresh fills a new map and then puts it in place of this one, so
     * getRecord always reads a whole table.
     */
    private static volatile Map mapOnNotificationtype = new HashMap();

    /**
     * Taken from the Call in the constructor; of these, the shown code uses only dbObj, in list.
     */
    private String dbOwner;
    private Database dbObj;
    private Call callObj;

    static { 
        // Loads the cache on class load; any failure is rethrown unchecked, which the JVM reports
        // as an ExceptionInInitializerError on first use of the class.
        try {
            cat.info("Inside static block of NotificationtypeEmailTableCache");
            refresh();
        }
        catch (Exception e) {
            cat.info("Exception in static block of NotificationtypeEmailTableCache" + e);
            throw new RuntimeException(e);
        }
    }


    /**
     * One table row. notificationType holds the groupname column and notificationDescription holds
     * the groupdesc column.
     */
    public static class Record{
        private String notificationType;
        private String notificationDescription;
        private String toAddress;
        private String ccAddress;
        private String bccAddress;
        private boolean isEnabled;

        public String toString(){
            StringBuilder sb = new StringBuilder();//synchnized is not required
            sb.append("notificationType-").append(getNotificationType()).append("\t");
            sb.append("notificationDescription-").append(getNotificationDescription()).append("\t");
            sb.append("toAddress-").append(getToAddress()).append("\t");
            sb.append("ccAddress-").append(getCcAddress()).append("\t");
            sb.append("bccAddress-").append(getBccAddress()).append("\t");
            sb.append("isEnabled-").append(isEnabled()).append("\t");
            return sb.toString();
        }

        public String getNotificationType() {
            return notificationType;
        }

        public String getNotificationDescription() {
            return notificationDescription;
        }

        public String getToAddress() {
            return toAddress;
        }

        public String getCcAddress() {
            return ccAddress;
        }

        public String getBccAddress() {
            return bccAddress;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setNotificationType(String notificationType) {
            this.notificationType = notificationType;
        }

        public void setNotificationDescription(String notificationDescription) {
            this.notificationDescription = notificationDescription;
        }

        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

        public void setCcAddress(String ccAddress) {
            this.ccAddress = ccAddress;
        }

        public void setBccAddress(String bccAddress) {
            this.bccAddress = bccAddress;
        }

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

    }

    /**
     * Both values are read from the Call under the keys "dbOwner" and "dbObj"; a missing key fails
     * the construction.
     */
    public InternalNotificationGroupTableCache(Call callObj) throws IxtaDorException {
        this.callObj = callObj;
        this.dbOwner = callObj.getString("dbOwner");
        this.dbObj = (Database) callObj.getValue("dbObj");
    }

    /**
     * Opens a connection from the LANGUAGE_DB_* properties, reads every row and closes the
     * connection in finally after the loop. An SQLException is rethrown as a IxtaDorException.
     */
    public static void refresh() throws IxtaDorException {
        cat.info("Entering refresh method");
        // Rows go into a fresh local map, so readers keep seeing the old map until the load is
        // complete.
        Map map = new HashMap();
        Database dbObj = null;

        dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(
                ApplicationProperties.getProperty("LANGUAGE_DB_DRIVER"),
                ApplicationProperties.getProperty("LANGUAGE_DB_URL"),
                ApplicationProperties.getProperty("LANGUAGE_DB_USER"),
                ApplicationProperties.getProperty("LANGUAGE_DB_PASSWORD"),
                false,CLASS_NAME,"refresh");

        QueryBuilder qb = new QueryBuilder();
        qb.setSelect(COL_GROUP_NAME);
        qb.setSelect(COL_GROUP_DESC);
        qb.setSelect(COL_TO_ADDRESS);
        qb.setSelect(COL_CC_ADDRESS);
        qb.setSelect(COL_BCC_ADDRESS);
        qb.setSelect(COL_IS_ENABLED);
        qb.setFrom(TABLE_INTERNAL_NOTIFICATION_GROUP);
        try {
            ResultSet rs = dbObj.executeQuery(qb.getQuery());
            while(rs.next()){
                Record record = new Record();
                record.setNotificationType(rs.getString(COL_GROUP_NAME));
                record.setNotificationDescription(rs.getString(COL_GROUP_DESC));
                record.setToAddress(rs.getString(COL_TO_ADDRESS));
                record.setCcAddress(rs.getString(COL_CC_ADDRESS));
                record.setBccAddress(rs.getString(COL_BCC_ADDRESS));
                record.setEnabled(rs.getBoolean(COL_IS_ENABLED));

                // If a group name appears in two rows, the later row replaces the earlier one in
                // the map.
                map.put(record.getNotificationType(),record);
                cat.debug("Record record is : "+record);
            }
            // The swap happens only after the last row is read, so an SQLException partway through
            // leaves the previous map in place.
            mapOnNotificationtype = map;
        }
        catch (SQLException  e){
            throw new IxtaDorException(CLASS,"Exception in refresh method",e,"error");
        }
        finally {
            if (dbObj!=null){
                dbObj.close();
            }
        }
        cat.info("Exiting refresh method");
    }

    /**
     * The type must be in the cache, because the record is used without a null check. Hashtable
     * rejects null values, so the group name, description and to address must be non-null. cc and
     * bcc become "" whenever Util.parseData returns null for them. Enabled is stored as "true" or
     * "false" under the key "enabled", not under "isenabled".
     */
    public static Hashtable getRecordHash(String notificationtype){
        cat.info(" Entering getRecordHash method ");
        Record record = InternalNotificationGroupTableCache.getRecord(notificationtype);

        Hashtable hashtable = new Hashtable();
        hashtable.put(COL_GROUP_NAME,record.getNotificationType());
        hashtable.put(COL_GROUP_DESC,record.getNotificationDescription());
        hashtable.put(COL_TO_ADDRESS,record.getToAddress());
        hashtable.put(COL_CC_ADDRESS,(Util.parseData(record.getCcAddress()) == null ?"":record.getCcAddress()));
        hashtable.put(COL_BCC_ADDRESS,(Util.parseData(record.getBccAddress()) == null ?"":record.getBccAddress()));
        hashtable.put("enabled",String.valueOf(record.isEnabled()));

        cat.info(" Leaving getRecordHash method ");
        return hashtable;
    }

    /**
     * Returns null for an unknown type. Because the volatile map is read only once, a refresh
     * running at the same time cannot mix two tables into one lookup.
     */
    public static Record getRecord (String notificationtype){
        cat.info(" Entering getRecord method ");
        Record record = (Record) mapOnNotificationtype.get(notificationtype);
        cat.info(" Leaving getRecord method ");
        return record;
    }

    /**
     * Paging example: with 10 records per page, page 3 starts at record (3-1)*10 = 20. A page
     * number of zero or less is treated as page 1. When no order is given, rows are sorted by the
     * notificationtype alias.
     */
    public Hashtable list (String notificationType, int numOfRecordPerPage, int pageNum, String[] orderBy) throws IxtaDorException {
        cat.info("Entering List");
        QueryBuilder qb = new QueryBuilder();
        qb.setSelect("groupname", "notificationtype");
        qb.setSelect("groupdesc", "notificationdesc");
        qb.setSelect("toaddr");
        qb.setFrom("internal_notification_group");
        qb.setWhere(notificationType,"groupname",false,true,QueryBuilder.LIKE_CASE_INSENSITIVE);
        if (orderBy==null) orderBy = new String[] {"notificationtype"};
        qb.setOrderBy(orderBy);
        if (pageNum<=0) pageNum =1;
        int startRecord = (pageNum -1)*numOfRecordPerPage;
        qb.setLimit(numOfRecordPerPage,startRecord);
        // The page query is captured before select, order and limit are cleared, so the count
        // query keeps the same FROM and WHERE and counts every matching row, not just one page.
        StringBuffer resultQuery  = new StringBuffer(qb.getQuery());
        qb.clearSelect();
        qb.clearOrderBy();
        qb.clearLimit();
        qb.setSelect("count(*)","count");
        StringBuffer countQuery = new StringBuffer(qb.getQuery());
        int count=0;
        ResultSet rs = dbObj.executeQuery(countQuery);
        Hashtable returnHash = new Hashtable();

        try {
            if (rs.next()) {
                count = rs.getInt("count");
            }
            rs = dbObj.executeQuery(resultQuery);
            returnHash = Util.getHashFromResultSet(rs);
            // recsonpage is the size of the hash returned by Util.getHashFromResultSet, taken
            // before the two count keys are added. recsindb is the total number of matching rows,
            // regardless of the limit.
            returnHash.put("recsonpage",""+returnHash.size());
            returnHash.put("recsindb",""+count);

        } catch (SQLException sql) {
            throw new SqlException(this.getClass(),sql, "error");
        }
        cat.info("Leaving List : "+returnHash);
        return returnHash;
    }
}

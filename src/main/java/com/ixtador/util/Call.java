/*
 * Carries the context of one caller in a Hashtable from string keys to arbitrary objects, and
 * remembers the first dbOwner it was given. setValue accepts dbOwner only once, and removeValue
 * never deletes it. setDbOwner can replace it only when given that original owner, and the clone
 * methods copy all entries into a new Call and put an owner back. The typed getters cast or parse
 * the stored object, so they expect the type the matching setter stored.
 */
package com.ixtador.util;

import java.util.Hashtable;

/**
 * An object that contains all the information about the caller (like password, userName  caller role) etc.
 *
 *
 */


public class Call implements Cloneable {

    private static Logger cat =new Logger(com.ixtador.util.Call.class.getName());

    private Hashtable hashOfValues = new Hashtable();
    /**
     * The first dbOwner set through setValue; setDbOwner checks against it, and getClonedObj
     * restores it.
     */
    private String orignalDbOwner;

    public static final String AUTHOBJ = "authObj";
    public static final String DBOBJ = "dbObj";
    public static final String DBOWNER = "dbOwner";
    public static final String USERNAME = "CALLER_USERNAME";
    public static final String PASSWORD = "CALLER_PASSWORD";
    public static final String ROLE = "CALLER_ROLE";
    public static final String UPVSID = "CALLER_UPVSID";
    public static final String VSID = "vsid";
    public static final String USERID = "userId";
    public static final String PARENTID = "parentId";
    public static final String PARENTKEY = "parentkey";
    public static final String CALLERLEFT = "CallerLeft";
    public static final String CALLERRIGHT = "CallerRight";
    public static final String ORDERID = "orderId";
    public static final String CALLINFO = "callinfo";

    public void setValue(String key,Object value) throws com.ixtador.error.IxtaDorException {
        // A second dbOwner throws even when the value is the same; a null dbOwner value throws
        // NullPointerException at toString, and a null key throws at equals.
        if (key.equals(DBOWNER)) {
            if (isValuePresentForTheKey(key)) {
                throw new com.ixtador.error.IxtaDorException(getClass(), "dbOwner already set", "warn");
            }
            this.orignalDbOwner = value.toString();
        }
        hashOfValues.put(key, value);
    }

    public void setDbOwner(Object oldValue, Object newValue) throws com.ixtador.error.IxtaDorException {
        cat.info("In setDbOwner with oldValue:" + oldValue + "# newValue:" + newValue + "# orignalDbOwner:" + this.orignalDbOwner);
        // The comparison is against the original owner, not the current one: with original "a",
        // setDbOwner("a","b") sets b, a later setDbOwner("b","c") is ignored, and
        // setDbOwner("a","c") sets c.
        if (this.orignalDbOwner != null && this.orignalDbOwner.equals(oldValue)) {
            hashOfValues.put(DBOWNER, newValue);
        }
    }

    public void removeValue(String key) {
      // The dbOwner entry is silently kept.
      if(!key.equals(DBOWNER)){
        hashOfValues.remove(key);
       }
    }

    public Object getValue(String key) {
        return (hashOfValues.get(key));
    }

    public Hashtable getAllValues() {
        // Returns the live table, so changes made through it skip the dbOwner rules above.
        return hashOfValues;
    }

    public int getInt(String key) throws NumberFormatException {
        int retValue;
        Object o = hashOfValues.get(key);
        // An absent key returns -9999. An Integer is returned as is, and anything else is parsed
        // from its toString: "42" gives 42, while "4.2" throws NumberFormatException.
        retValue = -9999;
        if (o != null) {
            if (o instanceof Integer) {
                retValue = (Integer) o;
            } else {
                retValue = Integer.parseInt(o.toString());
            }
        }
        return retValue;
    }


    public String getString(String key) throws NumberFormatException {
        // A stored value that is not a String throws ClassCastException.
        return (String)(hashOfValues.get(key));
    }

    public long getLong(String key) throws NumberFormatException {
        // The value must be exactly a Long; an absent key throws NullPointerException, and another
        // type throws ClassCastException.
        long retValue = ((Long)(hashOfValues.get(key))).longValue();
        return retValue;
    }

    public float getFloat(String key) throws NumberFormatException {
        float retValue = ((Float)(hashOfValues.get(key))).floatValue();
        return retValue;
    }

    public double getDouble(String key) throws NumberFormatException {
        double retValue = ((Double)(hashOfValues.get(key))).doubleValue();
        return retValue;
    }

    public boolean isValuePresentForTheKey(String key) {
        return hashOfValues.containsKey(key);
    }

    public String toString() {
        return hashOfValues.toString() + ": orignalDbOwner =" + orignalDbOwner;
    }

    protected Object clone() throws CloneNotSupportedException {
        Call call = new Call();
        // Copies entry references only, so the stored objects are shared; orignalDbOwner is left
        // null here and set by the callers.
        call.hashOfValues.putAll(this.hashOfValues);
        return call;
    }

    /**
     * Note: the DBOWNER value may have been changed through setDbOwner, so the cloned Call object gets
     * the orignalDbOwner back as its DBOWNER value.
     */
    public Call getClonedObj() {
        Call call;
        try {
            call = (Call) this.clone();
            // A null orignalDbOwner makes this put throw NullPointerException, which is not caught
            // here.
            call.hashOfValues.put(DBOWNER, this.orignalDbOwner);
            call.orignalDbOwner = this.orignalDbOwner;
            return call;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Call getClonedObj(String dbOwner) {
        Call call;
        try {
            call = (Call) this.clone();
            call.hashOfValues.put(DBOWNER, dbOwner);
            // The given owner also becomes the clone's original owner, so a later setDbOwner on
            // the clone must name it.
            call.orignalDbOwner = dbOwner;
            return call;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}

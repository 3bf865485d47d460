package com.ixtador.util;

import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SystemException;
import com.ixtador.poolman.util.GenericPoolManager;

import java.util.Hashtable;

/**
 * This is a helper class which provide the API to get the Objects from various
 * pools.
 * getConnection(String poolName, String className, String methodName) - Method
 * returns a Object from the specified pool.
 * closeConnection(String poolName, Object poolObject) - Method returns the
 * object back to the pool from where it was originally fetched
 * It also provide an API to get the methods which has been used the Objects
 * From the pools.
 * getCallingMethods(String pool) - Method returns the method details which has
 * used the object from the pool.
 * getCallingMethods() - Method returns the method details for all the pools
 * <p><hr width="100%"/>
 */
public class PoolManager {

    private static Logger cat = new Logger(PoolManager.class.getName());

    private static final Hashtable caller = new Hashtable();

    /**
     * This is the API to get the object from the pool specified
     * for a class..
     */
    public static Object getConnection (String poolName,String className,String methodName) throws IxtaDorException {
        cat.debug("Entering getConnection with poolName"+poolName);

        if (poolName == null)
            throw new SystemException (PoolManager.class,"PoolName Can't be null during getConnection","warn");

        Object obj;

        try {
            obj = GenericPoolManager.getInstance().requestObject(poolName);

            if(obj!=null) {
                Hashtable details = new Hashtable();

                details.put("classname", className);
                details.put("methodname", methodName);
                details.put("created",String.valueOf(System.currentTimeMillis()));

                synchronized (caller) {
                    Hashtable poolHash = (Hashtable)caller.get(poolName);

                    if(poolHash == null) {
                        poolHash = new Hashtable();
                    }

                    poolHash.put(obj, details);
                    caller.put(poolName,poolHash);
                }
            }
            cat.debug("Returned Object from  "+ poolName +" : "+obj);
        } catch(Exception e) {
            throw new SystemException (PoolManager.class,e,"error");
        }

        if (obj == null)
         throw new SystemException (PoolManager.class,"Object Not Available for "+poolName+" Pool","error");

        cat.debug("Leaving getconnection");
        return obj;
    }


    /**
     * This api will be used to close / return the object back to its respective
     * pool from where it was fetched.
     */
    public static void closeConnection (String poolName,Object obj) throws IxtaDorException {
        cat.debug("Entering closeConnection");

        if (poolName == null)
            throw new SystemException (PoolManager.class,"PoolName Can't be null during closeConnection","warn");

        try {
            if(obj!=null) {
                GenericPoolManager.getInstance().getPool(poolName).returnObject(obj);
                cat.debug("Returned Object to  "+ poolName);
            }
        } catch (Exception e) {
            throw new SystemException (PoolManager.class,e, "error");
        }
        finally {
            Hashtable poolHash = (Hashtable)caller.get(poolName);

            if(poolHash!=null) {
                poolHash.remove(obj);
            }
        }
        cat.debug("Leaving closeConnection");
    }


    /**
     * This will return the details about the methods which has got an pool
     * object from the specified pool.
     */
    public static Hashtable getCallingMethods(String pool){
        return (Hashtable)caller.get(pool);
    }


    /**
     * This will return the details about the methods which has got an pool
     * object from any of the pools.
     */
    public static Hashtable getCallingMethods(){
        return new Hashtable(caller);
    }


    /**
     * This method will refresh the pool.
     * @param poolName the pool name to be refreshed
     */
    public static void refreshPool(String poolName) throws IxtaDorException {
        try {
	    GenericPoolManager.getInstance().refreshPool(poolName);
	} catch (Exception e) {
        System.out.println("asdfdfasdfad");
            throw new SystemException (PoolManager.class,e, "error");
	}
    }

}

/*
 * Picks and builds the database-specific Database subclass, PostgreSQL or SQL Server, for callers.
 * The type comes from the DB_TYPE property, read once when the class loads, unless the caller
 * passes one. The two shorter overloads add that stored type and forward to the matching
 * explicit-type overload, which compares the type with the two constants and calls the chosen
 * subclass's constructor with the same arguments.
 */
package com.ixtador.util.database;

import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Logger;

/**
 * This database factory is used for getting the database connection
 */
public class DatabaseFactory{
    
    static Logger cat = new Logger(Database.class.getName());
    public final static String DB_POSTGRESQL = "postgresql";
    public final static String DB_SQLSERVER = "sqlserver";
    /**
     * Filled by the static block below when the class first loads.
     */
    static String dbType;
    
    static{
        dbType = ApplicationProperties.getProperty("DB_TYPE");
        // A missing DB_TYPE falls back to PostgreSQL; an empty or unknown value is kept as is and
        // later makes the explicit-type overloads return null.
        if(dbType == null){
            dbType = DB_POSTGRESQL;
        }
    }
    public static Database getDatabase(String dbOwner, String method) throws SqlException, IxtaDorException{
        return getDatabase(dbType,dbOwner,method);
    }
    
    public static Database getDatabase(String driver, String url, String user, String password,boolean autoCommit, String dbOwner, String method) throws SqlException, IxtaDorException{
        return getDatabase(dbType,driver,url,user,password,autoCommit,dbOwner,method);
    }
    
    /**
     * The comparison is exact and case-sensitive, so "PostgreSQL" matches neither constant and
     * null is returned rather than an exception; a null dbType throws NullPointerException at the
     * first equals.
     */
    public static Database getDatabase(String dbType, String dbOwner, String method) throws SqlException, IxtaDorException{
        Database db = null;
        if(dbType.equals(DB_POSTGRESQL)){
            cat.info("Creating PostGreSql Connection");
            // Any constructor failure, SqlException included, is logged and rethrown through
            // IxtaDorException.getException.
            try{
                db = new com.ixtador.util.database.postgresql.Database(dbOwner, method);
            }catch(Exception e){
                cat.error(e);
                throw IxtaDorException.getException(DatabaseFactory.class,e,"error");
            }
        }else if(dbType.equals(DB_SQLSERVER)){
            cat.info("Creating SqlServer Connection");
            try{
                db = new com.ixtador.util.database.sqlserver.Database(dbOwner, method);
            }catch(Exception e){
                cat.error(e);
                throw IxtaDorException.getException(DatabaseFactory.class,e,"error");
            }
        }
        // Null when dbType matched neither constant, so callers must check before use.
        return db;
    }
    
    /**
     * Same choice as the overload above, but the given driver, URL, user, password and auto-commit
     * mode are passed on to the chosen subclass's constructor.
     */
    public static Database getDatabase(String dbType, String driver, String url, String user, String password,boolean autoCommit, String dbOwner, String method) throws SqlException, IxtaDorException{
        Database db = null;
        if(dbType.equals(DB_POSTGRESQL)){
            cat.info("Creating PostGreSql Connection");
            try{
                db = new com.ixtador.util.database.postgresql.Database(driver,url,user,password,autoCommit,dbOwner, method);
            }catch(Exception e){
                cat.error(e);
                throw IxtaDorException.getException(DatabaseFactory.class,e,"error");
            }
        }else if(dbType.equals(DB_SQLSERVER)){
            cat.info("Creating SqlServer Connection");
            try{
                db = new com.ixtador.util.database.sqlserver.Database(driver,url,user,password,autoCommit,dbOwner, method);
            }catch(Exception e){
                cat.error(e);
                throw IxtaDorException.getException(DatabaseFactory.class,e,"error");
            }
        }
        return db;
    }
}

/*
 * Returns one of two shared factories, PostgreSQL or MySQL, chosen by numeric ID; the concrete
 * subclass creates the Database objects. A static default ID selects the factory that
 * getDefaultFactory returns, and setDefaultFactory changes that ID after validating it.
 */
package com.ixtador.core.database;

public abstract class AbstractDatabaseFactory {
    private static final Class CLASS = AbstractDatabaseFactory.class;
    private static final String CLASS_NAME = CLASS.getName();
    public static final int POSTGRESQL_FACTORY = 1;
    public static final int MYSQL_FACTORY = 2;

    /**
     * Both singletons are built when the class loads, so every getFactory call with the same ID
     * returns the same instance.
     */
    private static final MySQLDatabaseFactory mySQLDatabaseFactory = new MySQLDatabaseFactory();
    private static final PostgreSQLDatabaseFactory postgreSQLDatabaseFactory = new PostgreSQLDatabaseFactory();

    //Default Factory is the MySQL Database Factory
    private static int defaultFactoryID = MYSQL_FACTORY;

    public static AbstractDatabaseFactory getFactory(int factoryID) {
        switch (factoryID) {
            case POSTGRESQL_FACTORY:
                return postgreSQLDatabaseFactory;
            case MYSQL_FACTORY:
                return mySQLDatabaseFactory;
            default:
                // Any other ID, e.g. 3, fails here.
                throw new RuntimeException("Invalid factoryID");
        }
    }

    public static AbstractDatabaseFactory getDefaultFactory() {
        return getFactory(defaultFactoryID);
    }

    public static void setDefaultFactory(int factoryID) {
        // Validation keeps defaultFactoryID within the two known IDs, so getDefaultFactory never
        // reaches the throwing branch.
        validateFactoryID(factoryID);
        // The value is static, so the change applies to every later getDefaultFactory caller.
        defaultFactoryID = factoryID;
    }

    private static void validateFactoryID(int factoryID) {
        switch (factoryID) {
            case POSTGRESQL_FACTORY:
            case MYSQL_FACTORY:
                break;
            default:
                throw new IllegalArgumentException("Invalid factoryID");
        }
    }

    /**
     * Creates a database object of the concrete type this factory produces.
     */
    abstract public Database createDatabase(String dbOwner, String method);
    abstract public Database createDatabase(String driver, String url, String user, String password,
                                            boolean autoCommit, String dbOwner, String method);
}

/*
 * Builds PostgreSQLDatabase objects, passing every argument through unchanged; outside the package
 * it is reached through AbstractDatabaseFactory.getFactory.
 */
package com.ixtador.core.database;

/*package*/
class PostgreSQLDatabaseFactory extends AbstractDatabaseFactory {
    private static final Class CLASS = PostgreSQLDatabaseFactory.class;
    private static final String CLASS_NAME = CLASS.getName();

    public Database createDatabase(String dbOwner, String method) {
        return new PostgreSQLDatabase(dbOwner, method);
    }

    public Database createDatabase(String driver, String url, String user, String password,
                                            boolean autoCommit, String dbOwner, String method) {
        return new PostgreSQLDatabase(driver, url, user, password, autoCommit, dbOwner, method);
    }
}

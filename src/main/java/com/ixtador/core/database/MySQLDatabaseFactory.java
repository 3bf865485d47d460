/*
 * Builds MySQLDatabase objects, passing every argument through unchanged; outside the package it
 * is reached through AbstractDatabaseFactory.getFactory.
 */
package com.ixtador.core.database;

class MySQLDatabaseFactory extends AbstractDatabaseFactory {
    private static final Class CLASS = MySQLDatabaseFactory.class;
    private static final String CLASS_NAME = CLASS.getName();

    public Database createDatabase(String dbOwner, String method) {
        return new MySQLDatabase(dbOwner, method);
    }

    public Database createDatabase(String driver, String url, String user, String password,
            boolean autoCommit, String dbOwner, String method) {
        return new MySQLDatabase(driver, url, user, password, autoCommit, dbOwner, method);
    }

}

/*
 * Holds the validation client's connection settings as plain mutable properties with no checks.
 * JdbcConnectionDataBuilder reads the URL, user, password and schema from here when it builds the
 * ORS connection data, so set them before it builds.
 */
package com.valmeto.mdm.validation;

import com.torsanor.util.database.DatabaseType;

/**
 * The database parameters given on the command line of the validation client.
 */
public class DbConnectionParameters {

    private String databaseUrl;
    private String databaseName;
    private String databasePort;
    /**
     * Read both as the ORS schema and as the database id, and also used as the login user when
     * user is null.
     */
    private String schema;
    /**
     * May stay null: the builder then logs in as the schema, so a schema of CMX_ORS with no user
     * connects as CMX_ORS.
     */
    private String user;
    private String password;
    private String sipmetaFile;
    private DatabaseType dbType;

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabasePort() {
        return databasePort;
    }

    public void setDatabasePort(String databasePort) {
        this.databasePort = databasePort;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSipmetaFile() {
        return sipmetaFile;
    }

    public void setSipmetaFile(String sipmetaFile) {
        this.sipmetaFile = sipmetaFile;
    }

    public DatabaseType getDbType() {
        return dbType;
    }

    public void setDbType(DatabaseType dbType) {
        this.dbType = dbType;
    }
}

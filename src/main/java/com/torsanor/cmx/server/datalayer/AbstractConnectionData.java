package com.torsanor.cmx.server.datalayer;

import com.torsanor.util.database.DatabaseType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connection data that opens plain JDBC connections from a URL, a user and a password, set to the
 * given schema when there is one.
 */
public abstract class AbstractConnectionData implements ConnectionData {

    private final String connectionUrl;

    private final String databaseUserName;

    private final String databasePassword;

    private final String databaseId;

    private final String schema;

    private boolean useDBTx;

    protected AbstractConnectionData(String databaseId, String connectionUrl, String databaseUserName,
            String databasePassword, String schema) {
        this.databaseId = databaseId;
        this.schema = schema;
        this.connectionUrl = connectionUrl;
        this.databaseUserName = databaseUserName;
        this.databasePassword = databasePassword;
    }

    @Override
    public String getDatabaseId() {
        return databaseId;
    }

    @Override
    public DatabaseType getDatabaseType() {
        return DatabaseType.getDatabaseType(connectionUrl);
    }

    @Override
    public Connection getDatabaseConnection() throws SQLException {
        Connection connection = DriverManager.getConnection(connectionUrl, databaseUserName, databasePassword);
        connection.setAutoCommit(!useDBTx);
        if (schema != null) {
            connection.setSchema(schema);
        }
        return connection;
    }

    @Override
    public void setUseDBTx(boolean useDBTx) {
        this.useDBTx = useDBTx;
    }

    @Override
    public boolean isUseDBTx() {
        return useDBTx;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    @Override
    public String toString() {
        return databaseId + " (" + connectionUrl + ")";
    }
}

package com.torsanor.cmx.server.datalayer;

/**
 * Connection data for a database reached directly through its JDBC driver.
 */
public class JdbcConnectionData extends AbstractConnectionData {

    public JdbcConnectionData(String databaseId, String connectionUrl, String databaseUserName,
            String databasePassword, String schema) {
        super(databaseId, connectionUrl, databaseUserName, databasePassword, schema);
    }
}

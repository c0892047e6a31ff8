package com.torsanor.cmx.server.datalayer;

import com.torsanor.util.database.DatabaseType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Connection data for a database reached directly through its JDBC driver.
 */
public class JdbcConnectionData extends AbstractConnectionData {

    public JdbcConnectionData(String databaseId, String connectionUrl, String databaseUserName,
            String databasePassword, String schema) {
        super(databaseId, connectionUrl, databaseUserName, databasePassword, schema);
    }

    @Override
    protected Connection openConnection() throws SQLException {
        return DriverManager.getConnection(getConnectionUrl(), databaseUserName, databasePassword);
    }

    /**
     * Makes connection data that connects with the URL, user and password given; the URL names
     * the server, so the host, server name, port, SID flag, properties and DDM URL add nothing.
     * The database name is both its id and its schema.
     */
    public static ConnectionData createConnection(DatabaseType databaseType, String databaseHost, String databaseServer,
            String databaseName, String port, String connectionUrl, boolean sidConnectionType,
            Properties connectionProperties, String userName, String password, String ddmConnectionUrl) {
        return new JdbcConnectionData(databaseName, connectionUrl, userName, password, databaseName);
    }

    /**
     * @return connection data of a SQL Server database on the host and port, the database name also
     *         its schema
     */
    public static ConnectionData createJdbcSqlServerConnection(String databaseHost, String databaseServer,
            String databaseName, String port, String userName, String password, String ddmConnectionUrl) {
        return new JdbcConnectionData(databaseName, "jdbc:sqlserver://" + databaseHost + ":" + port + ";databaseName="
                + databaseServer, userName, password, databaseName);
    }

    /**
     * @return connection data of a DB2 database (the server name) on the host and port, the database
     *         name its schema
     */
    public static ConnectionData createJdbcDb2Connection(String databaseHost, String databaseServer, String databaseName,
            String port, Properties connectionProperties, String userName, String password, String ddmConnectionUrl) {
        return new JdbcConnectionData(databaseName, "jdbc:db2://" + databaseHost + ":" + port + "/" + databaseServer,
                userName, password, databaseName);
    }

    /**
     * @return connection data of an Oracle database: by the URL when one is given, else on the host
     *         and port by system id or service name (the server name); the database name its schema
     */
    public static ConnectionData createJdbcOracleConnection(String databaseHost, String databaseServer,
            String databaseName, String port, String connectionUrl, boolean sidConnectionType,
            Properties connectionProperties, String userName, String password, String ddmConnectionUrl) {
        String url = connectionUrl != null && !connectionUrl.isEmpty() ? connectionUrl
                : sidConnectionType ? "jdbc:oracle:thin:@" + databaseHost + ":" + port + ":" + databaseServer
                        : "jdbc:oracle:thin:@//" + databaseHost + ":" + port + "/" + databaseServer;
        return new JdbcConnectionData(databaseName, url, userName, password, databaseName);
    }
}

package com.torsanor.cmx.server.datalayer;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.QueryBuilderAdapter;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.datasource.DatabaseAdapter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Connection data for a database named by its JDBC URL: its connections are set to the given
 * schema when there is one, and left to the caller's transaction when it uses database
 * transactions. Subclasses say how a connection is opened.
 */
public abstract class AbstractConnectionData implements ConnectionDataDetails, Cloneable {

    private final String connectionUrl;

    protected final String databaseUserName;

    protected final String databasePassword;

    private final String databaseId;

    private final String schema;

    private boolean useDBTx;

    private ReposUser connectedUser;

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
    public Connection getDatabaseConnection() throws DataAccessException {
        try {
            Connection connection = openConnection();
            try {
                connection.setAutoCommit(!useDBTx);
                if (schema != null) {
                    connection.setSchema(schema);
                }
            } catch (SQLException e) {
                endDatabaseConnectionQuietly(connection);
                throw e;
            }
            return connection;
        } catch (SQLException e) {
            throw new DataAccessException(e, "Cannot connect to " + databaseId + ": " + e.getMessage());
        }
    }

    /**
     * Closes the connection, ignoring a failure to close it.
     */
    @Override
    public void endDatabaseConnectionQuietly(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // nothing left to do with a connection that does not close
            }
        }
    }

    @Override
    public SelectStatementBuilder createSelectStatementBuilder() {
        return new SelectStatementBuilder(getDatabaseType());
    }

    public QueryBuilderAdapter getQueryBuilderAdapter() {
        return new QueryBuilderAdapter(getDatabaseType());
    }

    @Override
    public DatabaseAdapter getDatabaseAdapter() {
        return new DatabaseAdapter(connectionUrl);
    }

    @Override
    public String getDatabaseUserName() {
        return databaseUserName;
    }

    @Override
    public String getDatabasePassword() {
        return databasePassword;
    }

    /**
     * @return the user the connections log in as
     */
    public String getConnectingUserName() {
        return databaseUserName;
    }

    /**
     * @return the class of the JDBC driver that serves the connection URL
     */
    public String getDriverClassName() {
        try {
            return java.sql.DriverManager.getDriver(connectionUrl).getClass().getName();
        } catch (SQLException e) {
            throw new IllegalStateException("No JDBC driver for " + connectionUrl, e);
        }
    }

    /**
     * @return null: the JDBC URL names the server
     */
    @Override
    public String getDatabaseServerName() {
        return null;
    }

    /**
     * @return null: the JDBC URL names the port
     */
    @Override
    public String getConnectionPort() {
        return null;
    }

    /**
     * @return false: the JDBC URL names the database
     */
    @Override
    public boolean isSidConnectionType() {
        return false;
    }

    @Override
    public Properties getConnectionProperties() {
        return new Properties();
    }

    /**
     * @return null: no DDM connection
     */
    @Override
    public String getDdmConnectionUrl() {
        return null;
    }

    /**
     * @return a new connection to the database
     */
    protected abstract Connection openConnection() throws SQLException;

    /**
     * @return the name of the database: its schema
     */
    @Override
    public String getDatabaseName() {
        return schema;
    }

    /**
     * @return false: the master database has connection data of its own
     */
    @Override
    public boolean isMaster() {
        return false;
    }

    @Override
    public void setUseDBTx(boolean useDBTx) {
        this.useDBTx = useDBTx;
    }

    @Override
    public boolean isUseDBTx() {
        return useDBTx;
    }

    @Override
    public ReposUser getConnectedUser() {
        return connectedUser;
    }

    @Override
    public void setConnectedUser(ReposUser connectedUser) {
        this.connectedUser = connectedUser;
    }

    @Override
    public String getConnectionUrl() {
        return connectionUrl;
    }

    @Override
    public String toString() {
        return databaseId + " (" + connectionUrl + ")";
    }

    private Map<String, Object> properties = new HashMap<>();

    /**
     * @return the value of a named property of this connection data, or null
     */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Sets a named property, for example "simulationMode" for a change list run.
     */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * @return a copy with the same settings and a copy of the properties
     */
    @Override
    public ConnectionData duplicate() {
        try {
            AbstractConnectionData copy = (AbstractConnectionData) super.clone();
            copy.properties = new HashMap<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return true when the Oracle URL names its database by a system id (host:port:SID) rather than
     *         by a service name (//host:port/service)
     */
    public static boolean determineIsSidConnectionTypeFromDatabseId(String connectionUrl) {
        if (connectionUrl == null) {
            return false;
        }
        int at = connectionUrl.indexOf('@');
        String address = at < 0 ? connectionUrl : connectionUrl.substring(at + 1);
        return at >= 0 && !address.startsWith("//") && address.split(":").length == 3;
    }

    /**
     * Hands the connection back: closes it; null is ignored.
     */
    public void endDatabaseConnection(Connection connection) throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }
}

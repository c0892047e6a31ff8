package com.torsanor.cmx.server.datalayer;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.AppProperties;
import com.torsanor.util.database.DatabaseType;
import java.util.Properties;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connection data whose connections come from a data source that the application server binds
 * in JNDI under the database's data source name.
 */
public class DataSourceConnectionData extends AbstractConnectionData {

    /** The id of the master database. */
    public static final String MASTER_DATABASE_ID = "CMX_SYSTEM";

    private final String dataSourceName;

    private final boolean master;

    public DataSourceConnectionData(String databaseId, String connectionUrl, String schema, boolean master) {
        this(databaseId, connectionUrl, schema, master, null, null);
    }

    /**
     * Connection data that also tells the user and password the data source connects with.
     */
    public DataSourceConnectionData(String databaseId, String connectionUrl, String schema, boolean master,
            String userName, String password) {
        super(databaseId, connectionUrl, userName, password, schema);
        this.dataSourceName = getDataSourceName(databaseId);
        this.master = master;
    }

    /**
     * @return the JNDI name of the data source of the database
     */
    public static String getDataSourceName(String databaseId) {
        return "jdbc/siperian-" + databaseId.toLowerCase() + "-ds";
    }

    /**
     * @param useDBTx whether the connections leave the transaction to the caller
     * @return the connection data of the master database, as the server settings name it
     */
    public static ConnectionData createMasterDatabaseConnection(boolean useDBTx) {
        AppProperties settings = AppProperties.getInstance();
        ConnectionData connectionData = new DataSourceConnectionData(MASTER_DATABASE_ID,
                settings.getProperty("cmx.server.masterdatabase.url"),
                settings.getProperty("cmx.server.masterdatabase.schema"), true);
        connectionData.setUseDBTx(useDBTx);
        return connectionData;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        try {
            InitialContext context = new InitialContext();
            try {
                return ((DataSource) context.lookup(dataSourceName)).getConnection();
            } finally {
                context.close();
            }
        } catch (NamingException e) {
            throw new SQLException("Data source " + dataSourceName + " is not bound", e);
        }
    }

    @Override
    public boolean isMaster() {
        return master;
    }

    /**
     * @return connection data of the database through the container's data source bound for the
     *         connection id; the database name is its schema
     * @throws DataAccessException when no such data source is bound or it gives no connection
     */
    public static ConnectionData createConnection(String databaseHost, String databaseServer, String databaseName,
            DatabaseType databaseType, String port, String connectionUrl, String connectionId, String userName,
            String password, String ddmConnectionUrl, Properties connectionProperties) throws DataAccessException {
        DataSourceConnectionData connectionData = new DataSourceConnectionData(connectionId, connectionUrl, databaseName,
                false, userName, password);
        connectionData.endDatabaseConnectionQuietly(connectionData.getDatabaseConnection());
        return connectionData;
    }
}

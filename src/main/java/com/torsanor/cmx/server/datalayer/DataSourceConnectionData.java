package com.torsanor.cmx.server.datalayer;

import com.torsanor.util.AppProperties;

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
        super(databaseId, connectionUrl, null, null, schema);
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
            return ((DataSource) new InitialContext().lookup(dataSourceName)).getConnection();
        } catch (NamingException e) {
            throw new SQLException("Data source " + dataSourceName + " is not bound", e);
        }
    }

    @Override
    public boolean isMaster() {
        return master;
    }
}

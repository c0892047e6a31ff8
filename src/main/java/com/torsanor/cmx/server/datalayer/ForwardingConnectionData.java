/*
 * Forwards each ConnectionData call to one wrapped object set at construction, so all state lives
 * there: the transaction flag and connected user set through this wrapper change the wrapped data,
 * and anyone else holding it sees the change. A subclass overrides only the calls it answers
 * differently.
 */
package com.torsanor.cmx.server.datalayer;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.datasource.DatabaseAdapter;
import java.sql.Connection;
import java.util.Properties;

/**
 * Connection data that stands for another one, to which each call goes unless a subclass answers
 * it itself.
 */
public abstract class ForwardingConnectionData implements ConnectionData {

    /**
     * Fixed for the wrapper's life; every method dereferences it, so it must be non-null.
     */
    protected final ConnectionData connectionData;

    protected ForwardingConnectionData(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    /**
     * @return the connection data this one stands for
     */
    public ConnectionData getConnectionData() {
        return connectionData;
    }

    @Override
    public String getDatabaseId() {
        return connectionData.getDatabaseId();
    }

    @Override
    public DatabaseType getDatabaseType() {
        return connectionData.getDatabaseType();
    }

    @Override
    public String getDatabaseName() {
        return connectionData.getDatabaseName();
    }

    @Override
    public boolean isMaster() {
        return connectionData.isMaster();
    }

    @Override
    public Connection getDatabaseConnection() throws DataAccessException {
        // Opening here and closing through endDatabaseConnectionQuietly both reach the same
        // wrapped data, so a connection is closed by the object that opened it, unless a subclass
        // overrides just one of the pair.
        return connectionData.getDatabaseConnection();
    }

    @Override
    public void endDatabaseConnectionQuietly(Connection connection) {
        connectionData.endDatabaseConnectionQuietly(connection);
    }

    @Override
    public String getConnectionUrl() {
        return connectionData.getConnectionUrl();
    }

    @Override
    public String getDatabaseServerName() {
        return connectionData.getDatabaseServerName();
    }

    @Override
    public String getConnectionPort() {
        return connectionData.getConnectionPort();
    }

    @Override
    public boolean isSidConnectionType() {
        return connectionData.isSidConnectionType();
    }

    @Override
    public Properties getConnectionProperties() {
        return connectionData.getConnectionProperties();
    }

    @Override
    public String getDdmConnectionUrl() {
        return connectionData.getDdmConnectionUrl();
    }

    @Override
    public SelectStatementBuilder createSelectStatementBuilder() {
        return connectionData.createSelectStatementBuilder();
    }

    @Override
    public DatabaseAdapter getDatabaseAdapter() {
        return connectionData.getDatabaseAdapter();
    }

    @Override
    public void setUseDBTx(boolean useDBTx) {
        // The wrapped data reads this flag when it opens a connection, so it applies to
        // connections opened through this wrapper and through any other holder of the same data.
        connectionData.setUseDBTx(useDBTx);
    }

    @Override
    public boolean isUseDBTx() {
        return connectionData.isUseDBTx();
    }

    @Override
    public ReposUser getConnectedUser() {
        return connectionData.getConnectedUser();
    }

    @Override
    public void setConnectedUser(ReposUser connectedUser) {
        // Stored on the wrapped data, not here, so it outlives this wrapper and is shared with
        // other holders.
        connectionData.setConnectedUser(connectedUser);
    }

    @Override
    public ConnectionData duplicate() {
        // Returns the wrapped data's own copy, not a new wrapper, so the copy answers every call
        // as the wrapped data does, without any subclass override.
        return connectionData.duplicate();
    }
}

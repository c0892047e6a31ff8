package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.common.db.DBUtil;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.datasource.DatabaseAdapter;

import java.sql.Connection;
import java.util.Properties;

/**
 * Gives the steps of a SIF call one Deala on the ORS, over a connection opened when first asked for
 * and held until the provider is closed; as connection data it stands for the ORS it wraps.
 */
public class DealaProvider implements ConnectionData, AutoCloseable {

    private final ConnectionData connectionData;

    private final MrmRepository repository;

    private Connection connection;

    private Deala deala;

    public DealaProvider(ConnectionData connectionData, MrmRepository repository) {
        this.connectionData = connectionData;
        this.repository = repository;
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }

    public synchronized Deala getDeala() throws DataAccessException {
        if (deala == null) {
            connection = connectionData.getDatabaseConnection();
            deala = new Deala(connection, repository);
        }
        return deala;
    }

    /**
     * Closes the connection, if one was opened.
     */
    @Override
    public synchronized void close() {
        DBUtil.closeQuietly(connection);
        connection = null;
        deala = null;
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
        connectionData.setConnectedUser(connectedUser);
    }

    @Override
    public ConnectionData duplicate() {
        return connectionData.duplicate();
    }
}

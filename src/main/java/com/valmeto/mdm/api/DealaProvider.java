package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.ForwardingConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.common.db.DBUtil;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.sql.Connection;

/**
 * Gives the steps of a SIF call one Deala on the ORS, over a connection opened when first asked for
 * and held until the provider is closed; as connection data it stands for the ORS it wraps.
 */
public class DealaProvider extends ForwardingConnectionData implements AutoCloseable {

    private final MrmRepository repository;

    private Connection connection;

    private Deala deala;

    public DealaProvider(ConnectionData connectionData, MrmRepository repository) {
        super(connectionData);
        this.repository = repository;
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
}

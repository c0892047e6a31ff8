package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * Where a SIF call runs: its ORS and the ORS's repository.
 */
public class BaseSifCallContext {

    private final ConnectionData connectionData;

    private final MrmRepository mrmRepository;

    /**
     * @param connectionData the ORS, or null when the call's steps reach it otherwise
     */
    public BaseSifCallContext(ConnectionData connectionData, MrmRepository mrmRepository) {
        this.connectionData = connectionData;
        this.mrmRepository = mrmRepository;
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }

    public MrmRepository getMrmRepository() {
        return mrmRepository;
    }
}

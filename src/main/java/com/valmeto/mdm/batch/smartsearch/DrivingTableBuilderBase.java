package com.valmeto.mdm.batch.smartsearch;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.sql.Connection;

/**
 * Builds the driving table of a smart-search load of a base object: the records of the business
 * entities to index, numbered into blocks.
 */
public abstract class DrivingTableBuilderBase {

    protected final MrmRepository repos;

    protected final Connection connection;

    protected DrivingTableBuilderBase(MrmRepository repos, Connection connection) {
        this.repos = repos;
        this.connection = connection;
    }

    /**
     * @return the name of the driving table made for the job
     */
    public abstract String build(String rowidJob, String boName, int blockSize) throws DataAccessException;
}

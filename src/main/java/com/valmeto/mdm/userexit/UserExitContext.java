package com.valmeto.mdm.userexit;

import java.sql.Connection;

/**
 * What a user exit of a batch job is given: the job, the table it works on, and the job's
 * connection, in its transaction.
 */
public class UserExitContext {

    private final String rowidJob;

    private final String tableName;

    private final Connection connection;

    public UserExitContext(String rowidJob, String tableName, Connection connection) {
        this.rowidJob = rowidJob;
        this.tableName = tableName;
        this.connection = connection;
    }

    public String getRowidJob() {
        return rowidJob;
    }

    public String getTableName() {
        return tableName;
    }

    public Connection getDBConnection() {
        return connection;
    }
}

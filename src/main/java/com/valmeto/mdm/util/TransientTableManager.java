package com.valmeto.mdm.util;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Makes the tables that a batch job keeps for its run, named by their type and the job:
 * T$&lt;type&gt;_&lt;the letters and digits of the job's rowid&gt;.
 */
public final class TransientTableManager {

    private static final Logger LOG = Logger.getLogger(TransientTableManager.class);

    private TransientTableManager() {
    }

    /**
     * Creates the table of the type for the job from the rows of the query.
     *
     * @param temporary true for a global temporary table, whose rows each session sees alone
     * @return the name of the table
     */
    public static String create(Connection connection, MrmRepository repository, String rowidJob, String boName,
            TransientTableType type, String sql, boolean temporary) throws SQLException {
        String tableName = "T$" + type.name() + "_" + rowidJob.replaceAll("[^A-Za-z0-9]", "");
        SqlHelper.executeDdl(connection, "CREATE " + (temporary ? "GLOBAL TEMPORARY " : "") + "TABLE " + tableName
                + " AS " + sql);
        LOG.debug("Created " + tableName + " for " + boName);
        return tableName;
    }
}

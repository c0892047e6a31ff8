package com.valmeto.mdm.batch.common;

import com.torsanor.util.StringUtil;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.batch.JobRunStatus;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.datasource.DatabaseAdapter;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.jobcontrol.JobControl;
import com.valmeto.mdm.jobcontrol.JobType;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.mrm.automerge.Automerge;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.h2.tools.SimpleResultSet;

/**
 * The database procedures of an ORS that the batch code calls, in plain Java for H2, which stands
 * in for the database servers: the ORS schema (ddl/ors-schema.sql) makes each an H2 alias. A
 * procedure's OUT parameters are the columns of the row it returns, at their places in the call.
 */
public final class DatabaseProcedures {

    private static final Logger LOG = Logger.getLogger(DatabaseProcedures.class);

    /** The URL of the connection H2 passes when it asks a procedure for its columns only. */
    private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

    private DatabaseProcedures() {
    }

    /**
     * cmxlb.analyze_table(table, percentage): gathers the table's statistics.
     */
    public static void analyzeTable(Connection connection, String tableName, Integer percentage) throws SQLException {
        new DatabaseAdapter(connection.getMetaData().getURL()).analyzeTable(connection, tableName, null);
    }

    /**
     * &lt;schema&gt;.drop_table(table, OUT message, OUT return code, error flag): drops the table;
     * the return code is 0, or the error flag when the table was not dropped, with the error's
     * message.
     */
    public static ResultSet dropTable(Connection connection, String tableName, String message, Integer returnCode,
            Integer errorFlag) throws SQLException {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
        result.addColumn("ERROR_MESSAGE", Types.VARCHAR, 4000, 0);
        result.addColumn("RETURN_CODE", Types.INTEGER, 10, 0);
        if (COLUMN_LIST_URL.equals(connection.getMetaData().getURL())) {
            return result;
        }
        try {
            new DatabaseAdapter(connection.getMetaData().getURL()).dropTable(connection, tableName);
            result.addRow(tableName, null, 0);
        } catch (SQLException e) {
            result.addRow(tableName, e.getMessage(), errorFlag == null ? 0 : errorFlag);
        }
        return result;
    }

    /**
     * cmxlog.set_java_entry(module, info, caller type): names the Java module that runs on the
     * connection, for the database's debug log; H2 has none, so the entry goes to the server's log.
     */
    public static void setJavaEntry(String moduleName, String info, String callerType) {
        LOG.debug("Java entry: " + moduleName + " " + info + " (" + callerType + ")");
    }

    /**
     * cmxue.pre_match and cmxue.post_match(job, table, rule set, OUT message, OUT return code): the
     * database user exits of a batch match; the ORS holds no customer user exit, so each returns 0.
     */
    public static ResultSet matchUserExit(Connection connection, String rowidJob, String tableName, String ruleSet,
            String message, Integer returnCode) throws SQLException {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("ROWID_JOB", Types.VARCHAR, StringUtil.ROWID_LENGTH, 0);
        result.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
        result.addColumn("RULE_SET", Types.VARCHAR, 128, 0);
        result.addColumn("ERROR_MESSAGE", Types.VARCHAR, 4000, 0);
        result.addColumn("RETURN_CODE", Types.INTEGER, 10, 0);
        if (!COLUMN_LIST_URL.equals(connection.getMetaData().getURL())) {
            result.addRow(rowidJob, tableName, ruleSet, null, 0);
        }
        return result;
    }

    /**
     * &lt;schema&gt;.automerge(table rowid, user, OUT message, OUT return code, job group, job group
     * item): runs the automerge (the merge engine stand-in, Automerge) of the base object as a job
     * (G) of the ORS, in the caller's transaction; the return code is 0, or -99 with the error's
     * message when it failed, or 1 when blocks of merges failed.
     */
    public static ResultSet automerge(Connection connection, String rowidTable, String userName, String message,
            Integer returnCode, String jobGroupControl, String jobGroupItem) throws SQLException {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("ROWID_TABLE", Types.VARCHAR, StringUtil.ROWID_LENGTH, 0);
        result.addColumn("USER_NAME", Types.VARCHAR, 100, 0);
        result.addColumn("ERROR_MESSAGE", Types.VARCHAR, 4000, 0);
        result.addColumn("RETURN_CODE", Types.INTEGER, 10, 0);
        if (COLUMN_LIST_URL.equals(connection.getMetaData().getURL())) {
            return result;
        }
        String outcome = JobRunStatus.COMPLETED.toString();
        int rc = 0;
        Deala deala = null;
        JobControl job = null;
        try {
            ConnectionData ors = orsOf(connection);
            MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
            deala = new Deala(connection, repository);
            job = new JobControl(deala, repository, userName, repository.findTableById(rowidTable).getName(),
                    JobType.AUTOMERGE, jobGroupControl, jobGroupItem);
            job.registerJob(deala);
            Automerge automerge = new Automerge(ors, connection);
            try {
                automerge.execute(rowidTable, userName, null, job.getRowidJob(), 1, 0);
            } catch (Exception e) {
                outcome = e.getMessage();
                rc = -99;
            } finally {
                automerge.close();
            }
            rc = rc == 0 && automerge.hasBlockFailures() ? 1 : rc;
            job.setJobStatus(deala, rc == 0 ? JobRunStatus.COMPLETED
                    : rc == 1 ? JobRunStatus.COMPLETED_WITH_ERRORS : JobRunStatus.FAILED, outcome);
        } catch (Exception e) {
            LOG.error("Automerge of " + rowidTable + " failed", e);
            outcome = e.getMessage();
            rc = -99;
            if (job != null) {
                try {
                    job.setJobStatus(deala, JobRunStatus.FAILED, outcome);
                } catch (Exception statusError) {
                    LOG.error("Setting the status of the automerge job of " + rowidTable + " failed", statusError);
                }
            }
        }
        result.addRow(rowidTable, userName, rc == 0 ? null : outcome, rc);
        return result;
    }

    /**
     * &lt;schema&gt;.remove_dsv(table rowid, base object, match table, direct only, temp table settings,
     * OUT count, OUT message, OUT return code): deletes from the match table the pairs that violate
     * the base object's distinct systems (CmxmaBase's own removal), in the caller's transaction; the
     * count is the pairs deleted, the return code 0, or -1 with the error's message.
     */
    public static ResultSet removeDsv(Connection connection, String rowidTable, String baseObject, String matchTable,
            Integer directOnly, String tempTableSettings, Integer count, String message, Integer returnCode)
            throws SQLException {
        SimpleResultSet result = new SimpleResultSet();
        for (String column : new String[] {"ROWID_TABLE", "BASE_OBJECT", "MATCH_TABLE", "DIRECT_ONLY_IND", "SETTINGS"}) {
            result.addColumn(column, Types.VARCHAR, 4000, 0);
        }
        result.addColumn("DSV_COUNT", Types.INTEGER, 10, 0);
        result.addColumn("ERROR_MESSAGE", Types.VARCHAR, 4000, 0);
        result.addColumn("RETURN_CODE", Types.INTEGER, 10, 0);
        if (COLUMN_LIST_URL.equals(connection.getMetaData().getURL())) {
            return result;
        }
        try {
            long removed = new DistinctSystemViolators(orsOf(connection), connection).remove(rowidTable, baseObject,
                    matchTable, directOnly == null ? 0 : directOnly, tempTableSettings);
            result.addRow(rowidTable, baseObject, matchTable, directOnly, tempTableSettings, (int) removed, null, 0);
        } catch (Exception e) {
            LOG.error("Removing the distinct system violators of " + matchTable + " failed", e);
            result.addRow(rowidTable, baseObject, matchTable, directOnly, tempTableSettings, 0, e.getMessage(), -1);
        }
        return result;
    }

    /**
     * @return the ORS whose schema the connection works in
     */
    private static ConnectionData orsOf(Connection connection) throws Exception {
        for (ReposDatabase database : ReposDatabase.getAllDatabases().values()) {
            if (!database.isMasterDatabase()
                    && database.getConnection().getDatabaseName().equalsIgnoreCase(connection.getSchema())) {
                return database.getConnection();
            }
        }
        throw new SQLException("No ORS works in schema " + connection.getSchema());
    }

    /** The removal of distinct system violators of the batch code, on the caller's connection. */
    private static final class DistinctSystemViolators extends CmxmaBase {

        DistinctSystemViolators(ConnectionData ors, Connection connection) throws SipException {
            super(ors, connection, null);
            setJavaOnly(true);
        }

        long remove(String rowidTable, String baseObject, String matchTable, int directOnly, String settings)
                throws SipException, SQLException {
            try {
                return removeDistinctSystemViolatorsJava(rowidTable, baseObject, matchTable, directOnly, settings);
            } finally {
                close();
            }
        }
    }
}

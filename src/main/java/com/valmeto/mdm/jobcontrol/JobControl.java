package com.valmeto.mdm.jobcontrol;

import com.torsanor.util.StringUtil;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.batch.JobRunStatus;
import com.valmeto.mdm.datasource.SequenceGenerator;
import com.valmeto.mdm.dba.deala.CmxLock;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A run of a batch job in the job control tables of the ORS: its row of C_REPOS_JOB_CONTROL (table,
 * job type, user, job group, start and end, run status and message) and its metrics in
 * C_REPOS_JOB_METRIC. Registering the job takes the batch lock of its table (CmxLock); a final
 * status releases it.
 */
public class JobControl {

    private final String rowidJob;

    private String rowidTable;

    private String jobType;

    private String userName;

    private String jobGroupControl;

    private String jobGroupItem;

    /**
     * A job already registered, by its rowid.
     */
    public JobControl(Deala deala, String rowidJob) {
        this.rowidJob = StringUtils.rightPad(rowidJob, StringUtil.ROWID_LENGTH);
    }

    /**
     * A new job of the type (a JobType code) on the table, for the user, in the job group given
     * (both may be null); registerJob writes it.
     */
    public JobControl(Deala deala, MrmRepository repository, String userName, String tableName, String jobType,
            String jobGroupControl, String jobGroupItem) throws DataAccessException {
        MrmTable table = repository.findTableByName(tableName);
        if (table == null) {
            throw new IllegalArgumentException("No table " + tableName);
        }
        this.rowidJob = SequenceGenerator.generateNextRowid(1, null, deala.getConnection());
        this.rowidTable = table.getRowid();
        this.jobType = jobType;
        this.userName = userName;
        this.jobGroupControl = jobGroupControl;
        this.jobGroupItem = jobGroupItem;
    }

    public String getRowidJob() {
        return rowidJob;
    }

    /**
     * Takes the batch lock of the job's table and writes the job's row, processing.
     */
    public void registerJob(Deala deala) throws SQLException, CmxLock.CmxLockLogicException {
        CmxLock.lock(deala, rowidTable, rowidJob, jobType);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ROWID_JOB", rowidJob);
        row.put("ROWID_TABLE", rowidTable);
        row.put("OBJECT_FUNCTION_TYPE_CODE", jobType);
        row.put("CREATOR", userName);
        row.put("ROWID_JOB_GROUP_CONTROL", jobGroupControl);
        row.put("ROWID_JOB_GROUP_ITEM", jobGroupItem);
        row.put("START_RUN_DATE", now());
        row.put("RUN_STATUS", JobRunStatus.PROCESSING.getStatusId());
        row.put("STATUS_MESSAGE", JobRunStatus.PROCESSING.toString());
        deala.insert("C_REPOS_JOB_CONTROL", row);
    }

    /**
     * Sets the job's status and message; a final status (any but processing) also sets its end and
     * releases its table's lock.
     */
    public void setJobStatus(Deala deala, JobRunStatus status, String message) throws SQLException {
        boolean done = status != JobRunStatus.PROCESSING;
        deala.update("UPDATE C_REPOS_JOB_CONTROL SET RUN_STATUS = ?, STATUS_MESSAGE = ?, END_RUN_DATE = ? WHERE ROWID_JOB = ?",
                status.getStatusId(), message, done ? now() : null, rowidJob);
        if (done) {
            CmxLock.unlock(deala, rowidJob);
        }
    }

    /**
     * Sets the value of a metric of the job (a metric type code, such as 8 for the records
     * tokenized).
     */
    public void setJobMetric(Deala deala, int metricType, long value) throws SQLException {
        if (deala.update("UPDATE C_REPOS_JOB_METRIC SET METRIC_VALUE = ? WHERE ROWID_JOB = ? AND METRIC_TYPE_CODE = ?",
                value, rowidJob, metricType) == 0) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ROWID_JOB", rowidJob);
            row.put("METRIC_TYPE_CODE", metricType);
            row.put("METRIC_VALUE", value);
            row.put("CREATE_DATE", now());
            deala.insert("C_REPOS_JOB_METRIC", row);
        }
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}

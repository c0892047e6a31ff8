package com.valmeto.mdm.dba.deala;

import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.jobcontrol.JobType;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The batch locks of the tables of an ORS: a row of C_REPOS_APPLIED_LOCK per lock, marked A for
 * an API job and B for a batch job. A batch job is refused while another batch job holds the table;
 * an exclusive job (JobType.getJobLockType) while any job holds it. The match and the automerge
 * that a match and merge job runs share its lock.
 */
public final class CmxLock {

    /** Leaves out the locks of match and merge jobs for the match (M) and automerge (G) they run. */
    private static final String SHARED_WITH_MATCH_AND_MERGE = " AND NOT (CAST(? AS VARCHAR2(2)) IN ('M', 'G') AND ROWID_LOCK IN"
            + " (SELECT ROWID_JOB FROM C_REPOS_JOB_CONTROL WHERE OBJECT_FUNCTION_TYPE_CODE = 'B'))";

    private CmxLock() {
    }

    /**
     * A lock that could not be taken.
     */
    public static class CmxLockLogicException extends Exception {

        private static final long serialVersionUID = 1L;

        public CmxLockLogicException(String message) {
            super(message);
        }

        public String getMainMessage() {
            return getMessage();
        }
    }

    /**
     * Takes the lock of the table for the job of the type, under the lock's rowid.
     */
    public static void lock(Deala deala, String rowidTable, String rowidLock, String jobType)
            throws SQLException, CmxLockLogicException {
        char operation = JobType.getJobOperationType(jobType);
        String held = JobType.getJobLockType(jobType) ? "" : " AND JOB_TYPE_STR = ?";
        Object[] params = held.isEmpty() ? new Object[] {rowidTable, jobType} : new Object[] {rowidTable, String.valueOf(operation), jobType};
        // Check and insert run in one transaction (ended here when the connection auto-commits),
        // and the table's row stays locked until it ends, so a job starting at the same moment
        // waits here and then sees this job's lock.
        boolean autoCommit = deala.getConnection().getAutoCommit();
        deala.getConnection().setAutoCommit(false);
        try {
            deala.queryRows("SELECT ROWID_TABLE FROM C_REPOS_TABLE WHERE ROWID_TABLE = ?" + deala.forUpdate(BackfillUsageType.WRITE), rowidTable);
            if (operation == 'B' && !deala.queryRows("SELECT ROWID_LOCK FROM C_REPOS_APPLIED_LOCK WHERE ROWID_TABLE = ?"
                    + held + SHARED_WITH_MATCH_AND_MERGE, params).isEmpty()) {
                throw new CmxLockLogicException("Table " + rowidTable.trim() + " is locked by another job");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ROWID_LOCK", rowidLock);
            row.put("ROWID_TABLE", rowidTable);
            row.put("JOB_TYPE_STR", String.valueOf(operation));
            row.put("CREATE_DATE", new Timestamp(System.currentTimeMillis()));
            deala.insert("C_REPOS_APPLIED_LOCK", row);
        } finally {
            deala.getConnection().setAutoCommit(autoCommit);
        }
    }

    /**
     * Releases the lock of the rowid; a lock that is not held is ignored.
     */
    public static void unlock(Deala deala, String rowidLock) throws SQLException {
        deala.update("DELETE FROM C_REPOS_APPLIED_LOCK WHERE ROWID_LOCK = ?", rowidLock);
    }
}

package com.valmeto.mdm.dba.deala;

import com.valmeto.mdm.jobcontrol.JobType;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The batch locks of the tables of an ORS: a row of C_REPOS_APPLIED_LOCK per lock, marked A for
 * an API job and B for a batch job. A batch job is refused while another batch job holds the table;
 * an exclusive job (JobType.getJobLockType) while any job holds it.
 */
public final class CmxLock {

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
        Object[] params = held.isEmpty() ? new Object[] {rowidTable} : new Object[] {rowidTable, String.valueOf(operation)};
        if (operation == 'B' && !deala.queryRows("SELECT ROWID_LOCK FROM C_REPOS_APPLIED_LOCK WHERE ROWID_TABLE = ?"
                + held, params).isEmpty()) {
            throw new CmxLockLogicException("Table " + rowidTable.trim() + " is locked by another job");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ROWID_LOCK", rowidLock);
        row.put("ROWID_TABLE", rowidTable);
        row.put("JOB_TYPE_STR", String.valueOf(operation));
        row.put("CREATE_DATE", new Timestamp(System.currentTimeMillis()));
        deala.insert("C_REPOS_APPLIED_LOCK", row);
    }

    /**
     * Releases the lock of the rowid; a lock that is not held is ignored.
     */
    public static void unlock(Deala deala, String rowidLock) throws SQLException {
        deala.update("DELETE FROM C_REPOS_APPLIED_LOCK WHERE ROWID_LOCK = ?", rowidLock);
    }
}

/*
 * Runs BatchJob.run for a job code on a fresh ORS with the match setup loaded. It then checks the
 * keys in C_PARTY_STRP, the dirty flags, the job control and metric rows, and the applied locks.
 * As the tests read it, run returns 0 on success and 1 on failure. The cases cover a full
 * tokenization followed by incremental runs, the smart search driving table, a job blocked by
 * another's lock, unknown inputs and a failed run.
 */
package com.valmeto.mdm.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.sql.Connection;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.valmeto.mdm.dba.deala.CmxLock;
import com.valmeto.mdm.dba.deala.Deala;

/**
 * The batch job command's job N, match tokenization, on the sample ORS with the match setup of
 * examples/sample-match.sql.
 */
class BatchJobTest {

    private static String matchOrs() throws Exception {
        // The script path is made absolute before it goes into the SQL.
        return SifOrs.create("RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-match.sql").toAbsolutePath() + "'");
    }

    private static String keys(String ors, String rowid) throws Exception {
        // As the assertions read it, SifOrs.query joins the rows of a result with commas, so a
        // record with two keys gives them in SSA_KEY order.
        return SifOrs.query(ors, "SELECT SSA_KEY FROM C_PARTY_STRP WHERE ROWID_OBJECT = '" + rowid + "' ORDER BY SSA_KEY");
    }

    @Test
    void tokenizesTheWholeBaseObjectOnceThenOnlyItsDirtyRecords() throws Exception {
        String ors = matchOrs();
        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        // Record 5 gets two keys, record 6 the same two as record 5, and record 7 two different
        // ones.
        assertEquals("J500S530,S530J500", keys(ors, "5"));
        assertEquals(keys(ors, "5"), keys(ors, "6"));
        assertEquals("J520M600,M600J520", keys(ors, "7"));
        assertEquals("0,0,0", SifOrs.query(ors, "SELECT DIRTY_IND FROM C_PARTY WHERE TRIM(ROWID_OBJECT) IN ('5', '6', '7')"));
        // The first run leaves one job row with status 0 and its metric row.
        assertEquals("0,7", SifOrs.query(ors, "SELECT J.RUN_STATUS || ',' || M.METRIC_VALUE FROM C_REPOS_JOB_CONTROL J,"
                + " C_REPOS_JOB_METRIC M WHERE M.ROWID_JOB = J.ROWID_JOB AND J.OBJECT_FUNCTION_TYPE_CODE = 'N'"));

        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        // The second run, with nothing dirty, adds a second job row whose metric is 0. The rows
        // are ordered by start date so the first run comes first.
        assertEquals("0,7,0,0", SifOrs.query(ors, "SELECT J.RUN_STATUS || ',' || M.METRIC_VALUE FROM C_REPOS_JOB_CONTROL J,"
                + " C_REPOS_JOB_METRIC M WHERE M.ROWID_JOB = J.ROWID_JOB ORDER BY J.START_RUN_DATE"));
        // The key count is unchanged, so the second run added no keys.
        assertEquals("14", SifOrs.query(ors, "SELECT COUNT(*) FROM C_PARTY_STRP"));

        SifOrs.execute(ors, "UPDATE C_PARTY SET LAST_NAME = 'Smith', DIRTY_IND = 1 WHERE ROWID_OBJECT = '7'");
        // The same rowid is queued twice in the dirty table; the run must handle the duplicate.
        SifOrs.execute(ors, "INSERT INTO C_PARTY_DRTY VALUES ('7'), ('7')");
        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        // Only record 7's keys are replaced to match the new last name, and record 5 keeps its
        // keys.
        assertEquals("M600S530,S530M600", keys(ors, "7"));
        assertEquals("J500S530,S530J500", keys(ors, "5"));
        // Both queued rows are removed, the duplicate included.
        assertEquals("0", SifOrs.query(ors, "SELECT COUNT(*) FROM C_PARTY_DRTY"));
        assertEquals("0", SifOrs.query(ors, "SELECT DIRTY_IND FROM C_PARTY WHERE ROWID_OBJECT = '7'"));
        // An empty result means the job released its lock when it finished.
        assertEquals("", SifOrs.query(ors, "SELECT ROWID_LOCK FROM C_REPOS_APPLIED_LOCK"));
    }

    @Test
    void theSmartSearchJobMakesADrivingTableOfEachPartyOnce() throws Exception {
        String ors = matchOrs();
        assertEquals(0, BatchJob.run("SR", "C_PARTY", ors));
        // The status message holds the driving table's name after its prefix.
        String table = SifOrs.query(ors, "SELECT STATUS_MESSAGE FROM C_REPOS_JOB_CONTROL").replace("driving table ", "");
        // The name is quoted so it is matched exactly as written. A row count equal to the
        // distinct rowid count means each party appears once.
        assertEquals("7,7,0,1", SifOrs.query(ors, "SELECT COUNT(*) || ',' || COUNT(DISTINCT ROWID_OBJECT) || ',' || MAX(BLOCK)"
                + " || ',' || MIN(SSS_IND) FROM \"" + table + "\""));
    }

    @Test
    void aJobStartingWhileAnotherTakesTheTablesLockWaitsAndIsRefused() throws Exception {
        String ors = matchOrs();
        // With autocommit off, the lock taken below stays uncommitted until the commit further
        // down.
        try (Connection other = new DataSourceConnectionData(ors, null, "CMX_ORS", false).getDatabaseConnection()) {
            other.setAutoCommit(false);
            CmxLock.lock(new Deala(other), SifOrs.query(ors, "SELECT ROWID_TABLE FROM C_REPOS_TABLE WHERE TABLE_NAME = 'C_PARTY'"),
                    "OTHER", "N");
            // The job runs on another thread so this one can commit while the job waits.
            FutureTask<Integer> job = new FutureTask<>(() -> BatchJob.run("N", "C_PARTY", ors));
            new Thread(job).start();
            // The pause gives the job time to reach the lock before the commit releases it.
            Thread.sleep(300);
            other.commit();
            // The job is refused even after the lock is released.
            assertEquals(1, job.get());
        }
        // The other job's lock row stays; the refused job neither replaced nor removed it.
        assertEquals("OTHER", SifOrs.query(ors, "SELECT ROWID_LOCK FROM C_REPOS_APPLIED_LOCK"));
    }

    @Test
    void anUnknownBaseObjectOrJobCodeFails() throws Exception {
        String ors = matchOrs();
        assertEquals(1, BatchJob.run("N", "C_NONE", ors));
        assertEquals(1, BatchJob.run("Q", "C_PARTY", ors));
        // Neither refusal leaves a job control row.
        assertEquals("", SifOrs.query(ors, "SELECT ROWID_JOB FROM C_REPOS_JOB_CONTROL"));
    }

    @Test
    void aFailedTokenizingIsRecordedAndKeepsTheRecordsDirty() throws Exception {
        String ors = matchOrs();
        // Without the STRP table the tokenizing step fails.
        SifOrs.execute(ors, "DROP TABLE C_PARTY_STRP");
        assertEquals(1, BatchJob.run("N", "C_PARTY", ors));
        // The failed run is still recorded, with status 3 and a non-empty message.
        assertEquals("3", SifOrs.query(ors, "SELECT RUN_STATUS FROM C_REPOS_JOB_CONTROL"));
        assertNotEquals("", SifOrs.query(ors, "SELECT STATUS_MESSAGE FROM C_REPOS_JOB_CONTROL"));
        // The record stays dirty, and the table is flagged as having incomplete keys.
        assertTrue(SifOrs.query(ors, "SELECT DIRTY_IND FROM C_PARTY WHERE ROWID_OBJECT = '5'").equals("1"));
        assertEquals("1", SifOrs.query(ors, "SELECT STRIP_INCOMPLETE_IND FROM C_REPOS_TABLE WHERE TABLE_NAME = 'C_PARTY'"));
    }
}

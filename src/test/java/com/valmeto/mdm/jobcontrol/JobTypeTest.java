/*
 * Checks the JobType lookups: which jobs may run under ZDT, the operation type and exclusive lock
 * of a job, and that the BE job set cannot change.
 */
package com.valmeto.mdm.jobcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobTypeTest {

    @Test
    void zdtAllowedJobs() {
        assertTrue(JobType.isZdtAllowedJob(JobType.ZDT_BACKFILL));
        assertTrue(JobType.isZdtAllowedJob(JobType.MULTI_MERGE));
        assertFalse(JobType.isZdtAllowedJob(JobType.MATCH));
        // An unknown name or null is answered with false, not with an exception.
        assertFalse(JobType.isZdtAllowedJob("y"));
        assertFalse(JobType.isZdtAllowedJob(null));
    }

    @Test
    void apiJobsAndExclusiveLocks() {
        assertEquals('A', JobType.getJobOperationType(JobType.MANUAL_MERGE));
        assertEquals('B', JobType.getJobOperationType(JobType.ZDT_BACKFILL));
        // null gets the same operation type as ZDT_BACKFILL.
        assertEquals('B', JobType.getJobOperationType(null));
        assertTrue(JobType.getJobLockType(JobType.SYNCHRONIZE));
        assertTrue(JobType.getJobLockType(JobType.REVALIDATE));
        assertFalse(JobType.getJobLockType(JobType.LOAD));
    }

    @Test
    void beJobsAreFixed() {
        assertTrue(JobType.BE_JOBS.contains(JobType.LOAD_ENTITY));
        assertFalse(JobType.BE_JOBS.contains(JobType.LOAD));
        // BE_JOBS refuses additions, so no caller can widen it.
        assertThrows(UnsupportedOperationException.class, () -> JobType.BE_JOBS.add(JobType.LOAD));
    }
}

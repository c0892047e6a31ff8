/*
 * Tests how RepositoryUtil turns the last stored validation result and the last change time into a
 * repository state. It also checks that RepositoryDataRetriever reads the change time, database
 * type and table rows of the sample ORS. The `result` helper builds a result from error and
 * warning counts, a partial flag and a creation time.
 */
package com.quanotro.mrm.repository.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.validation.ClientTest;

class RepositoryStateTest {

    /**
     * Builds a stored validation result without a database; `created` must be in Timestamp.valueOf
     * format.
     */
    private static ReposMetValidResultDataObject result(int errors, int warnings, boolean partial, String created) {
        ReposMetValidResultDataObject result = new ReposMetValidResultDataObject();
        result.setNError(errors);
        result.setNWarning(warnings);
        result.setPartialValidationInd(partial);
        result.setCreateDate(Timestamp.valueOf(created));
        return result;
    }

    @Test
    void stateFollowsTheLastValidation() {
        Timestamp changed = Timestamp.valueOf("2026-01-01 00:00:00");
        // With no validation at all, the state is unknown.
        assertEquals(RepositoryUtil.STATE_UNKNOWN, RepositoryUtil.getRepositoryState(null, changed));
        // A full validation after the change with no errors and no warnings gives OK.
        assertEquals(RepositoryUtil.STATE_OK, RepositoryUtil.getRepositoryState(result(0, 0, false, "2026-02-01 00:00:00"), changed));
        // Two warnings and no errors give WARNING.
        assertEquals(RepositoryUtil.STATE_WARNING, RepositoryUtil.getRepositoryState(result(0, 2, false, "2026-02-01 00:00:00"), changed));
        // A partial run with warnings only stays unknown, since unchecked parts may hold errors.
        assertEquals(RepositoryUtil.STATE_UNKNOWN, RepositoryUtil.getRepositoryState(result(0, 2, true, "2026-02-01 00:00:00"), changed));
        // Errors give ERROR even when the run was partial, so errors outrank the partial flag.
        assertEquals(RepositoryUtil.STATE_ERROR, RepositoryUtil.getRepositoryState(result(1, 0, true, "2026-02-01 00:00:00"), changed));
        // a change after the validation makes its outcome unknown
        assertEquals(RepositoryUtil.STATE_UNKNOWN, RepositoryUtil.getRepositoryState(result(1, 0, false, "2025-12-01 00:00:00"), changed));
    }

    @Test
    void retrieverReadsTheOrs() throws Exception {
        String url = ClientTest.sampleOrs();
        RepositoryDataRetriever retriever = new RepositoryDataRetriever(new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS"));
        // The sample ORS records the same last change time used as `changed` above.
        assertEquals(Timestamp.valueOf("2026-01-01 00:00:00"), retriever.getLastChangeDate());
        assertEquals(DatabaseType.ORACLE, retriever.getDatabaseType());
        // The sample holds two table data objects.
        assertEquals(2, retriever.loadDataObjects(DataObjectType.TABLE).size());
    }
}

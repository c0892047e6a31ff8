/*
 * Deletes Party records through the router, each test against a fresh sample ORS, and checks the
 * hub state indicators, reindex rows and error codes that result. Helpers build DeleteRequests
 * from record keys named by rowid or by system and source key. code sends a request that must be
 * refused and returns its error code. After a delete, a row's HUB_STATE_IND reads -1, while active
 * rows read 1.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.DeleteRequest;
import com.quanotro.sif.message.mrm.DeleteResponse;
import com.quanotro.sif.server.SifOrs;

class DeleteProcessorTest {

    /**
     * Keys are added in argument order, and the results are read back by position in that same
     * order.
     */
    private static DeleteRequest delete(String uid, RecordKey... keys) {
        DeleteRequest request = new DeleteRequest();
        request.setQuanotroObjectUid(uid);
        for (RecordKey key : keys) {
            request.getRecordKeys().add(key);
        }
        return request;
    }

    private static RecordKey rowid(String rowid) {
        RecordKey key = new RecordKey();
        key.setRowid(rowid);
        return key;
    }

    private static RecordKey source(String system, String sourceKey) {
        RecordKey key = new RecordKey();
        key.setSystemName(system);
        key.setSourceKey(sourceKey);
        return key;
    }

    /**
     * assertThrows fails the test if the request succeeds; otherwise the error code of the thrown
     * exception is returned for comparison.
     */
    private static String code(String ors, DeleteRequest request) {
        return assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, request)).getErrorCode();
    }

    @Test
    void twoByRowidAndOneBySourceKeyAreDeleted() throws Exception {
        String ors = SifOrs.create();
        DeleteResponse response = SifOrs.process(ors,
                delete("BASE_OBJECT.C_PARTY", rowid("1"), rowid("2"), source("ERP", "E3")));

        // Records 1 and 2 go by rowid and record 3 by ERP's source key, so only record 4 stays
        // active; in the xref table the first three rows are -1 while both rows of record 4 stay
        // at 1.
        assertEquals("-1,-1,-1,1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY ORDER BY ROWID_OBJECT"));
        assertEquals("-1,-1,-1,1,1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY_XREF ORDER BY ROWID_XREF"));
        // the record of the source key is deleted with its only row, so its result names the rowid
        assertEquals("3", response.getDeleteResults().get(2).getRecordKey().getRowid());
        // Each deleted record gets one reindex row with DELETE_IND 1; record 4, left alone, gets
        // none.
        assertEquals("1:1,2:1,3:1", SifOrs.query(ors,
                "SELECT TRIM(ROWID_OBJECT) || ':' || DELETE_IND FROM C_REPOS_SSS_REINDEX ORDER BY ROWID_OBJECT"));
    }

    @Test
    void anUnknownRowidIsRefusedAndNothingIsDeleted() throws Exception {
        String ors = SifOrs.create();
        // One unknown rowid refuses the whole request, so record 1, listed before it, is not
        // deleted either.
        assertEquals("SIP-14404", code(ors, delete("BASE_OBJECT.C_PARTY", rowid("1"), rowid("NONE"))));
        assertEquals("1,1,1,1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY ORDER BY ROWID_OBJECT"));
    }

    @Test
    void oneRowOfARecordGoesAndTheRecordStays() throws Exception {
        String ors = SifOrs.create();
        SifOrs.process(ors, delete("BASE_OBJECT.C_PARTY", source("CRM", "C4")));
        // CRM's source key C4 names only the first row of record 4; that row goes to -1, while the
        // other row and the base record stay active.
        assertEquals("-1,1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY_XREF WHERE ROWID_OBJECT = '4' ORDER BY ROWID_XREF"));
        assertEquals("1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY WHERE ROWID_OBJECT = '4'"));
    }

    @Test
    void refusals() throws Exception {
        // Marks xref 2 pending under interaction 7, which locks record 2 for the third check
        // below.
        String ors = SifOrs.create(
                "UPDATE C_PARTY_XREF SET HUB_STATE_IND = 0, INTERACTION_ID = 7 WHERE ROWID_XREF = 2");
        DeleteRequest byReader = delete("BASE_OBJECT.C_PARTY", rowid("1"));
        byReader.setUsername("reader");
        byReader.setPassword(new Password("secret"));
        // A request that names its own user keeps it, so this one goes as reader and is refused
        // with SIP-14111.
        assertEquals("SIP-14111", code(ors, byReader));
        // the Address base object has no hub states
        assertEquals("SIP-14139", code(ors, delete("BASE_OBJECT.C_ADDRESS", rowid("11"))));
        // a pending row of another interaction locks its record
        assertEquals("SIP-40404", code(ors, delete("BASE_OBJECT.C_PARTY", rowid("2"))));
        // The same delete marked as SMOS, without the extra system and period date of the last
        // test, is refused with SIP-14504.
        DeleteRequest asSmos = delete("BASE_OBJECT.C_PARTY", rowid("1"));
        asSmos.setDeleteAsSMOS(true);
        assertEquals("SIP-14504", code(ors, asSmos));
    }

    @Test
    void aDeleteMayNotLeaveAGapBetweenActiveVersions() throws Exception {
        // Gives C4 two more versions after its existing row: one bounded period, then one starting
        // the next day with no end.
        String ors = SifOrs.create("INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, "
                + "PERIOD_START_DATE, PERIOD_END_DATE) VALUES (6, '4', 'CRM', 'C4', TIMESTAMP '2026-07-01 00:00:00', "
                + "TIMESTAMP '2026-09-30 00:00:00'), (7, '4', 'CRM', 'C4', TIMESTAMP '2026-10-01 00:00:00', NULL)");
        RecordKey middle = source("CRM", "C4");
        middle.setRowidXref("6");
        // rowidXref picks one version of a source key that has several; deleting the middle one
        // would leave a gap between its neighbours, so SIP-14413.
        assertEquals("SIP-14413", code(ors, delete("BASE_OBJECT.C_PARTY", middle)));
        RecordKey last = source("CRM", "C4");
        last.setRowidXref("7");
        // Deleting the last version leaves no gap, so it goes through and only xref 7 turns -1.
        SifOrs.process(ors, delete("BASE_OBJECT.C_PARTY", last));
        assertEquals("1,1,-1", SifOrs.query(ors,
                "SELECT HUB_STATE_IND FROM C_PARTY_XREF WHERE PKEY_SRC_OBJECT = 'C4' ORDER BY ROWID_XREF"));
    }

    @Test
    void aDeleteAsSmosPutsTheDeletedPeriodThroughTheSmosSystem() throws Exception {
        // Adds system HMS with SMOS_IND 1 for the delete to write through.
        String ors = SifOrs.create("INSERT INTO C_REPOS_SYSTEM (ROWID_SYSTEM, SYSTEM_NAME, SMOS_IND) VALUES ('HMS', 'HMS', 1)");
        RecordKey key = rowid("2");
        // The period start date picks the part of record 2's timeline that is deleted; it
        // reappears as the start of the new HMS row.
        key.setPeriodStartDate(java.sql.Timestamp.valueOf("2026-03-01 00:00:00"));
        DeleteRequest request = delete("BASE_OBJECT.C_PARTY", key);
        request.setDeleteAsSMOS(true);
        SifOrs.process(ors, request);
        // The delete adds an HMS row whose source key is the rowid 2 and whose DELETED_IND is
        // -999999999, and the base record then reads -1.
        assertEquals("2,-999999999,2026-03-01", SifOrs.query(ors, "SELECT PKEY_SRC_OBJECT || ',' || DELETED_IND || ','"
                + " || FORMATDATETIME(PERIOD_START_DATE, 'yyyy-MM-dd') FROM C_PARTY_XREF WHERE ROWID_SYSTEM = 'HMS'"));
        assertEquals("-1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY WHERE ROWID_OBJECT = '2'"));
    }
}

/*
 * Writes Party source records through PutRequest and checks what lands in C_PARTY, its xref table
 * and the history tables. put builds a request keyed by system and source key, carrying a record
 * of the given fields and an optional period. The period's days are given as text and turned into
 * midnight timestamps.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;
import com.quanotro.sif.server.SifOrs;

class PutProcessorTest {

    private static PutRequest put(String system, String sourceKey, String start, String end, Field... fields) {
        RecordKey key = new RecordKey();
        key.setSystemName(system);
        key.setSourceKey(sourceKey);
        Record record = new Record();
        record.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        for (Field field : fields) {
            record.setField(field);
        }
        PutRequest request = new PutRequest();
        request.setRecordKey(key);
        request.setRecord(record);
        // A null day leaves that bound of the period open.
        request.setPeriodStartDate(start == null ? null : Timestamp.valueOf(start + " 00:00:00"));
        request.setPeriodEndDate(end == null ? null : Timestamp.valueOf(end + " 00:00:00"));
        return request;
    }

    @Test
    void aNewSourceRecordMakesARecordAndALaterPutUpdatesIt() throws Exception {
        String ors = SifOrs.create();
        PutResponse created = SifOrs.process(ors, put("CRM", "C9", null, null, new Field("FIRST_NAME", "Eve")));
        // The response carries the new record's rowid, which the queries below use.
        String rowid = created.getRecordKey().getRowid();
        assertEquals("Eve,1", SifOrs.query(ors, "SELECT FIRST_NAME || ',' || HUB_STATE_IND FROM C_PARTY WHERE ROWID_OBJECT = '"
                + rowid + "'"));
        // a ROWID_OBJECT in the record names the record, as the key does
        SifOrs.process(ors, put("CRM", "C9", null, null, new Field("FIRST_NAME", "Eva"), new Field("LAST_NAME", "Ray"),
                new Field("ROWID_OBJECT", rowid)));
        assertEquals("Eva Ray", SifOrs.query(ors, "SELECT FIRST_NAME || ' ' || LAST_NAME FROM C_PARTY WHERE ROWID_OBJECT = '"
                + rowid + "'"));
        // The second put updated the same xref rather than adding one: the row with the new last
        // name has the xref rowid from the first response.
        assertEquals(created.getRecordKey().getRowidXref(), SifOrs.query(ors,
                "SELECT ROWID_XREF FROM C_PARTY_XREF WHERE PKEY_SRC_OBJECT = 'C9' AND LAST_NAME = 'Ray'"));
        // C_PARTY keeps history: each write of the row and of the record is copied
        assertEquals("2", SifOrs.query(ors, "SELECT COUNT(*) FROM C_PARTY_HXRF WHERE PKEY_SRC_OBJECT = 'C9'"));
        // Ordered by creation time, the base history holds the first name and then the second.
        assertEquals("Eve,Eva", SifOrs.query(ors, "SELECT FIRST_NAME FROM C_PARTY_HIST WHERE ROWID_OBJECT = '" + rowid
                + "' ORDER BY HIST_CREATE_DATE"));
    }

    @Test
    void aNewVersionTakesAPeriodOfItsOwnAndAnOverlapIsRefused() throws Exception {
        String ors = SifOrs.create();
        // A put with a period for an existing source key adds a third xref row to record 4 rather
        // than updating one.
        SifOrs.process(ors, put("CRM", "C4", "2026-07-01", "2026-09-30", new Field("LAST_NAME", "Fix")));
        assertEquals("3", SifOrs.query(ors, "SELECT COUNT(*) FROM C_PARTY_XREF WHERE ROWID_OBJECT = '4'"));
        // A period overlapping the version just added is refused with SIP-14411.
        PutRequest overlap = put("CRM", "C4", "2026-06-01", "2026-07-31");
        assertEquals("SIP-14411", assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, overlap))
                .getErrorCode());
        // A field that is not a column of C_PARTY is refused with SIP-14120.
        PutRequest unknownColumn = put("CRM", "C1", null, null, new Field("NICKNAME", "A"));
        assertEquals("SIP-14120", assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, unknownColumn))
                .getErrorCode());
    }
}

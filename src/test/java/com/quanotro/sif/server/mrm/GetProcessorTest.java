/*
 * Fetches Party records through GetRequest and checks which base object and xref rows come back,
 * the aggregate periods, data filters and refusals. rows writes each returned record as uid:rowid,
 * so a base record with two xrefs reads "BASE_OBJECT.C_PARTY:4 XREF.C_PARTY:4 XREF.C_PARTY:5".
 * code returns the error code of a refused request.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordTypes;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;
import com.quanotro.sif.server.SifOrs;

class GetProcessorTest {

    /**
     * Callers fill either the rowid or the system and source key and leave the rest null.
     */
    private static GetRequest get(String rowid, String system, String sourceKey) {
        RecordKey key = new RecordKey();
        key.setRowid(rowid);
        key.setSystemName(system);
        key.setSourceKey(sourceKey);
        GetRequest request = new GetRequest();
        request.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        request.setRecordKey(key);
        return request;
    }

    /**
     * Xref rows are always asked for; pending decides whether rows in pending state are included.
     */
    private static RecordTypes xrefs(boolean pending) {
        RecordTypes types = new RecordTypes();
        types.setXrefType(true);
        types.setPendingXrefType(pending);
        return types;
    }

    /** The uid of each record with its ROWID_XREF, or its ROWID_OBJECT for the base object row. */
    private static String rows(GetResponse response) {
        // A record with no ROWID_XREF field is taken as the base object row, and its ROWID_OBJECT
        // is trimmed of padding.
        return response.getRecords().stream().map(r -> r.getQuanotroObjectUid() + ":" + (r.getField("ROWID_XREF") != null
                ? r.getField("ROWID_XREF").getStringValue() : r.getField("ROWID_OBJECT").getStringValue().trim()))
                .collect(Collectors.joining(" "));
    }

    private static String code(String ors, GetRequest request) {
        return assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, request)).getErrorCode();
    }

    @Test
    void aRecordNamedByItsSourceKeyComesWithTheXrefsOfTheAskedStates() throws Exception {
        // Xref 5 becomes pending, so only requests that ask for pending rows see it.
        String ors = SifOrs.create("UPDATE C_PARTY_XREF SET HUB_STATE_IND = 0 WHERE ROWID_XREF = 5");
        GetRequest request = get(null, "CRM", "C4");
        request.setRecordTypes(xrefs(true));
        GetResponse response = SifOrs.process(ors, request);
        assertEquals("BASE_OBJECT.C_PARTY:4 XREF.C_PARTY:4 XREF.C_PARTY:5", rows(response));
        assertEquals("Di", response.getRecords().get(0).getField("FIRST_NAME").getValue());
        // The response key carries the rowid the source key resolved to.
        assertEquals("4", response.getRecordKey().getRowid());

        request.setRecordTypes(xrefs(false));
        // Without pending rows asked for, xref 5 drops out.
        assertEquals("BASE_OBJECT.C_PARTY:4 XREF.C_PARTY:4", rows(SifOrs.process(ors, request)));
    }

    @Test
    void anEffectiveDateKeepsTheXrefsInEffectAndGivesTheAggregatePeriod() throws Exception {
        String ors = SifOrs.create();
        GetRequest request = get("4", null, null);
        request.setRecordTypes(xrefs(false));
        // Each effective date keeps only the xrefs in effect then: one row at this date, both at
        // the next, none at the last, each with its expected aggregate span.
        request.setEffectiveDate(Timestamp.valueOf("2026-02-01 00:00:00"));
        GetResponse february = SifOrs.process(ors, request);
        assertEquals("BASE_OBJECT.C_PARTY:4 XREF.C_PARTY:4", rows(february));
        assertEquals("2026-01-01", day(february.getAggregatePeriodStartDate()));
        assertEquals("2026-03-31", day(february.getAggregatePeriodEndDate()));

        request.setEffectiveDate(Timestamp.valueOf("2026-05-01 00:00:00"));
        GetResponse may = SifOrs.process(ors, request);
        assertEquals("BASE_OBJECT.C_PARTY:4 XREF.C_PARTY:4 XREF.C_PARTY:5", rows(may));
        assertEquals("2026-04-01", day(may.getAggregatePeriodStartDate()));
        assertEquals("2026-06-30", day(may.getAggregatePeriodEndDate()));

        // no row of the record is in effect then
        request.setEffectiveDate(Timestamp.valueOf("2027-01-01 00:00:00"));
        assertTrue(SifOrs.<GetResponse>process(ors, request).getRecords().isEmpty());
    }

    /**
     * Unlike the day helper of the periods test, this one has no null check and needs a date.
     */
    private static String day(java.util.Date date) {
        return new Timestamp(date.getTime()).toString().substring(0, 10);
    }

    @Test
    void aRecordThatFailsTheDataFilterGivesNoRows() throws Exception {
        String ors = SifOrs.create();
        GetRequest request = get("1", null, null);
        // The filter is SQL on C_PARTY; a record that fails it comes back with no rows rather than
        // an error.
        request.setDataFilter("C_PARTY.LAST_NAME = 'Kim'");
        GetResponse response = SifOrs.process(ors, request);
        assertTrue(response.getRecords().isEmpty());
        request.setDataFilter("C_PARTY.LAST_NAME = 'Lee'");
        assertEquals("BASE_OBJECT.C_PARTY:1", rows(SifOrs.process(ors, request)));
    }

    @Test
    void unknownRecordsAndMissingPrivilegesAreRefused() throws Exception {
        String ors = SifOrs.create(
                "UPDATE C_REPOS_SAM_ROLE_PRIVS SET READ_IND = 0 WHERE ROWID_SAM_ROLE_PRIVS = 'SVR1.7       4'");
        // An unknown rowid and an unknown source key both give SIP-14404; an unknown object gives
        // SIP-14101 instead.
        assertEquals("SIP-14404", code(ors, get("P9", null, null)));
        assertEquals("SIP-14404", code(ors, get(null, "CRM", "C9")));
        GetRequest unknownObject = get("1", null, null);
        unknownObject.setQuanotroObjectUid("BASE_OBJECT.C_NONE");
        assertEquals("SIP-14101", code(ors, unknownObject));

        // the reader may read the base object but not its cross-reference rows
        GetRequest byReader = get("1", null, null);
        byReader.setUsername("reader");
        byReader.setPassword(new Password("secret"));
        // With no record types asked, the reader's request succeeds and its aggregate period start
        // is null.
        assertNull(SifOrs.<GetResponse>process(ors, byReader).getAggregatePeriodStartDate());
        byReader.setRecordTypes(xrefs(false));
        // Asking for xref rows as the reader is refused with SIP-14111.
        assertEquals("SIP-14111", code(ors, byReader));
    }
}

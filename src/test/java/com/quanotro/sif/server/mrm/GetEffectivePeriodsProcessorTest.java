/*
 * Sends GetEffectivePeriods requests for record keys and checks the periods that come back,
 * written as text. periods writes each period as start..end by day and leaves an open bound empty,
 * then joins the periods with spaces. One bounded period followed by one open-ended period
 * therefore reads as "A..B C..".
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.GetEffectivePeriodsRequest;
import com.quanotro.sif.message.mrm.GetEffectivePeriodsResponse;
import com.quanotro.sif.server.SifOrs;

class GetEffectivePeriodsProcessorTest {

    /**
     * A null historyDate asks for the periods as they are now; a date asks for them as the rows
     * stood then.
     */
    private static GetEffectivePeriodsRequest request(String uid, String system, String sourceKey, Date historyDate) {
        RecordKey key = new RecordKey();
        key.setSystemName(system);
        key.setSourceKey(sourceKey);
        GetEffectivePeriodsRequest request = new GetEffectivePeriodsRequest();
        request.setQuanotroObjectUid(uid);
        request.setRecordKey(key);
        request.setHistoryDate(historyDate);
        return request;
    }

    private static String periods(GetEffectivePeriodsResponse response) {
        StringBuilder text = new StringBuilder();
        response.getEffectivePeriods().forEach(period -> text.append(day(period.getStartDate())).append("..")
                .append(day(period.getEndDate())).append(' '));
        return text.toString().trim();
    }

    private static String day(Date date) {
        // The first ten characters of Timestamp.toString are the year, month and day; null gives
        // an empty string, so open bounds print blank.
        return date == null ? "" : new Timestamp(date.getTime()).toString().substring(0, 10);
    }

    @Test
    void twoOverlappingRowsComeBackAsConsecutivePeriods() throws Exception {
        String ors = SifOrs.create();
        GetEffectivePeriodsResponse response = SifOrs.process(ors, request("BASE_OBJECT.C_PARTY", "CRM", "C4", null));
        // C4's record has two overlapping rows; their start and end dates split its timeline into
        // three back-to-back periods, the middle one being where both are in effect.
        assertEquals("2026-01-01..2026-03-31 2026-04-01..2026-06-30 2026-07-01..2026-12-31", periods(response));
        assertEquals("C4", response.getRecordKey().getSourceKey());
    }

    @Test
    void aDeletedPeriodIsLeftOutAndOpenBoundsStayOpen() throws Exception {
        // Opening xref 5's end and adding a deleted row (DELETED_IND -999999999) over the middle
        // span removes that span and leaves the last period open-ended.
        String ors = SifOrs.create("UPDATE C_PARTY_XREF SET PERIOD_END_DATE = NULL WHERE ROWID_XREF = 5",
                "INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, PERIOD_START_DATE, "
                + "PERIOD_END_DATE, DELETED_IND) VALUES (6, '4', 'SYS0', '4', TIMESTAMP '2026-04-01 00:00:00', "
                + "TIMESTAMP '2026-06-30 00:00:00', -999999999)");
        GetEffectivePeriodsResponse response = SifOrs.process(ors, request("BASE_OBJECT.C_PARTY", "CRM", "C4", null));
        assertEquals("2026-01-01..2026-03-31 2026-07-01..", periods(response));
    }

    @Test
    void historyNeedsAHistoryTableAndAnObjectMustBeABaseObject() throws Exception {
        String ors = SifOrs.create();
        GetEffectivePeriodsRequest history = request("BASE_OBJECT.C_ADDRESS", null, null, new Date());
        // Asking for the Address object's periods at a history date is refused with SIP-14131.
        assertEquals("SIP-14131", assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, history))
                .getErrorCode());
        GetEffectivePeriodsRequest unknown = request("BASE_OBJECT.C_NONE", null, null, null);
        // An object uid the repository does not know is refused with SIP-14101.
        assertEquals("SIP-14101", assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, unknown))
                .getErrorCode());
    }

    @Test
    void withAHistoryDateThePeriodsAreThoseOfTheRowsAsTheyStoodThen() throws Exception {
        // Two history versions of xref 4: the first, created at its own start, has no end; the
        // second, created later, is bounded. A history date between their creation dates sees only
        // the first.
        String ors = SifOrs.create("INSERT INTO C_PARTY_HXRF (ROWID_XREF, ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, "
                + "PERIOD_START_DATE, PERIOD_END_DATE, HUB_STATE_IND, HIST_CREATE_DATE) VALUES "
                + "(4, '4', 'CRM', 'C4', TIMESTAMP '2025-01-01 00:00:00', NULL, 1, TIMESTAMP '2025-01-01 00:00:00'), "
                + "(4, '4', 'CRM', 'C4', TIMESTAMP '2026-01-01 00:00:00', TIMESTAMP '2026-06-30 00:00:00', 1, "
                + "TIMESTAMP '2026-02-01 00:00:00')");
        GetEffectivePeriodsResponse then = SifOrs.process(ors, request("BASE_OBJECT.C_PARTY", "CRM", "C4",
                Timestamp.valueOf("2025-06-01 00:00:00")));
        // Only the first version counts, giving one period from its start with no end.
        assertEquals("2025-01-01..", periods(then));
    }
}

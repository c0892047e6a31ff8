/*
 * Asks the router for a preview of the best version of Party records built from their xref rows,
 * and checks which source's value wins each column while the base object row stays unchanged.
 * preview names records by rowid, and names joins the FIRST_NAME and LAST_NAME values with a
 * space. Setups adjust xref values, SRC_LUD dates, the merge-update-nulls flag and the pending
 * state.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PreviewBvtRequest;
import com.quanotro.sif.message.mrm.PreviewBvtResponse;
import com.quanotro.sif.server.SifOrs;

import java.util.ArrayList;

class PreviewBvtProcessorTest {

    /**
     * Each rowid becomes one key; several rowids preview those records as one, as the
     * merged-records test does.
     */
    static PreviewBvtRequest preview(String... rowids) {
        PreviewBvtRequest request = new PreviewBvtRequest();
        request.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        ArrayList<RecordKey> keys = new ArrayList<>();
        for (String rowid : rowids) {
            RecordKey key = new RecordKey();
            key.setRowid(rowid);
            keys.add(key);
        }
        request.setRecordKeyList(keys);
        return request;
    }

    private static String names(PreviewBvtResponse response) {
        return response.getRecord().getField("FIRST_NAME").getValue() + " " + response.getRecord().getField("LAST_NAME").getValue();
    }

    @Test
    void theMostTrustedSourceWinsATrustedColumnAndTheNewestTheOthers() throws Exception {
        // ERP (maximum trust 80) beats CRM (60) on FIRST_NAME; LAST_NAME has no trust, and the CRM
        // row is the one last updated
        String ors = SifOrs.create("UPDATE C_PARTY_XREF SET FIRST_NAME = 'Diana', LAST_NAME = 'Fax' WHERE ROWID_XREF = 5",
                "UPDATE C_PARTY_XREF SET FIRST_NAME = 'Dee', SRC_LUD = CURRENT_TIMESTAMP WHERE ROWID_XREF = 4");
        PreviewBvtResponse response = SifOrs.process(ors, preview("4"));
        assertEquals("4", response.getRecordKey().getRowid());
        // FIRST_NAME comes from ERP's xref 5 by trust, while LAST_NAME comes from CRM's newer xref
        // 4, which keeps its sample value over xref 5's.
        assertEquals("Diana Fox", names(response));
        // The preview stores nothing: C_PARTY still holds its sample first name.
        assertEquals("Di", SifOrs.query(ors, "SELECT FIRST_NAME FROM C_PARTY WHERE ROWID_OBJECT = '4'"));
    }

    @Test
    void trustDecaysWithTheAgeOfTheValue() throws Exception {
        // ERP's trust has fallen to its minimum (40) after 90 days, below CRM's fresh 60
        String ors = SifOrs.create("UPDATE C_PARTY_XREF SET FIRST_NAME = 'Diana', SRC_LUD = DATEADD('DAY', -100, CURRENT_TIMESTAMP)"
                + " WHERE ROWID_XREF = 5", "UPDATE C_PARTY_XREF SET FIRST_NAME = 'Dee', SRC_LUD = CURRENT_TIMESTAMP WHERE ROWID_XREF = 4");
        // With ERP's SRC_LUD set 100 days back, CRM's value now wins FIRST_NAME.
        assertEquals("Dee", SifOrs.<PreviewBvtResponse>process(ors, preview("4")).getRecord().getField("FIRST_NAME").getValue());
    }

    @Test
    void aNewerNullWinsOnlyAColumnWhoseMergeUpdateNullsIndAllowsIt() throws Exception {
        String newerNull = "UPDATE C_PARTY_XREF SET LAST_NAME = NULL, SRC_LUD = CURRENT_TIMESTAMP WHERE ROWID_XREF = 4";
        // By default the newer null on xref 4 does not replace the older last name.
        assertEquals("Di Fox", names(SifOrs.process(SifOrs.create(newerNull), preview("4"))));
        String ors = SifOrs.create(newerNull, "UPDATE C_REPOS_COLUMN SET MERGE_UPDATE_NULLS_IND = 1 WHERE COLUMN_NAME = 'LAST_NAME'");
        // With MERGE_UPDATE_NULLS_IND 1 on LAST_NAME the newer null wins, and names prints it as
        // "null".
        assertEquals("Di null", names(SifOrs.process(ors, preview("4"))));
    }

    @Test
    void mergedRecordsAndPendingRowsTakePartAsAsked() throws Exception {
        String ors = SifOrs.create("UPDATE C_PARTY_XREF SET HUB_STATE_IND = 0, INTERACTION_ID = 7 WHERE ROWID_XREF = 3",
                "UPDATE C_PARTY_XREF SET SRC_LUD = CURRENT_TIMESTAMP WHERE ROWID_XREF = 1");
        // 3's only row is pending: without a filter it takes no part, so CRM's Ann stays
        PreviewBvtResponse plain = SifOrs.process(ors, preview("1", "3"));
        assertEquals("Ann Lee", names(plain));
        PreviewBvtRequest request = preview("1", "3");
        request.setFilterClause("HUB_STATE_IND = 1 OR INTERACTION_ID = 7");
        // The filter and interaction id together let the pending row of interaction 7 take part.
        request.setInteractionId("7");
        // with the filter the pending ERP row takes part and wins the trusted column
        assertEquals("Cy Lee", names(SifOrs.process(ors, request)));
        // The preview leaves the pending row pending.
        assertEquals("0", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY_XREF WHERE ROWID_XREF = 3"));
    }

    @Test
    void anUnknownRecordIsRefused() throws Exception {
        String ors = SifOrs.create();
        // One unknown rowid among the keys refuses the whole preview.
        assertEquals("SIP-14404", assertThrows(QuanotroRequestException.class,
                () -> SifOrs.process(ors, preview("4", "P9"))).getErrorCode());
    }
}

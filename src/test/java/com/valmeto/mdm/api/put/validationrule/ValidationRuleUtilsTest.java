/*
 * Checks how validation rules lower a source's trust when the best version of party 4 is
 * previewed. Each case builds a fresh ORS in which ERP's cross-reference holds 'Diana' against
 * CRM's 'Di', then adds one rule and its column settings. It reads the previewed FIRST_NAME: Di
 * means ERP's trust fell below CRM's, and Diana means ERP kept the lead.
 */
package com.valmeto.mdm.api.put.validationrule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PreviewBvtRequest;
import com.quanotro.sif.message.mrm.PreviewBvtResponse;
import com.quanotro.sif.server.SifOrs;

import java.util.ArrayList;
import java.util.Collections;

class ValidationRuleUtilsTest {

    private static final String DIANA = "UPDATE C_PARTY_XREF SET FIRST_NAME = 'Diana' WHERE ROWID_XREF = 5";

    /**
     * Single quotes in the rule text are doubled so it fits inside the SQL string literal.
     */
    private static String rule(int type, String where) {
        return "INSERT INTO C_REPOS_VALIDATION_RULE VALUES ('VR1', 'SVR1.1       1', 'Rule', " + type + ", '"
                + where.replace("'", "''") + "', 1)";
    }

    private static String column(int percent, int reserveMinTrust) {
        // percent is how far the trust falls; reserveMinTrust set to 1 keeps the fall at the
        // source's minimum trust.
        return "INSERT INTO C_REPOS_VALIDATION_RULE_COL VALUES ('VR1', 'SVR1.2       1', " + percent + ", " + reserveMinTrust + ")";
    }

    private static Object firstName(String ors) throws Exception {
        PreviewBvtRequest request = new PreviewBvtRequest();
        request.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        RecordKey key = new RecordKey();
        key.setRowid("4");
        request.setRecordKeyList(new ArrayList<>(Collections.singletonList(key)));
        // The explicit type witness makes process return a PreviewBvtResponse, whose record holds
        // the best version.
        return SifOrs.<PreviewBvtResponse>process(ors, request).getRecord().getField("FIRST_NAME").getValue();
    }

    @Test
    void aFailingRuleDowngradesTheTrustOfItsColumnsSoTheOtherSourceWins() throws Exception {
        // ERP's 80 halves to 40, below CRM's 60
        assertEquals("Di", firstName(SifOrs.create(DIANA, rule(6, "WHERE LENGTH(S.FIRST_NAME) > 4"), column(50, 0))));
        // the rule does not hold for ERP's value: ERP keeps its trust
        assertEquals("Diana", firstName(SifOrs.create(DIANA, rule(6, "WHERE LENGTH(S.FIRST_NAME) > 5"), column(50, 0))));
    }

    @Test
    void aDowngradeThatReservesTheMinimumTrustStopsThere() throws Exception {
        // CRM's value is old: its trust is at its minimum, 20; ERP's 80 falls by 90 % to 8, or only to
        // ERP's minimum 40 where the rule reserves it
        String oldCrm = "UPDATE C_PARTY_XREF SET SRC_LUD = DATEADD('DAY', -100, CURRENT_TIMESTAMP) WHERE ROWID_XREF = 4";
        String fails = rule(6, "WHERE S.FIRST_NAME = 'Diana'");
        // Without the reserve, 80 minus 90 % is 8, below CRM's 20, so Di wins.
        assertEquals("Di", firstName(SifOrs.create(DIANA, oldCrm, fails, column(90, 0))));
        // With the reserve, ERP stops at 40, above CRM's 20, so Diana wins.
        assertEquals("Diana", firstName(SifOrs.create(DIANA, oldCrm, fails, column(90, 1))));
    }

    @Test
    void aReferentialRuleFailsForAValueMissingFromTheTableItRefersTo() throws Exception {
        String names = "CREATE TABLE KNOWN_NAMES AS SELECT CAST('Di' AS VARCHAR2(50)) AS NAME FROM DUAL";
        String referential = rule(2, "S.FIRST_NAME IN ( SELECT 'a' FROM KNOWN_NAMES T WHERE S.FIRST_NAME = T.NAME )");
        // KNOWN_NAMES holds only Di, so Diana is missing, ERP is lowered from 80 to 40 and CRM's
        // Di wins.
        assertEquals("Di", firstName(SifOrs.create(DIANA, names, referential, column(50, 0))));
        // With Diana added to the table, the rule no longer fails and ERP's value wins.
        assertEquals("Diana", firstName(SifOrs.create(DIANA, names, "INSERT INTO KNOWN_NAMES VALUES ('Diana')", referential,
                column(50, 0))));
    }

    @Test
    void aCustomRuleWhoseSqlDoesNotRunIsLeftOut() throws Exception {
        // The rule names a column that does not exist, so its SQL fails; ERP's trust stays
        // untouched and Diana wins.
        assertEquals("Diana", firstName(SifOrs.create(DIANA, rule(6, "WHERE S.NO_SUCH_COLUMN = 1"), column(50, 0))));
    }
}

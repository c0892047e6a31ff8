/*
 * Runs the batch command's match jobs against a fresh ORS built from the match script and checks
 * the rows they leave behind. matchOrs creates each ORS, runs any extra statements after the
 * script and then runs the N job on C_PARTY, so every test starts from that state. The query
 * helpers turn match pairs, consolidation indicators and job-control rows into comma-joined
 * strings, and each test compares these as a whole. AppProperties is a shared singleton, so a
 * property one test sets stays set for later runs unless the test sets it back.
 */
package com.valmeto.mdm.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.torsanor.util.AppProperties;
import com.quanotro.sif.server.SifOrs;

/**
 * The batch command's match jobs on the sample ORS with the match setup of examples/sample-match.sql,
 * after its tokenization: John and Jon Smith match by the fuzzy rule, which merges automatically, and
 * Mary Jones matches no one.
 */
class MatchJobsTest {

    /**
     * Returns the new ORS's URL, which the helpers and BatchJob.run take as the ORS to work on.
     */
    private static String matchOrs(String... more) throws Exception {
        // Slot 0 holds the script, so the extra statements run after it and can add to or change
        // its data; two extras give an array of three.
        String[] sql = new String[more.length + 1];
        sql[0] = "RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-match.sql").toAbsolutePath() + "'";
        System.arraycopy(more, 0, sql, 1, more.length);
        String ors = SifOrs.create(sql);
        // Return code 0 is required here, so a test never starts from a failed N run.
        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        return ors;
    }

    private static String pairs(String ors, String table) throws Exception {
        // TRIM strips the padding from rowids so they read as "5" rather than a padded value; each
        // row reads rowid-matched:autoMergeIndicator.
        return SifOrs.query(ors, "SELECT TRIM(ROWID_OBJECT) || '-' || TRIM(ROWID_OBJECT_MATCHED) || ':' || AUTOMERGE_IND FROM "
                + table + " ORDER BY 1");
    }

    private static String jobs(String ors) throws Exception {
        // The N row is left out because matchOrs always writes one, so the result lists only the
        // jobs the test itself ran, as type code followed by run status in start order.
        return SifOrs.query(ors, "SELECT OBJECT_FUNCTION_TYPE_CODE || RUN_STATUS FROM C_REPOS_JOB_CONTROL"
                + " WHERE OBJECT_FUNCTION_TYPE_CODE <> 'N' ORDER BY START_RUN_DATE, OBJECT_FUNCTION_TYPE_CODE");
    }

    private static String consolidation(String ors) throws Exception {
        // The comparison is on strings, so '5', '6' and '7' pass and '1005' does not, because '1'
        // sorts before '4'.
        return SifOrs.query(ors, "SELECT TRIM(ROWID_OBJECT) || ':' || CONSOLIDATION_IND FROM C_PARTY"
                + " WHERE ROWID_OBJECT > '4' ORDER BY 1");
    }

    @Test
    void matchPairsTheSmithsAndLeavesMaryUnpaired() throws Exception {
        String ors = matchOrs();
        // A single M run gives one automerge pair from 5 to 6, sets consolidation indicator 2 on
        // all three records and leaves one M job with status 0.
        assertEquals(0, BatchJob.run("M", "C_PARTY", ors));
        assertEquals("5-6:1", pairs(ors, "C_PARTY_MTCH"));
        assertEquals("5:2,6:2,7:2", consolidation(ors));
        assertEquals("M0", jobs(ors));
    }

    /**
     * The three Smiths form one group, written as two pairs on 5, and both pairs carry 88; the 100
     * that 1005 scores against 6 is never used; ORDER BY 1 is a string sort, so '5-1005' comes
     * before '5-6'.
     */
    @Test
    void eachGroupPairTakesTheScoreOfThePairThatBroughtItsRecordInFirstInRowidOrder() throws Exception {
        // 1005, a Jon Smith as well, matches 6 with 100 and 5 with 88, as 6 matches 5
        String ors = matchOrs("INSERT INTO CMX_ORS.C_PARTY (ROWID_OBJECT, FIRST_NAME, LAST_NAME) VALUES ('1005', 'Jon', 'Smith')",
                "INSERT INTO CMX_ORS.C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT)"
                        + " VALUES (9, '1005', '1005', 'CRM', 'C1005')");
        assertEquals(0, BatchJob.run("M", "C_PARTY", ors));
        assertEquals("5-1005:88,5-6:88", SifOrs.query(ors, "SELECT TRIM(ROWID_OBJECT) || '-' || TRIM(ROWID_OBJECT_MATCHED)"
                + " || ':' || MATCH_SCORE FROM C_PARTY_MTCH ORDER BY 1"));
    }

    @Test
    void recordsWithCrossReferencesOfTheSameDistinctSystemAreNotPaired() throws Exception {
        // The extra cross-reference gives record 6 a source in the CRM system, which the first
        // statement declares distinct.
        String ors = matchOrs("INSERT INTO CMX_ORS.C_REPOS_DISTINCT_SYSTEM VALUES ('SVR1.1       1', 'CRM', 1, 0)",
                "INSERT INTO CMX_ORS.C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT)"
                        + " VALUES (9, '6', '6', 'CRM', 'C6')");
        assertEquals(0, BatchJob.run("M", "C_PARTY", ors));
        assertEquals("", pairs(ors, "C_PARTY_MTCH"));
        // A run that writes no pairs still ends with status 0.
        assertEquals("M0", jobs(ors));
    }

    @Test
    void matchOnTheMatchServersOfThisNodeRunsEachServersShare() throws Exception {
        // Adds a match server with a thread count of 2 for the distributed run to use.
        String ors = matchOrs("INSERT INTO CMX_ORS.C_REPOS_CLEANSE_MATCH_SERVER (ROWID_CLEANSE_MATCH_SERVER, SERVER_URL,"
                + " MATCH_SERVER_IND, THREAD_COUNT) VALUES ('SVR1.14      2', 'http://localhost:8081/cmx-cleanse', 1, 2)");
        AppProperties.getInstance().addProperties(Collections.singletonMap("cmx.server.match.distributed", "true"));
        // With a minimum of 0, the few records in the sample cannot fall below the record count
        // the property names.
        AppProperties.getInstance().addProperties(Collections.singletonMap(
                "com.quanotro.mrm.match.distributed.DistMatch.min_rec_for_multithreading", "0"));
        try {
            assertEquals(0, BatchJob.run("M", "C_PARTY", ors));
        } finally {
            // Setting the flag back in finally keeps distributed matching off for later tests,
            // even if the run fails.
            AppProperties.getInstance().addProperties(Collections.singletonMap("cmx.server.match.distributed", "false"));
        }
        // The distributed run has to give the same single pair as the plain M run.
        assertEquals("5-6:1", pairs(ors, "C_PARTY_MTCH"));
    }

    @Test
    void matchAnalyzeWritesNoPairsAndMovesTheRangesOverTheThresholdToHold() throws Exception {
        String ors = matchOrs();
        // Z writes no pairs, but it still changes consolidation indicators: all three records go
        // from their starting state to 4.
        assertEquals(0, BatchJob.run("Z", "C_PARTY", ors));
        assertEquals("", pairs(ors, "C_PARTY_MTCH"));
        assertEquals("5:4,6:4,7:4", consolidation(ors));

        // each Smith's ranges hold both Smiths: 2 x 2 comparisons; Mary's only herself
        AppProperties.getInstance().addProperties(
                Collections.singletonMap("cmx.server.match.threshold_to_move_range_to_hold." + ors + ".C_PARTY", "4"));
        assertEquals(0, BatchJob.run("Z", "C_PARTY", ors));
        // Each Smith's 4 comparisons reach the threshold of 4 and move to 9, while Mary's 1
        // comparison leaves her at 4.
        assertEquals("5:9,6:9,7:4", consolidation(ors));
        assertEquals("", pairs(ors, "C_PARTY_MTCH"));
        assertEquals("Z0,Z0", jobs(ors));
    }

    @Test
    void matchAndMergeLeavesOneSmithWithBothCrossReferences() throws Exception {
        String ors = matchOrs();
        // B runs match and merge in one command; the job rows below show the steps it ran.
        assertEquals(0, BatchJob.run("B", "C_PARTY", ors));
        // Cross-references 6 and 7 now both point at 5, while 8 stays on Mary's record 7.
        assertEquals("6:5,7:5,8:7", SifOrs.query(ors, "SELECT ROWID_XREF || ':' || TRIM(ROWID_OBJECT) FROM C_PARTY_XREF"
                + " WHERE ROWID_XREF > 5 ORDER BY 1"));
        // Record 6 was merged into 5, so its hub state is -1 and the other two records stay at 1.
        assertEquals("5:1,6:-1,7:1", SifOrs.query(ors, "SELECT TRIM(ROWID_OBJECT) || ':' || HUB_STATE_IND FROM C_PARTY"
                + " WHERE ROWID_OBJECT > '4' ORDER BY 1"));
        assertEquals("5:1", consolidation(ors).substring(0, 3));
        // The history of cross-reference 7 shows it under 6 first and then under 5, in creation
        // order.
        assertEquals("7:6,7:5", SifOrs.query(ors, "SELECT ROWID_XREF || ':' || TRIM(ROWID_OBJECT) FROM C_PARTY_HXRF"
                + " ORDER BY HIST_CREATE_DATE"));
        // The merge consumed the pair, so the match table is empty afterwards.
        assertEquals("", pairs(ors, "C_PARTY_MTCH"));
        // B, M, G and a second M appear in start order, and only the last one has status 1.
        assertTrue(jobs(ors).matches("B0,M0,G0,M1"), jobs(ors));
    }

    @Test
    void externalMatchPairsItsRecordWithTheSmithsOnly() throws Exception {
        String ors = matchOrs();
        // E writes its pairs to C_PARTY_EMO, pairing external record 1 with each Smith and never
        // with Mary, and writes nothing to C_PARTY_MTCH.
        assertEquals(0, BatchJob.run("E", "C_PARTY", ors));
        assertEquals("1-5:1,1-6:1", pairs(ors, "C_PARTY_EMO"));
        assertEquals("", pairs(ors, "C_PARTY_MTCH"));
        assertEquals("E0", jobs(ors));
    }

    @Test
    void anExactRulePairsTheRecordsOfEqualValuesAndAnUnknownRuleSetEndsWithItsError() throws Exception {
        // SET SCHEMA comes first so that the unqualified inserts go into CMX_ORS; together they
        // define an exact match column on LAST_NAME, a rule set SameLastName and one exact rule
        // that uses that column.
        String ors = matchOrs("SET SCHEMA CMX_ORS",
                "INSERT INTO C_REPOS_MATCH_COLUMN (ROWID_MATCH_COLUMN, ROWID_TABLE, COLUMN_NAME, FUZZY_IND) VALUES"
                        + " ('SVR1.10      2', 'SVR1.1       1', 'LAST_NAME', 0)",
                "INSERT INTO C_REPOS_MATCH_COLUMN_SOURCE (ROWID_MATCH_COLUMN_SOURCE, ROWID_MATCH_COLUMN, ROWID_COLUMN) VALUES"
                        + " ('SVR1.11      3', 'SVR1.10      2', 'SVR1.2       2')",
                "INSERT INTO C_REPOS_MATCH_SET (ROWID_MATCH_SET, ROWID_TABLE, MATCH_SET_NAME) VALUES"
                        + " ('SVR1.9       2', 'SVR1.1       1', 'SameLastName')",
                "INSERT INTO C_REPOS_MATCH_RULE (ROWID_MATCH_RULE, ROWID_MATCH_SET, MATCH_FOR_ROWID_TABLE, RULE_NO,"
                        + " EXACT_RULE_IND) VALUES ('SVR1.12      2', 'SVR1.9       2', 'SVR1.1       1', 1, 1)",
                "INSERT INTO C_REPOS_MATCH_RULE_COMP (ROWID_MATCH_RULE_COMP, ROWID_MATCH_RULE, ROWID_MATCH_COLUMN) VALUES"
                        + " ('SVR1.13      2', 'SVR1.12      2', 'SVR1.10      2')");
        // An unknown rule set name makes the run return 1 and leaves an M job with status 3, whose
        // message starts with the error code SIP-16122.
        assertEquals(1, BatchJob.run("M", "C_PARTY", ors, "NoSuchRuleSet"));
        assertEquals("M3", jobs(ors));
        assertTrue(SifOrs.query(ors, "SELECT STATUS_MESSAGE FROM C_REPOS_JOB_CONTROL WHERE RUN_STATUS = 3")
                .startsWith("SIP-16122"));

        // The exact rule pairs the two Smiths as 6-5 without automerge, which is the reverse of
        // the fuzzy rule's 5-6 pair with automerge.
        assertEquals(0, BatchJob.run("M", "C_PARTY", ors, "SameLastName"));
        assertEquals("6-5:0", pairs(ors, "C_PARTY_MTCH"));
    }
}

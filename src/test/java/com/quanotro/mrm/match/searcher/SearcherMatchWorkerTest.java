/*
 * Builds the sample ORS from its SQL script, loads the party base object and its match metadata,
 * feeds three candidates to a searcher match worker and compares which it matched, with what rule
 * and score.
 */
package com.quanotro.mrm.match.searcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.match.MatchResult;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;

/**
 * The rule of the sample's PersonName rule set (Person_Name, loosely) scores the search record
 * against each candidate: it accepts the Smiths, each with its score, and rejects Mary Jones.
 */
class SearcherMatchWorkerTest {

    @Test
    void theRuleAcceptsTheCandidatesItScoresHighEnoughAndRejectsTheOthers() throws Exception {
        // The script path is resolved against the basedir property, or against the working
        // directory when it is unset, so the test also runs outside the build.
        String ors = SifOrs.create("RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-match.sql").toAbsolutePath() + "'");
        ConnectionData connectionData = ReposDatabase.getDatabase(ors).getConnection();
        ReposBaseObject party = ReposBaseObject.getBaseObject(connectionData, "SVR1.1       1");
        SSAMeta meta = SSAMeta.getSSAMetaByRowid(connectionData, party.getRowid());
        SearcherMatchWorker worker = new SearcherMatchWorker("a010Jhon Smith", "PersonName", meta, "Typical",
                connectionData, true, party, false);
        // Each item's number becomes the key of its result, as text.
        worker.addSearcherItem(new SearcherItem(5, "a010John Smith"));
        worker.addSearcherItem(new SearcherItem(6, "a009Jon Smith"));
        worker.addSearcherItem(new SearcherItem(7, "a010Mary Jones"));
        // run is called directly, so matching finishes on this thread before the results are read.
        worker.run();
        worker.close();

        // A TreeMap sorts the keys so the printed map has a fixed order: item 5 then item 6, each
        // shown as rule number and score.
        Map<String, String> results = new TreeMap<>();
        for (Iterator<Map.Entry<String, MatchResult>> it = worker.getResultsIterator(); it.hasNext();) {
            Map.Entry<String, MatchResult> result = it.next();
            results.put(result.getKey(), result.getValue().getRuleNumber() + ":" + result.getValue().getScore());
        }
        // Item 7 is absent, so it produced no result.
        assertEquals("{5=1:75, 6=1:88}", results.toString());
        assertEquals(null, worker.getException());
    }
}

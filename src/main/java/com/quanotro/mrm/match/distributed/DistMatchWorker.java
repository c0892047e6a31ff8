/*
 * Runs one match server's share of a distributed match inside this thread, delegating all matching
 * to a Ranger. The constructor only stores settings. realRun builds the Ranger and runs it over
 * partitions modStart to modEnd. The match counts and the status string read that Ranger once it
 * exists.
 */
package com.quanotro.mrm.match.distributed;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.Ranger;
import com.quanotro.mrm.util.threads.MatchThread;

import java.io.File;

/**
 * Match server stand-in: the remote match server is not rebuilt. The worker of a match server
 * registered for this node runs the server's share of a distributed match (the ranges of its
 * partitions, from modStart to modEnd of 0 to 999) in this process, with the server's thread
 * count, into the server's fuzzy match table.
 */
public class DistMatchWorker extends MatchThread {

    private final String baseObjectName;

    private final String baseObjectRowid;

    private final String ruleSetName;

    private final String fuzzyMatchTable;

    private final String matchServerUrl;

    private final int threadCount;

    private final String serverURL;

    private final int modStart;

    private final int modEnd;

    private final ConnectionData connectionData;

    private final String rowidJobCtrl;

    private final boolean javaOnly;

    private Ranger ranger;

    public DistMatchWorker(String baseObjectName, String baseObjectRowid, String ruleSetName, String fuzzyMatchTable,
            String matchServerUrl, int threadCount, String serverURL, int modStart, int modEnd,
            ConnectionData connectionData, String rowidJobCtrl, boolean javaOnly) {
        setName("DistMatchWorker " + matchServerUrl);
        this.baseObjectName = baseObjectName;
        this.baseObjectRowid = baseObjectRowid;
        this.ruleSetName = ruleSetName;
        this.fuzzyMatchTable = fuzzyMatchTable;
        this.matchServerUrl = matchServerUrl;
        this.threadCount = threadCount;
        this.serverURL = serverURL;
        this.modStart = modStart;
        this.modEnd = modEnd;
        this.connectionData = connectionData;
        this.rowidJobCtrl = rowidJobCtrl;
        this.javaOnly = javaOnly;
    }

    @Override
    public void realRun() throws InterruptedException, SipException {
        // The working file sits in the JVM temp directory and takes its name from the fuzzy match
        // table, so each fuzzy match table gets its own file.
        File baseFile = new File(System.getProperty("java.io.tmpdir"), "cmx-" + fuzzyMatchTable);
        // The Ranger is created only here, so until realRun starts the count getters return 0 and
        // the status reads "starting".
        ranger = new Ranger(connectionData, baseFile, javaOnly);
        // Math.max(1, threadCount) turns a thread count of zero or less into one thread, so the
        // share still runs.
        ranger.doRanger(baseObjectName, baseObjectRowid, ruleSetName, fuzzyMatchTable, false, serverURL,
                Math.max(1, threadCount), modStart, modEnd, rowidJobCtrl);
    }

    public long getTotalMatches() {
        // Returns 0 before the Ranger exists rather than failing on null.
        return ranger == null ? 0 : ranger.getTotalMatches();
    }

    public long getTotalAutoMatches() {
        return ranger == null ? 0 : ranger.getAutoMatches();
    }

    @Override
    protected String getStatusString() {
        // Names the partition range and the server URL, then the matches found so far, e.g.
        // "Partitions 0 to 499 of <url>: 1200 matches".
        return "Partitions " + modStart + " to " + modEnd + " of " + matchServerUrl + ": "
                + (ranger == null ? "starting" : getTotalMatches() + " matches");
    }

    @Override
    protected String getPerfString() {
        return "";
    }
}

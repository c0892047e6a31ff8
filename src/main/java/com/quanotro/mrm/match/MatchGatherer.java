package com.quanotro.mrm.match;

import com.torsanor.util.StopWatch;
import com.quanotro.common.SipException;
import com.quanotro.mrm.util.threads.MatchThread;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Gathers the matches of the ranger workers into the match load file (the file name given followed
 * by 0.dat), a line a match, which the match table loader then loads, and counts them. It ends
 * when every worker has sent its end marker.
 */
public class MatchGatherer extends MatchThread {

    private final BlockingQueue<MatchRow> queue;

    private final String filename;

    private final int workers;

    private final boolean uniquePairs;

    private final Set<String> pairs = new HashSet<>();

    private long matches;

    private long autoMatches;

    private final StopWatch waitTimer = new StopWatch();

    private long dequeueWaitTime;

    public MatchGatherer(String filename, int workers, String name, int maxMatchRecords) {
        this(filename, workers, name, maxMatchRecords, false);
    }

    /**
     * @param maxMatchRecords the most matches waiting to be written
     * @param uniquePairs whether a pair of records found again (through another range) is left out
     */
    public MatchGatherer(String filename, int workers, String name, int maxMatchRecords, boolean uniquePairs) {
        setName(name);
        this.filename = filename;
        this.workers = workers;
        this.uniquePairs = uniquePairs;
        queue = new ArrayBlockingQueue<>(maxMatchRecords);
    }

    public BlockingQueue<MatchRow> getQueue() {
        return queue;
    }

    /**
     * @return the name of the load files without their number and extension
     */
    public String getFilename() {
        return filename;
    }

    public long getMatches() {
        return matches;
    }

    public long getAutoMatches() {
        return autoMatches;
    }

    public long getManualMatches() {
        return matches - autoMatches;
    }

    @Override
    public void realRun() throws InterruptedException, SipException {
        int ended = 0;
        try (BufferedWriter out = Files.newBufferedWriter(Paths.get(filename + 0 + ".dat"), StandardCharsets.UTF_8)) {
            while (ended < workers) {
                waitTimer.start();
                MatchRow row = queue.take();
                dequeueWaitTime += waitTimer.getLapTime();
                if (row.get("ROWID_OBJECT") == null) {
                    ended++;
                } else if (!uniquePairs || pairs.add(row.getrowId() + "-" + row.getrowIdMatched())) {
                    out.write(row.toString());
                    out.newLine();
                    matches++;
                    autoMatches += row.isAuto() ? 1 : 0;
                }
            }
        } catch (IOException e) {
            throw new SipException("SIP-16149", e.getLocalizedMessage(), null, e);
        }
    }

    @Override
    protected String getStatusString() {
        return "Matches gathered: " + matches + " (automatic " + autoMatches + ")";
    }

    @Override
    protected String getPerfString() {
        return "; wait dequeue from workers: " + StopWatch.timeToStringLong(dequeueWaitTime);
    }
}

package com.quanotro.mrm.util.threads;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.common.SipException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Watches the threads of a match job until it is interrupted: when one fails, or the job runs
 * longer than its limit (when that is above 0 minutes), it stops all of them (error_interrupt), so
 * that none waits on the others for ever. It logs their status each minute.
 */
public class ThreadMonitor extends Thread {

    private static final Logger LOG = Logger.getLogger(ThreadMonitor.class);

    private static final long CHECK_MILLIS = 200;

    private static final long STATUS_MILLIS = 60000;

    private final List<MatchThread> threads = new ArrayList<>();

    private final long maxMillis;

    private String job;

    private volatile boolean failed;

    private volatile Exception failureException;

    private volatile Error failureError;

    public ThreadMonitor(String name, int maxElapsedMinutes) {
        setName(name);
        setDaemon(true);
        maxMillis = maxElapsedMinutes * 60000L;
        job = name;
    }

    /**
     * A monitor of the threads a match server runs for a job, naming the server and the job in its
     * log.
     */
    public ThreadMonitor(String name, int maxElapsedMinutes, String serverURL, String rowidJobCtrl,
            ConnectionData connectionData) {
        this(name, maxElapsedMinutes);
        job = name + " of job " + rowidJobCtrl + " on " + connectionData.getDatabaseId() + " at " + serverURL;
    }

    public void add(MatchThread thread) {
        threads.add(thread);
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        long lastStatus = start;
        try {
            while (!failed) {
                Thread.sleep(CHECK_MILLIS);
                check(start);
                if (System.currentTimeMillis() - lastStatus >= STATUS_MILLIS) {
                    lastStatus = System.currentTimeMillis();
                    for (MatchThread thread : threads) {
                        LOG.info(job + ": " + thread.getName() + ": " + thread.getStatusString());
                    }
                }
            }
        } catch (InterruptedException e) {
            check(start);
        }
    }

    private void check(long start) {
        for (MatchThread thread : threads) {
            if (!failed && thread.getFailureFlag()) {
                Throwable cause = thread.getFailureCause();
                fail(cause != null ? cause : new Exception(thread.getName() + " failed"));
            }
        }
        if (!failed && maxMillis > 0 && System.currentTimeMillis() - start > maxMillis) {
            fail(new Exception(job + " ran longer than " + maxMillis / 60000 + " minutes"));
        }
    }

    private void fail(Throwable cause) {
        LOG.error(job + " stops all its threads", cause);
        if (cause instanceof Error) {
            failureError = (Error) cause;
        } else {
            failureException = cause instanceof Exception ? (Exception) cause : new Exception(cause);
        }
        failed = true;
        for (MatchThread thread : threads) {
            thread.error_interrupt();
        }
    }

    public boolean getFailedInd() {
        return failed;
    }

    public Exception getFailureException() {
        return failureException;
    }

    public Error getFailureError() {
        return failureError;
    }

    /**
     * @throws SipException SIP-16034 when a thread failed or the job ran too long
     */
    public void checkResults(String jobName) throws SipException {
        if (failed) {
            Throwable cause = failureException != null ? failureException : failureError;
            throw new SipException("SIP-16034", new String[] {jobName, cause.getLocalizedMessage()}, null, cause);
        }
    }
}

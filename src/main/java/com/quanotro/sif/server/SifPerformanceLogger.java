package com.quanotro.sif.server;

import org.apache.log4j.Logger;

/**
 * Logs, at debug level on its own logger, how long the steps of a request take: each lap from the
 * last start, and the total from the first.
 */
public class SifPerformanceLogger {

    private final Logger log;

    private long firstStart = -1;

    private long lapStart;

    public SifPerformanceLogger(String loggerName) {
        this.log = Logger.getLogger(loggerName);
    }

    /**
     * Starts a lap; the first start also starts the total.
     */
    public void start() {
        lapStart = System.currentTimeMillis();
        if (firstStart < 0) {
            firstStart = lapStart;
        }
    }

    public void debugLapTime(String step) {
        if (log.isDebugEnabled()) {
            log.debug(step + ": " + (System.currentTimeMillis() - lapStart) + " ms");
        }
    }

    public void debugTotalTime() {
        if (log.isDebugEnabled()) {
            log.debug("Total: " + (System.currentTimeMillis() - firstStart) + " ms");
        }
    }
}

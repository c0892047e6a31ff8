package com.valmeto.mdm.sequence;

/**
 * The daemon that refills the rowid sequence caches. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class SequenceManager {

    private SequenceManager() {
    }

    public static void stopDaemon() {
        // not started in this server
    }
}

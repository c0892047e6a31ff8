package com.torsanor.cmx.server;

/**
 * The monitor of the hub's log settings. Nothing in this server starts it, so stopping it at
 * undeploy has nothing to stop.
 */
public class LogManager {

    public void stopMonitoring() {
        // not started in this server
    }
}

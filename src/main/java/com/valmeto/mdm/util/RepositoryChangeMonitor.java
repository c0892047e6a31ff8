package com.valmeto.mdm.util;

/**
 * The monitor that watches the ORS repositories for metadata changes. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class RepositoryChangeMonitor {

    private RepositoryChangeMonitor() {
    }

    public static void stopMonitoring() {
        // not started in this server
    }
}

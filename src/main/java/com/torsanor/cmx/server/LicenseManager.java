package com.torsanor.cmx.server;

/**
 * The monitor of the hub's licence. Nothing in this server starts it, so stopping it at
 * undeploy has nothing to stop.
 */
public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public void stopMonitoring() {
        // not started in this server
    }
}

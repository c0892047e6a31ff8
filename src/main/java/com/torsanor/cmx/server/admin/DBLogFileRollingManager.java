package com.torsanor.cmx.server.admin;

/**
 * The monitor that rolls over the database debug log files. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class DBLogFileRollingManager {

    private static final DBLogFileRollingManager INSTANCE = new DBLogFileRollingManager();

    private DBLogFileRollingManager() {
    }

    public static DBLogFileRollingManager getInstance() {
        return INSTANCE;
    }

    public void stopMonitoring() {
        // not started in this server
    }
}

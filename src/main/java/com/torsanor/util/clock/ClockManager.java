package com.torsanor.util.clock;

/**
 * The server clock that times the hub's scheduled work. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class ClockManager {

    private static final ClockManager INSTANCE = new ClockManager();

    private ClockManager() {
    }

    public static ClockManager getInstance() {
        return INSTANCE;
    }

    public void stopClock() {
        // not started in this server
    }
}

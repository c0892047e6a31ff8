package com.quanotro.mrm.server;

/**
 * The daemon that polls the cleanse servers for being online. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class CleanseServerOnlinePollerManager {

    private static final CleanseServerOnlinePollerManager INSTANCE = new CleanseServerOnlinePollerManager();

    private CleanseServerOnlinePollerManager() {
    }

    public static CleanseServerOnlinePollerManager getInstance() {
        return INSTANCE;
    }

    public void stopDaemon() {
        // not started in this server
    }
}

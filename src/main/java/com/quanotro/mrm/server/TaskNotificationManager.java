package com.quanotro.mrm.server;

/**
 * The daemon that notifies users of their workflow tasks. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class TaskNotificationManager {

    private static final TaskNotificationManager INSTANCE = new TaskNotificationManager();

    private TaskNotificationManager() {
    }

    public static TaskNotificationManager getInstance() {
        return INSTANCE;
    }

    public void stopDaemon() {
        // not started in this server
    }
}

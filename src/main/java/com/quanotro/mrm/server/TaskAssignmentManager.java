package com.quanotro.mrm.server;

/**
 * The daemon that assigns open workflow tasks to users. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class TaskAssignmentManager {

    private static final TaskAssignmentManager INSTANCE = new TaskAssignmentManager();

    private TaskAssignmentManager() {
    }

    public static TaskAssignmentManager getInstance() {
        return INSTANCE;
    }

    public void stopDaemon() {
        // not started in this server
    }
}

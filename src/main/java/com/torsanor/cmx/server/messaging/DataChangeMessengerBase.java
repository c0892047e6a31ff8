package com.torsanor.cmx.server.messaging;

/**
 * The monitor that publishes data change events of the ORSs. Nothing in this
 * server starts it, so stopping it at undeploy has nothing to stop.
 */
public class DataChangeMessengerBase {

    private static final DataChangeMessengerBase INSTANCE = new DataChangeMessengerBase();

    private DataChangeMessengerBase() {
    }

    public static DataChangeMessengerBase getInstance() {
        return INSTANCE;
    }

    public void stopMonitoring() {
        // not started in this server
    }
}

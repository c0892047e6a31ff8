package com.torsanor.cmx.server.datalayer;

/**
 * Connection data that also tells the credentials it connects with.
 */
public interface ConnectionDataDetails extends ConnectionData {

    String getDatabaseUserName();

    String getDatabasePassword();
}

package com.torsanor.cmx.server.datalayer;

/**
 * Connection data that also tells the credentials it connects with.
 */
public interface ConnectionDataDetails extends ConnectionData {

    String getDatabaseUserName();

    String getDatabasePassword();

    /**
     * @return the password of the user the connections log in as
     */
    default String getConnectingPassword() {
        return getDatabasePassword();
    }
}

package com.torsanor.cmx.server.datalayer.repository.security;

import com.torsanor.cmx.server.datalayer.ConnectionData;

import java.io.Serializable;

/**
 * A user of the hub, as the master database knows it, with the password the user gave when
 * connecting.
 */
public class ReposUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the user that connections without a user run as: the hub itself. */
    public static final String BOGUS_USER_NAME = "cmx_internal";

    private final String userName;

    private final String password;

    private String givenPassword;

    public ReposUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Makes the connection run as the hub's own user when it has no user.
     *
     * @return the same connection data
     */
    public static ConnectionData createBogusUserIfUserEmpty(ConnectionData connectionData) {
        if (connectionData.getConnectedUser() == null) {
            connectionData.setConnectedUser(new ReposUser(BOGUS_USER_NAME, null));
        }
        return connectionData;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return the password stored for the user
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the password the user gave when connecting, or null
     */
    public String getGivenPassword() {
        return givenPassword;
    }

    public void setGivenPassword(String givenPassword) {
        this.givenPassword = givenPassword;
    }
}

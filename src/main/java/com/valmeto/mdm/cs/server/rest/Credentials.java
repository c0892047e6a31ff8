package com.valmeto.mdm.cs.server.rest;

/**
 * The credentials of a request: a user name with either a password or a security payload (the
 * bytes a custom authentication provider checks). A payload alone, with no user name, is allowed.
 */
public class Credentials {

    private final String username;

    private final String password;

    private final byte[] payload;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
        this.payload = null;
    }

    public Credentials(String username, byte[] payload) {
        this.username = username;
        this.password = null;
        this.payload = payload;
    }

    public Credentials(byte[] payload) {
        this(null, payload);
    }

    public String getUsername() {
        return username;
    }

    /**
     * @return the password, or null when the credentials carry a payload
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the security payload, or null when the credentials carry a password
     */
    public byte[] getPayload() {
        return payload;
    }
}

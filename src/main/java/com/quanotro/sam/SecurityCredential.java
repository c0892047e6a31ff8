package com.quanotro.sam;

/**
 * Who asks, and for which ORS: a user name with the password given.
 */
public class SecurityCredential extends BaseSecurityCredential {

    private static final long serialVersionUID = 1L;

    private String username;

    private String password;

    private String databaseId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }

    /**
     * The security payload a user logs in with in place of a password; null with a password.
     */
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}

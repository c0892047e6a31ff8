package com.valmeto.mdm.cs;

import com.quanotro.sif.message.Password;

import java.io.Serializable;

/**
 * Who calls a composite service, and on which ORS: the user with a password or a security
 * payload, and the version of the schemas the client built its SDO types from.
 */
public class CallContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String orsId;

    private String username;

    private Password password;

    private byte[] payload;

    private String reposVersion;

    public CallContext(String orsId, String username, String password) {
        this.orsId = orsId;
        this.username = username;
        this.password = password == null ? null : new Password(password);
    }

    public CallContext(String orsId, String username, byte[] payload) {
        this.orsId = orsId;
        this.username = username;
        this.payload = payload;
    }

    public String getOrsId() {
        return orsId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password password) {
        this.password = password;
    }

    /**
     * @return the security payload the user authenticates with instead of a password, or null
     */
    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * @return the version of the schemas the client's SDO types were defined from
     */
    public String getReposVersion() {
        return reposVersion;
    }

    public void setReposVersion(String reposVersion) {
        this.reposVersion = reposVersion;
    }

    @Override
    public String toString() {
        return "CallContext [orsId=" + orsId + ", username=" + username + ", reposVersion=" + reposVersion + "]";
    }
}

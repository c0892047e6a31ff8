package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;

/**
 * The user an AuthenticateRequest logged in, as the master database names the user, and whether
 * the user administers the hub.
 */
public class AuthenticateResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private String username;

    private String orsId;

    private boolean administrator;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the ORS the user logged in to
     */
    public String getOrsId() {
        return orsId;
    }

    public void setOrsId(String orsId) {
        this.orsId = orsId;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean administrator) {
        this.administrator = administrator;
    }
}

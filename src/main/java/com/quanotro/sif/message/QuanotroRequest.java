package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * A SIF request: who sends it (user and password), to which ORS, about which object of the
 * repository, and in which interaction.
 */
public class QuanotroRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;

    private Password password;

    private String orsId;

    private String quanotroObjectUid;

    private String interactionId;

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

    public String getOrsId() {
        return orsId;
    }

    public void setOrsId(String orsId) {
        this.orsId = orsId;
    }

    /**
     * @return the uid of the object the request is about, such as BASE_OBJECT.C_PARTY
     */
    public String getQuanotroObjectUid() {
        return quanotroObjectUid;
    }

    public void setQuanotroObjectUid(String quanotroObjectUid) {
        this.quanotroObjectUid = quanotroObjectUid;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + quanotroObjectUid;
    }
}

/*
 * Holds the ORS id, user name, roles, application name and interaction id of a call in plain
 * settable fields; the adapter reads the user name and roles to decide which tasks are visible,
 * and the interaction id as the default for new tasks.
 */
package com.valmeto.mdm.bpm2.be;

import com.valmeto.mdm.bpm2.interfaces.data.IApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The application context of a call on business-entity tasks.
 */
public class BEApplicationContext implements IApplicationContext {

    private String orsId;

    private String userName;

    /**
     * Starts as an empty list, so getRoles returns null only after setRoles is given null, a case
     * the adapter checks for.
     */
    private List<String> roles = new ArrayList<>();

    private String applicationName;

    private String interactionId;

    @Override
    public String getOrsId() {
        return orsId;
    }

    public void setOrsId(String orsId) {
        this.orsId = orsId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }
}

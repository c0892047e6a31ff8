package com.valmeto.mdm.cs.api.ejb;

import java.io.Serializable;

/**
 * A Hub Management object as provisioning lists it: its code as name, its display name and
 * description.
 */
public abstract class ProvisioningHmObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String displayName;

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

package com.valmeto.mdm.cs.api.ejb;

/**
 * A Hub Management entity type as provisioning lists it, with the color its settings give.
 */
public class ProvisioningHmEntityType extends ProvisioningHmObject {

    private static final long serialVersionUID = 1L;

    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

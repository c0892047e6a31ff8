package com.valmeto.mdm.cs.api.ejb;

import java.util.List;

/**
 * A Hub Management relationship type as provisioning lists it, with its color, direction, its two
 * entity types and the hierarchies it takes part in.
 */
public class ProvisioningHmRelationshipType extends ProvisioningHmObject {

    private static final long serialVersionUID = 1L;

    private String color;

    private String direction;

    private ProvisioningHmEntityType entityType1;

    private ProvisioningHmEntityType entityType2;

    private List<ProvisioningHmHierarchy> hierarchies;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the direction as a CO relationship names it, such as ENTITY_1_TO_ENTITY_2
     */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public ProvisioningHmEntityType getEntityType1() {
        return entityType1;
    }

    public void setEntityType1(ProvisioningHmEntityType entityType1) {
        this.entityType1 = entityType1;
    }

    public ProvisioningHmEntityType getEntityType2() {
        return entityType2;
    }

    public void setEntityType2(ProvisioningHmEntityType entityType2) {
        this.entityType2 = entityType2;
    }

    public List<ProvisioningHmHierarchy> getHierarchies() {
        return hierarchies;
    }

    public void setHierarchies(List<ProvisioningHmHierarchy> hierarchies) {
        this.hierarchies = hierarchies;
    }
}

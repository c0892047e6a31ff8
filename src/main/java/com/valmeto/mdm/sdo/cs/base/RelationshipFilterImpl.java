/*
 * Backs RelationshipFilter with an SDO data object, each accessor reading or writing the property
 * named by its string. The labels and honorDirection have setters; the entityType and
 * relationshipType lists have none, so callers change them by editing the lists the getters
 * return.
 */
package com.valmeto.mdm.sdo.cs.base;

import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the RelationshipFilter type.
 */
public class RelationshipFilterImpl extends SDODataObject implements RelationshipFilter {

    @Override
    public String getEntityLabel() {
        return getString("entityLabel");
    }

    @Override
    public void setEntityLabel(String value) {
        set("entityLabel", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getEntityType() {
        return getList("entityType");
    }

    @Override
    public String getRelationshipLabel() {
        return getString("relationshipLabel");
    }

    @Override
    public void setRelationshipLabel(String value) {
        set("relationshipLabel", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getRelationshipType() {
        return getList("relationshipType");
    }

    /**
     * Read as a primitive boolean, so the caller never sees a null here.
     */
    @Override
    public boolean isHonorDirection() {
        return getBoolean("honorDirection");
    }

    @Override
    public void setHonorDirection(boolean value) {
        set("honorDirection", value);
    }
}

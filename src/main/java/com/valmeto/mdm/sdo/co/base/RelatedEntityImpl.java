/*
 * Describes an entity related to another. The entity and the relationship record are each stored
 * as a data object, and each has a label and a type string.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the RelatedEntity type.
 */
public class RelatedEntityImpl extends SDODataObject implements RelatedEntity {

    @Override
    public CompositeObjectBase getBusinessEntity() {
        // The entity is returned as a CompositeObjectBase. Null passes the cast, and a stored
        // object of another type throws ClassCastException.
        return (CompositeObjectBase) getDataObject("businessEntity");
    }

    @Override
    public void setBusinessEntity(CompositeObjectBase value) {
        set("businessEntity", value);
    }

    @Override
    public String getEntityLabel() {
        // Labels and types are plain strings read by property name with getString. Each name
        // string must match a property of the SDO type, and getter and setter share it.
        return getString("entityLabel");
    }

    @Override
    public void setEntityLabel(String value) {
        set("entityLabel", value);
    }

    @Override
    public String getEntityType() {
        return getString("entityType");
    }

    @Override
    public void setEntityType(String value) {
        set("entityType", value);
    }

    @Override
    public BaseObject getRelationship() {
        // The relationship is cast to BaseObject, not CompositeObjectBase, so it must be stored as
        // a BaseObject for this getter to succeed.
        return (BaseObject) getDataObject("relationship");
    }

    @Override
    public void setRelationship(BaseObject value) {
        set("relationship", value);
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
    public String getRelationshipType() {
        return getString("relationshipType");
    }

    @Override
    public void setRelationshipType(String value) {
        set("relationshipType", value);
    }
}

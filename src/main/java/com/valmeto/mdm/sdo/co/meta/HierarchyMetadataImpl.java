/*
 * Gives typed access to a hierarchy's metadata held in an SDO data object: each getter reads the
 * named property of this instance and each setter writes it, so all state lives in the data object
 * and no Java field is kept. The property names passed as strings must match those of the SDO type
 * the object was built from.
 */
package com.valmeto.mdm.sdo.co.meta;

import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the HierarchyMetadata type.
 */
public class HierarchyMetadataImpl extends SDODataObject implements HierarchyMetadata {

    @Override
    @SuppressWarnings("unchecked")
    public List<RelationshipMetadata> getRelationship() {
        // Returns the data object's own list for this many-valued property, so adding or removing
        // relationships here changes the hierarchy in place; the unchecked cast means the element
        // type is not checked until an element is used.
        return getList("relationship");
    }

    @Override
    public void setRelationship(List<RelationshipMetadata> value) {
        set("relationship", value);
    }

    @Override
    public String getRoot() {
        return getString("root");
    }

    @Override
    public void setRoot(String value) {
        set("root", value);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public String getLabel() {
        return getString("label");
    }

    @Override
    public void setLabel(String value) {
        set("label", value);
    }

    @Override
    public String getDescription() {
        return getString("description");
    }

    @Override
    public void setDescription(String value) {
        set("description", value);
    }

    @Override
    public String getUpdated() {
        // The timestamp is kept as a string, so no date parsing or format check happens here.
        return getString("updated");
    }

    @Override
    public void setUpdated(String value) {
        set("updated", value);
    }

    @Override
    public String getUpdatedBy() {
        return getString("updatedBy");
    }

    @Override
    public void setUpdatedBy(String value) {
        set("updatedBy", value);
    }

    @Override
    public HierarchyOperations getOperations() {
        // An unset operations child gives null; a child that does not implement
        // HierarchyOperations throws ClassCastException on this cast.
        return (HierarchyOperations) getDataObject("operations");
    }

    @Override
    public void setOperations(HierarchyOperations value) {
        set("operations", value);
    }
}

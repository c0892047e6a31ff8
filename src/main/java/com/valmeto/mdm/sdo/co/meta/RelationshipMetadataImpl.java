/*
 * Adds relationship properties to the node data object of NodeMetadataImpl, so a relationship also
 * has the fields, children, label and operations of a node. Each getter reads and each setter
 * writes the named property of the same SDO instance; the from and to ends are child data objects
 * cast to CodeLookupMetadata.
 */
package com.valmeto.mdm.sdo.co.meta;

/**
 * The SDO data object of the RelationshipMetadata type.
 */
public class RelationshipMetadataImpl extends NodeMetadataImpl implements RelationshipMetadata {

    @Override
    public boolean isBidirectional() {
        return getBoolean("bidirectional");
    }

    @Override
    public void setBidirectional(boolean value) {
        set("bidirectional", value);
    }

    @Override
    public String getDirection() {
        // Direction is a free string; nothing here checks it against the bidirectional flag.
        return getString("direction");
    }

    @Override
    public void setDirection(String value) {
        set("direction", value);
    }

    @Override
    public CodeLookupMetadata getFrom() {
        // An unset from end returns null; a child that does not implement CodeLookupMetadata
        // throws ClassCastException on this cast.
        return (CodeLookupMetadata) getDataObject("from");
    }

    @Override
    public void setFrom(CodeLookupMetadata value) {
        set("from", value);
    }

    @Override
    public CodeLookupMetadata getTo() {
        return (CodeLookupMetadata) getDataObject("to");
    }

    @Override
    public void setTo(CodeLookupMetadata value) {
        set("to", value);
    }

    @Override
    public String getRelTypeField() {
        return getString("relTypeField");
    }

    @Override
    public void setRelTypeField(String value) {
        set("relTypeField", value);
    }

    @Override
    public String getHierarchy() {
        return getString("hierarchy");
    }

    @Override
    public void setHierarchy(String value) {
        set("hierarchy", value);
    }
}

/*
 * Wraps the metadata of a business entity in an SDO data object: the root node, reached through
 * getObject, leads to the whole node tree, and the operations, object type and timeline flag sit
 * beside it as further properties.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ObjectMetadata type.
 */
public class ObjectMetadataImpl extends SDODataObject implements ObjectMetadata {

    @Override
    public NodeMetadata getObject() {
        // Returns null when no root node is set; callers walking the tree start here and must
        // check for that.
        return (NodeMetadata) getDataObject("object");
    }

    @Override
    public void setObject(NodeMetadata value) {
        set("object", value);
    }

    @Override
    public ObjectOperations getOperations() {
        return (ObjectOperations) getDataObject("operations");
    }

    @Override
    public void setOperations(ObjectOperations value) {
        set("operations", value);
    }

    @Override
    public String getObjectType() {
        return getString("objectType");
    }

    @Override
    public void setObjectType(String value) {
        set("objectType", value);
    }

    @Override
    public boolean isTimeline() {
        return getBoolean("timeline");
    }

    @Override
    public void setTimeline(boolean value) {
        set("timeline", value);
    }
}

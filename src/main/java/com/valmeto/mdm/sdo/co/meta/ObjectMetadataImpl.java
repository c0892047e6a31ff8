package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ObjectMetadata type.
 */
public class ObjectMetadataImpl extends SDODataObject implements ObjectMetadata {

    @Override
    public NodeMetadata getObject() {
        return (NodeMetadata) getDataObject("object");
    }

    @Override
    public void setObject(NodeMetadata value) {
        set("object", value);
    }
}

package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the NodeMetadata type.
 */
public class NodeMetadataImpl extends SDODataObject implements NodeMetadata {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<FieldMetadata> getField() {
        return getList("field");
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NodeMetadata> getChild() {
        return getList("child");
    }
}

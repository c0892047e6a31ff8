package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the FieldMetadata type.
 */
public class FieldMetadataImpl extends SDODataObject implements FieldMetadata {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public FieldOperations getOperations() {
        return (FieldOperations) getDataObject("operations");
    }

    @Override
    public void setOperations(FieldOperations value) {
        set("operations", value);
    }
}

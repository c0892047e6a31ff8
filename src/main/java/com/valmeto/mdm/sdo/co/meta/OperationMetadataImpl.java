package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the OperationMetadata type.
 */
public class OperationMetadataImpl extends SDODataObject implements OperationMetadata {

    @Override
    public boolean isAllowed() {
        return getBoolean("allowed");
    }

    @Override
    public void setAllowed(boolean value) {
        set("allowed", value);
    }
}

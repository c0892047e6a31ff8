/*
 * Holds three OperationMetadata objects, one each for read, create and update. Each is its own SDO
 * property and is read back with a cast.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the FieldOperations type.
 */
public class FieldOperationsImpl extends SDODataObject implements FieldOperations {

    @Override
    public OperationMetadata getRead() {
        // Null passes the cast; a stored object that is not an OperationMetadata throws
        // ClassCastException.
        return (OperationMetadata) getDataObject("read");
    }

    @Override
    public void setRead(OperationMetadata value) {
        set("read", value);
    }

    @Override
    public OperationMetadata getCreate() {
        return (OperationMetadata) getDataObject("create");
    }

    @Override
    public void setCreate(OperationMetadata value) {
        set("create", value);
    }

    @Override
    public OperationMetadata getUpdate() {
        return (OperationMetadata) getDataObject("update");
    }

    /**
     * Writes only the update property. Read and create stay as they were.
     */
    @Override
    public void setUpdate(OperationMetadata value) {
        set("update", value);
    }
}

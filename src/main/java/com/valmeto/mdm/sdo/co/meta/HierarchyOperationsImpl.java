/*
 * Reads and writes the read and update operations of a hierarchy as child data objects of this SDO
 * instance; update is typed as a trigger operation so it can carry the task it starts.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the HierarchyOperations type.
 */
public class HierarchyOperationsImpl extends SDODataObject implements HierarchyOperations {

    @Override
    public OperationMetadata getRead() {
        return (OperationMetadata) getDataObject("read");
    }

    @Override
    public void setRead(OperationMetadata value) {
        set("read", value);
    }

    @Override
    public TriggerOperationMetadata getUpdate() {
        // The cast fails if the stored child is a plain operation rather than a trigger operation.
        return (TriggerOperationMetadata) getDataObject("update");
    }

    @Override
    public void setUpdate(TriggerOperationMetadata value) {
        set("update", value);
    }
}

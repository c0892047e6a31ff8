/*
 * Holds the six operations a node allows (read, create, update, merge, delete and unmerge) as
 * child data objects of one SDO instance, each read with getDataObject and cast to
 * OperationMetadata and each written with set. Unlike the object and hierarchy operations, every
 * node operation is typed as a plain operation, so none exposes a task. A caller checks permission
 * by fetching an operation and calling isAllowed, after first checking it for null, since an unset
 * child has none.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the NodeOperations type.
 */
public class NodeOperationsImpl extends SDODataObject implements NodeOperations {

    @Override
    public OperationMetadata getRead() {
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

    @Override
    public void setUpdate(OperationMetadata value) {
        set("update", value);
    }

    @Override
    public OperationMetadata getMerge() {
        return (OperationMetadata) getDataObject("merge");
    }

    @Override
    public void setMerge(OperationMetadata value) {
        set("merge", value);
    }

    @Override
    public OperationMetadata getDelete() {
        return (OperationMetadata) getDataObject("delete");
    }

    @Override
    public void setDelete(OperationMetadata value) {
        set("delete", value);
    }

    @Override
    public OperationMetadata getUnmerge() {
        return (OperationMetadata) getDataObject("unmerge");
    }

    @Override
    public void setUnmerge(OperationMetadata value) {
        set("unmerge", value);
    }
}

/*
 * Holds the seven operations of a business entity as child data objects of one SDO instance. Read,
 * search and delete are typed as plain operations, while create, update, merge and unmerge are
 * typed as trigger operations and so may carry the task they start. Each getter casts what
 * getDataObject returns, so a stored child of the wrong kind fails only when it is read.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ObjectOperations type.
 */
public class ObjectOperationsImpl extends SDODataObject implements ObjectOperations {

    @Override
    public OperationMetadata getRead() {
        return (OperationMetadata) getDataObject("read");
    }

    @Override
    public void setRead(OperationMetadata value) {
        set("read", value);
    }

    @Override
    public OperationMetadata getSearch() {
        return (OperationMetadata) getDataObject("search");
    }

    @Override
    public void setSearch(OperationMetadata value) {
        set("search", value);
    }

    @Override
    public TriggerOperationMetadata getCreate() {
        // Reading create as a trigger operation lets the caller go on to getTask; a plain
        // OperationMetadataImpl stored here would throw ClassCastException.
        return (TriggerOperationMetadata) getDataObject("create");
    }

    @Override
    public void setCreate(TriggerOperationMetadata value) {
        set("create", value);
    }

    @Override
    public TriggerOperationMetadata getUpdate() {
        return (TriggerOperationMetadata) getDataObject("update");
    }

    @Override
    public void setUpdate(TriggerOperationMetadata value) {
        set("update", value);
    }

    @Override
    public TriggerOperationMetadata getMerge() {
        return (TriggerOperationMetadata) getDataObject("merge");
    }

    @Override
    public void setMerge(TriggerOperationMetadata value) {
        set("merge", value);
    }

    @Override
    public OperationMetadata getDelete() {
        // Delete, unlike create, update, merge and unmerge, is typed without a task.
        return (OperationMetadata) getDataObject("delete");
    }

    @Override
    public void setDelete(OperationMetadata value) {
        set("delete", value);
    }

    @Override
    public TriggerOperationMetadata getUnmerge() {
        return (TriggerOperationMetadata) getDataObject("unmerge");
    }

    @Override
    public void setUnmerge(TriggerOperationMetadata value) {
        set("unmerge", value);
    }
}

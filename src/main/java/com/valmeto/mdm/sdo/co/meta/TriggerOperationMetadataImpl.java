package com.valmeto.mdm.sdo.co.meta;

/**
 * The SDO data object of the TriggerOperationMetadata type.
 */
public class TriggerOperationMetadataImpl extends OperationMetadataImpl implements TriggerOperationMetadata {

    @Override
    public TaskMetadata getTask() {
        return (TaskMetadata) getDataObject("task");
    }

    @Override
    public void setTask(TaskMetadata value) {
        set("task", value);
    }
}

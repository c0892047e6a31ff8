package com.valmeto.mdm.sdo.co.meta;

/**
 * The operations the user may run on a business entity; those that may start a task carry it.
 */
public interface ObjectOperations {

    OperationMetadata getRead();

    void setRead(OperationMetadata value);

    OperationMetadata getSearch();

    void setSearch(OperationMetadata value);

    TriggerOperationMetadata getCreate();

    void setCreate(TriggerOperationMetadata value);

    TriggerOperationMetadata getUpdate();

    void setUpdate(TriggerOperationMetadata value);

    TriggerOperationMetadata getMerge();

    void setMerge(TriggerOperationMetadata value);

    OperationMetadata getDelete();

    void setDelete(OperationMetadata value);

    TriggerOperationMetadata getUnmerge();

    void setUnmerge(TriggerOperationMetadata value);
}

package com.valmeto.mdm.sdo.co.meta;

/**
 * The operations the user may run on a hierarchy.
 */
public interface HierarchyOperations {

    OperationMetadata getRead();

    void setRead(OperationMetadata value);

    TriggerOperationMetadata getUpdate();

    void setUpdate(TriggerOperationMetadata value);
}

package com.valmeto.mdm.sdo.co.meta;

/**
 * The operations the user may run on a node of a business entity.
 */
public interface NodeOperations {

    OperationMetadata getRead();

    void setRead(OperationMetadata value);

    OperationMetadata getCreate();

    void setCreate(OperationMetadata value);

    OperationMetadata getUpdate();

    void setUpdate(OperationMetadata value);

    OperationMetadata getMerge();

    void setMerge(OperationMetadata value);

    OperationMetadata getDelete();

    void setDelete(OperationMetadata value);

    OperationMetadata getUnmerge();

    void setUnmerge(OperationMetadata value);
}

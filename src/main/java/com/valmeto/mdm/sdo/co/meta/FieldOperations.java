package com.valmeto.mdm.sdo.co.meta;

/**
 * The operations on a field: read, create and update.
 */
public interface FieldOperations {

    OperationMetadata getRead();

    void setRead(OperationMetadata value);

    OperationMetadata getCreate();

    void setCreate(OperationMetadata value);

    OperationMetadata getUpdate();

    void setUpdate(OperationMetadata value);
}

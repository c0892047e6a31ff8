package com.valmeto.mdm.sdo.co.meta;

/**
 * Whether the user may run an operation.
 */
public interface OperationMetadata {

    boolean isAllowed();

    void setAllowed(boolean value);
}

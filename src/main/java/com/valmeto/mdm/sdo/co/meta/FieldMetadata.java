package com.valmeto.mdm.sdo.co.meta;

/**
 * The metadata of a field of a business entity node, with what the user may do with it.
 */
public interface FieldMetadata {

    String getName();

    void setName(String value);

    FieldOperations getOperations();

    void setOperations(FieldOperations value);
}

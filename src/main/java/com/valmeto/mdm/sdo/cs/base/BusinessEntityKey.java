package com.valmeto.mdm.sdo.cs.base;

/**
 * The key of a business entity: the key of its root record.
 */
public interface BusinessEntityKey {

    Key getKey();

    void setKey(Key value);

    String getName();

    void setName(String value);
}

package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.Key;

/**
 * An object a history event changed: its name, the label of the record and its key.
 */
public interface ChangedObject {

    String getName();

    void setName(String value);

    String getLabel();

    void setLabel(String value);

    Key getKey();

    void setKey(Key value);
}

package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.Key;

import java.util.List;

/**
 * The records of a child node of a business entity merged into one of its records: the node's full
 * name, the key of the record merged into and the keys of the records merged.
 */
public interface MergeKeys {

    String getName();

    void setName(String value);

    Key getKey();

    void setKey(Key value);

    List getKeys();
}

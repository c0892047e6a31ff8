package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * A list of record keys.
 */
public interface Keys {

    List<Key> getKeys();
}

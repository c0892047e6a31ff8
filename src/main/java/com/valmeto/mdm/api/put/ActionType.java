package com.valmeto.mdm.api.put;

/**
 * What a write does to a record: INSERT makes it.
 */
public enum ActionType {
    INSERT
}

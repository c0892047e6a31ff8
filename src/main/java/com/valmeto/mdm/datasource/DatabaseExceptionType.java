package com.valmeto.mdm.datasource;

/**
 * Database errors the hub tells apart by their vendor error code.
 */
public enum DatabaseExceptionType {
    TABLE_OR_VIEW_DOES_NOT_EXIST,
    RESOURCE_BUSY_WITH_NOWAIT
}

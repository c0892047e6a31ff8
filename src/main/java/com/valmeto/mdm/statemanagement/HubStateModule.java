package com.valmeto.mdm.statemanagement;

/**
 * The hub operations that change hub states.
 */
public enum HubStateModule {
    PUT, DELETE, PROMOTE, RESTORE
}

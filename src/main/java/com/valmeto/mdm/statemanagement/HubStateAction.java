package com.valmeto.mdm.statemanagement;

/**
 * What a hub state change does to the rows of a record; the *_NOT_ALLOWED and UNDEFINED actions
 * are refused.
 */
enum HubStateAction {
    INSERT,
    UPDATE,
    PROMOTE,
    DELETE,
    DELETE_BO,
    INSERT_THEN_DELETE_BO,
    RESTORE,
    PROMOTE_NOT_ALLOWED,
    DELETE_NOT_ALLOWED,
    RESTORE_NOT_ALLOWED,
    UNDEFINED
}

package com.torsanor.cmx.server.datalayer.repository.security;

/**
 * Why an access to the hub failed.
 */
public enum AccessStatus {
    /** The user or password was not accepted. */
    NOT_AUTHENTICATED,
    /** The user may not do what was asked. */
    NOT_AUTHORIZED,
    /** Any other failure. */
    UNKNOWN
}

package com.quanotro.sif.message;

/**
 * The validation state of the metadata of an ORS.
 */
public enum ValidationStatusType {
    VALID, VALID_WITH_WARNING, INVALID, UNKNOWN
}

package com.quanotro.sif.message;

/**
 * The level of a metadata validation message.
 */
public enum ValidationMessageLevel {
    FATAL, CRITICAL, ERROR, WARNING, INFORMATIONAL
}

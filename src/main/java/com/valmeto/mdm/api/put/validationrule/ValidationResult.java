package com.valmeto.mdm.api.put.validationrule;

/**
 * The outcome of a validation rule for a row: it failed (its condition holds), passed, or could not
 * run.
 */
public enum ValidationResult {
    FAILED, PASSED, NOT_EXECUTED
}

package com.valmeto.mdm.api.put.validationrule;

import com.quanotro.common.SipException;

/**
 * A validation rule that could not be applied.
 */
public class ValidationProcessingException extends SipException {

    private static final long serialVersionUID = 1L;

    public ValidationProcessingException(String message, Throwable cause) {
        super(null, message, cause);
    }
}

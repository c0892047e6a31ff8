package com.quanotro.mrm.cleanse.api;

import com.quanotro.common.SipException;

/**
 * A failure of cleansing or of the files it works with.
 */
public class CleanseException extends SipException {

    private static final long serialVersionUID = 1L;

    public CleanseException(String errorCode, Object params, Object details, Throwable cause) {
        super(errorCode, params, details, cause);
    }
}

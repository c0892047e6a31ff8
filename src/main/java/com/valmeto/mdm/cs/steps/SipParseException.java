package com.valmeto.mdm.cs.steps;

import com.quanotro.common.SipException;

/**
 * General exception for operations involving parsing records.
 * 
 */
public class SipParseException extends SipException {

    /**
     * Fixed so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = -9210309083638373872L;

    /**
     * Constructor with error message key.
     *
     * @param msgKey error message key
     * @param contentArgs optional error message content arguments
     */
    public SipParseException(String msgKey, Object... contentArgs) {
        // No cause is attached; contentArgs may be empty.
        super(msgKey, contentArgs, null, null);
    }


    /**
     * Constructor with error message key.
     *
     * @param msgKey error message key
     * @param cause the cause exception
     * @param contentArgs optional error message content arguments
     */
    public SipParseException(String msgKey, Throwable cause, Object... contentArgs) {
        // Keeps the cause so the original failure stays in the chain.
        super(msgKey, contentArgs, null, cause);
    }

}

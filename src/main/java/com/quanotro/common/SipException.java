package com.quanotro.common;

import java.util.Arrays;

/**
 * A failure of the hub, named by its SIP error code (for example SIP-16035) with the values that
 * tell what failed.
 */
public class SipException extends Exception implements SipErrorCoded {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    /**
     * @param errorCode the SIP error code
     * @param params the value, or array of values, the error is about; may be null
     * @param details more about the failure; may be null
     * @param cause the failure behind this one; may be null
     */
    public SipException(String errorCode, Object params, Object details, Throwable cause) {
        super(message(errorCode, params, details), cause);
        this.errorCode = errorCode;
    }

    /**
     * A failure told by its own message, with its SIP error code when it has one.
     */
    public SipException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the code, then the values, then the details, each part left out when absent
     */
    static String message(String errorCode, Object params, Object details) {
        StringBuilder message = new StringBuilder(String.valueOf(errorCode));
        if (params != null) {
            message.append(": ").append(params instanceof Object[] ? Arrays.toString((Object[]) params) : params);
        }
        if (details != null) {
            message.append(" (").append(details).append(')');
        }
        return message.toString();
    }
}

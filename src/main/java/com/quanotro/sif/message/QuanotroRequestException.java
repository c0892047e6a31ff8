package com.quanotro.sif.message;

/**
 * A SIF request that failed, with the SIP error code and the text of the failure.
 */
public class QuanotroRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public QuanotroRequestException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}

package com.valmeto.mdm.spi.cs;

import java.util.Arrays;

/**
 * A failure of a composite-service step, named by its SIP error code when it has one.
 */
public class StepException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    /**
     * A failure told by its message alone, with no error code.
     */
    public StepException(String message) {
        super(message);
        this.errorCode = null;
    }

    /**
     * @param errorCode the SIP error code
     * @param params the values the error is about; may be null
     */
    public StepException(String errorCode, Object[] params) {
        super(params == null ? errorCode : errorCode + ": " + Arrays.toString(params));
        this.errorCode = errorCode;
    }

    /**
     * A failure caused by another one, keeping its error code and message.
     */
    public StepException(Throwable cause, String errorCode, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

package com.valmeto.mdm.spi.cs;

import commonj.sdo.DataObject;
import java.util.Arrays;

/**
 * A failure of a composite-service step, named by its SIP error code when it has one.
 */
public class StepException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    private DataObject details;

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

    /**
     * A failure caused by another one, told by its message and with no error code.
     */
    public StepException(Throwable cause) {
        super(cause);
        this.errorCode = null;
    }


    /**
     * A failure caused by another one, told by its message, with no error code.
     */
    public StepException(Throwable cause, String message) {
        super(message, cause);
        this.errorCode = null;
    }

    /**
     * @return more about the failure as a data object, such as the validation errors of a
     *         request, or null
     */
    public DataObject getDetails() {
        return details;
    }

    public void setDetails(DataObject details) {
        this.details = details;
    }

    /**
     * A failure named by its SIP error code, with the data object that tells more about it, such
     * as the validation errors of a request.
     */
    public StepException(DataObject details, String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
        this.details = details;
    }

    /**
     * A failure caused by another one, named by its SIP error code with the values it is about.
     *
     * @param params the values the error is about; may be null
     */
    public StepException(Throwable cause, String errorCode, Object[] params) {
        super(params == null ? errorCode : errorCode + ": " + Arrays.toString(params), cause);
        this.errorCode = errorCode;
    }
}

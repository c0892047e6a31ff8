package com.valmeto.mdm.cs.api;

/**
 * A failed composite-service call as the client sees it: the SIP error code and message of the
 * failure on the server, and the details the failing step gave (such as validation errors) as
 * a data object in XML.
 */
public class CompositeServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    private final String localizedMessage;

    private final DataObjectWrapper details;

    public CompositeServiceException(String errorCode, String localizedMessage, DataObjectWrapper details,
            Throwable cause) {
        super(localizedMessage, cause);
        this.errorCode = errorCode;
        this.localizedMessage = localizedMessage;
        this.details = details;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }

    /**
     * @return the details of the failure, or null
     */
    public DataObjectWrapper getDetails() {
        return details;
    }
}

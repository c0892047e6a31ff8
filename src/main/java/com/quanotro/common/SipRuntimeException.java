package com.quanotro.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An unchecked failure of the hub, named by its SIP error code, or by a plain message, with the
 * values that tell what failed.
 */
public class SipRuntimeException extends RuntimeException implements SipErrorCoded {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public SipRuntimeException(String errorCode) {
        this(errorCode, null, null, null);
    }

    public SipRuntimeException(String errorCode, Object params) {
        this(errorCode, params, null, null);
    }

    public SipRuntimeException(String errorCode, Object params, Object details) {
        this(errorCode, params, details, null);
    }

    /**
     * @see SipException#SipException(String, Object, Object, Throwable)
     */
    public SipRuntimeException(String errorCode, Object params, Object details, Throwable cause) {
        super(SipException.message(errorCode, params, details), cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    private final List<Object> contexts = new ArrayList<>();

    private SipRuntimeException(String errorCode, String message, Throwable cause, boolean asGiven) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return a failure whose message is already its final text, under the code
     */
    public static SipRuntimeException createAlreadyExternalized(String errorCode, String message, Object details,
            Throwable cause) {
        return new SipRuntimeException(errorCode, details == null ? message : message + " (" + details + ")", cause, true);
    }

    /**
     * @return a failure told by its message alone, with no error code
     */
    public static SipRuntimeException createNotExternalized(String message, Object details, Throwable cause) {
        return createAlreadyExternalized(null, message, details, cause);
    }

    /**
     * @return the failure as an unchecked SIP failure, keeping its error code, with the context it
     *         happened in (when not null) added
     */
    public static SipRuntimeException appendContext(Object context, Throwable failure) {
        SipRuntimeException result;
        if (failure instanceof SipRuntimeException) {
            result = (SipRuntimeException) failure;
        } else if (failure instanceof SipException) {
            result = new SipRuntimeException(((SipException) failure).getErrorCode(), failure.getMessage(), failure, true);
        } else {
            result = new SipRuntimeException(null, String.valueOf(failure), failure, true);
        }
        return context == null ? result : result.appendContext(context);
    }

    /**
     * Adds the context the failure happened in, such as the request being processed, to its
     * message.
     *
     * @return this failure
     */
    public SipRuntimeException appendContext(Object context) {
        contexts.add(context);
        return this;
    }

    @Override
    public String getMessage() {
        return contexts.isEmpty() ? super.getMessage() : super.getMessage() + " in " + contexts;
    }
}

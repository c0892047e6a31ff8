package com.torsanor.cmx.server.datalayer.access;

import com.quanotro.common.SipException;

/**
 * A failure reading or writing the repository or ORS tables.
 */
public class DataAccessException extends SipException {

    private static final long serialVersionUID = 1L;

    public DataAccessException(Throwable cause, String message) {
        super(null, message, cause);
    }

    /**
     * A failure named by its SIP error code, with the values it is about.
     */
    public DataAccessException(String errorCode, Object params, Object details, Throwable cause) {
        super(errorCode, params, details, cause);
    }
}

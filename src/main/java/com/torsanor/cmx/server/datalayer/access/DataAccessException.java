package com.torsanor.cmx.server.datalayer.access;

/**
 * A failure reading or writing the repository or ORS tables.
 */
public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataAccessException(Throwable cause, String message) {
        super(message, cause);
    }
}

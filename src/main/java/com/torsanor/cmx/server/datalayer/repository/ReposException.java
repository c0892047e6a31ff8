package com.torsanor.cmx.server.datalayer.repository;

/**
 * A failure of the metadata repository.
 */
public class ReposException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReposException(String message) {
        super(message);
    }

    public ReposException(Throwable cause, String message) {
        super(message, cause);
    }
}

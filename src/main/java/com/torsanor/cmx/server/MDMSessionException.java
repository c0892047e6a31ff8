package com.torsanor.cmx.server;

/**
 * A session operation on a session that does not exist, or on one that exists already.
 */
public class MDMSessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public MDMSessionException(String message) {
        super(message);
    }
}

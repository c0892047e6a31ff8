/*
 * Reports a failed hub access together with the AccessStatus that says why.
 */
package com.torsanor.cmx.server.datalayer.repository.security;

/**
 * A failed access to the hub, with its status.
 */
public class AccessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final AccessStatus status;

    public AccessException(Throwable cause, AccessStatus status) {
        // Uses the cause's message when there is a cause, else the status name, for example
        // NOT_AUTHORIZED.
        super(cause == null ? String.valueOf(status) : cause.getMessage(), cause);
        this.status = status;
    }

    public AccessStatus getStatus() {
        return status;
    }
}

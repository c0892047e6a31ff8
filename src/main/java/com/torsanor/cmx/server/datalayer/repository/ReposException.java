/*
 * Carries a repository failure as a SipException, built from a message alone or from a message
 * with its underlying cause.
 */
package com.torsanor.cmx.server.datalayer.repository;

import com.quanotro.common.SipException;

/**
 * A failure of the metadata repository.
 */
public class ReposException extends SipException {

    private static final long serialVersionUID = 1L;

    public ReposException(String message) {
        super(null, message, null);
    }

    public ReposException(Throwable cause, String message) {
        super(null, message, cause);
    }
}

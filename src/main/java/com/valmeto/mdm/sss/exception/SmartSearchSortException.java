package com.valmeto.mdm.sss.exception;

import com.quanotro.common.SipException;

/**
 * A smart-search result could not be sorted, stored or read back by its search token.
 */
public class SmartSearchSortException extends SipException {

    private static final long serialVersionUID = 1L;

    public SmartSearchSortException(String message) {
        super(null, message, null);
    }
}

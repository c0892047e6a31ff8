package com.valmeto.mdm.cs.securityfilter;

import com.quanotro.common.SipRuntimeException;

/**
 * The user's data security filters keep a record from them: SIP-55101 names the composite-object
 * element and the record the user may not read.
 */
public class DataAccessDeniedException extends SipRuntimeException {

    private static final long serialVersionUID = 1L;

    public DataAccessDeniedException(String errorCode, Object[] params) {
        super(errorCode, params);
    }
}

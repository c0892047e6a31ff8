package com.valmeto.mdm.cs.server.rest;

import com.quanotro.common.SipException;

import javax.servlet.http.HttpServletRequest;

/**
 * The credentials of a request are missing, malformed or refused. The SOAP and REST fronts answer
 * it with HTTP 401.
 */
public class RestAuthenticationException extends SipException {

    private static final long serialVersionUID = 1L;

    /**
     * @param errorCode the SIP error code, for example SIP-50201
     * @param message what is wrong with the credentials
     */
    public RestAuthenticationException(String errorCode, String message) {
        super(errorCode, message, null);
    }

    /**
     * @param errorCode the SIP error code
     * @param request the request whose credentials failed; its method and URI tell which
     */
    public RestAuthenticationException(String errorCode, HttpServletRequest request) {
        super(errorCode, request.getMethod() + ' ' + request.getRequestURI(), null, null);
    }
}

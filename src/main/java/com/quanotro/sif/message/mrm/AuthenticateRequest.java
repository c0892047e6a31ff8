package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroRequest;

/**
 * Asks the hub whether its user may log in: with the password of the request, or with a
 * security payload instead.
 */
public class AuthenticateRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    private byte[] securityPayload;

    public byte[] getSecurityPayload() {
        return securityPayload;
    }

    public void setSecurityPayload(byte[] securityPayload) {
        this.securityPayload = securityPayload;
    }
}

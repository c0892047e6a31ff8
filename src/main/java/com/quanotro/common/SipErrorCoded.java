package com.quanotro.common;

/**
 * A failure that carries a SIP error code, such as SIP-50020, beside its message.
 */
public interface SipErrorCoded {

    /**
     * @return the SIP error code, or null when the failure has none
     */
    String getErrorCode();

    String getLocalizedMessage();
}

package com.quanotro.sif.client;

/**
 * The form of a security payload that a client sends in place of a password: the user name and
 * the payload joined by a delimiter ("username===security_payload").
 */
public final class CertificateHelper {

    /**
     * Between the user name and the Base64 payload, encrypted with the hub key, of a SOAP request.
     * A regular expression, as String.split reads it.
     */
    public static final String AUTH_SECURITY_PAYLOAD_DELIMETER = "===";

    /**
     * Between the user name and the plain payload of a REST request. A regular expression, as
     * String.split reads it.
     */
    public static final String AUTH_SECURITY_REST_PAYLOAD_DELIMETER = "===";

    private CertificateHelper() {
    }
}

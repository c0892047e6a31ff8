package com.valmeto.mdm.jdbc.constants;

/**
 * The values of the database authentication method setting (cmx.server.database.authentication.method)
 * the server supports: a user name with a password, or Kerberos.
 */
public enum SupportedAuthenticationKeys {
    INSTANCE;

    private static final String USERNAME_PASSWORD = "USERNAME_PASSWORD";

    private static final String KERBEROS = "KERBEROS";

    public String getUsernamePasswordKey() {
        return USERNAME_PASSWORD;
    }

    public String getKerberosKey() {
        return KERBEROS;
    }
}

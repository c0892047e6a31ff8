package com.torsanor.cmx.server.datalayer.repository.trust;

import java.io.Serializable;

/**
 * Trust settings given for a value in place of those of its system.
 */
public class OverrideTrustSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposSystemColumnTrust trustSettings;

    public OverrideTrustSettings(ReposSystemColumnTrust trustSettings) {
        this.trustSettings = trustSettings;
    }

    /**
     * @return the settings, with the system they are given for (which may be null)
     */
    public ReposSystemColumnTrust getTrustSettings() {
        return trustSettings;
    }

    public String getEncodedOverrideTrustString() {
        return trustSettings.getAsEncodedString();
    }
}

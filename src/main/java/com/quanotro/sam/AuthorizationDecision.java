package com.quanotro.sam;

import java.io.Serializable;

/**
 * The security access manager's answer for one secure resource and one privilege: whether the
 * user may act on the resource of the uid.
 */
public class AuthorizationDecision implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String resourceUid;

    private final boolean allowed;

    public AuthorizationDecision(String resourceUid, boolean allowed) {
        this.resourceUid = resourceUid;
        this.allowed = allowed;
    }

    public String getResourceUid() {
        return resourceUid;
    }

    public boolean isAllowed() {
        return allowed;
    }

    @Override
    public String toString() {
        return resourceUid + (allowed ? ": allowed" : ": denied");
    }
}

package com.quanotro.sam;

import java.io.Serializable;

/**
 * A resource of an ORS that privileges are granted on, by its uid (the ORS and the object, see
 * SAManager.SamUtilities.makeResourceUid); a column names its table as its parent, whose
 * privileges it takes when it has none of its own.
 */
public class SecureResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uid;

    private final String parentUid;

    public SecureResource(String uid) {
        this(uid, null);
    }

    public SecureResource(String uid, String parentUid) {
        this.uid = uid;
        this.parentUid = parentUid;
    }

    public String getUid() {
        return uid;
    }

    public String getParentUid() {
        return parentUid;
    }

    @Override
    public String toString() {
        return uid;
    }

    /**
     * @return the resource's uid, as getUid gives it
     */
    public String getResourceUid() {
        return getUid();
    }
}

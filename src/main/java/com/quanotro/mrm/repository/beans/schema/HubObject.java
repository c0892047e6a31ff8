package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.sif.message.QuanotroObjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * An object of the metadata repository. Each has a global uid, the path of names that leads to it
 * from the top of the repository, and a type.
 */
public abstract class HubObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String[] getGlobalUid(MrmRepository repository);

    public abstract QuanotroObjectType getQuanotroObjectType(MrmRepository repository);

    /**
     * @return the objects this one holds; none by default
     */
    public Collection<Object> getChildObjects() {
        return new ArrayList<>();
    }

    /**
     * @return a new uid: the parent's segments followed by the given ones
     */
    public static String[] appendGlobalUid(String[] parentUid, String... segments) {
        String[] uid = Arrays.copyOf(parentUid, parentUid.length + segments.length);
        System.arraycopy(segments, 0, uid, parentUid.length, segments.length);
        return uid;
    }
}

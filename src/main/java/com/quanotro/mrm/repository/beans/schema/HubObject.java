package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.sif.message.QuanotroObjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

/**
 * An object of the metadata repository. Each has a global uid, the path of names that leads to it
 * from the top of the repository, and a type.
 */
public abstract class HubObject implements Serializable, QuanotroObjectProvider, ObjectContainer {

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

    /**
     * @return the name part of the object's uid: for an object of an XML config the names from its
     *         top object down, joined by "|"; otherwise the names of its global uid (every second
     *         segment, after each category), joined by "|"
     */
    @Override
    public String getQuanotroObjectName(MrmRepository repository) {
        LinkedList<String> names = new LinkedList<>();
        if (this instanceof XmlObject) {
            Object current = this;
            while (current instanceof XmlObject) {
                names.addFirst(((XmlObject<?, ?>) current).getName());
                current = ((XmlObject<?, ?>) current).getParent();
            }
        } else {
            String[] uid = getGlobalUid(repository);
            for (int i = 1; i < uid.length; i += 2) {
                names.add(uid[i]);
            }
        }
        return String.join("|", names);
    }

    /**
     * @return the uid of the object: its type's prefix and its repository name
     */
    public String getQuanotroObjectUid(MrmRepository repository) {
        return getQuanotroObjectType(repository).makeUid(getQuanotroObjectName(repository));
    }
}

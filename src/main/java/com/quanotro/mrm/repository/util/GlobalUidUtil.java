package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;
import com.quanotro.mrm.repository.beans.schema.HubObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSamResource;
import com.quanotro.mrm.repository.beans.schema.MrmSamRole;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * Global uids of the objects of a repository: the path of names that leads to an object from the
 * top of the repository, as an array of segments or as one string.
 */
public final class GlobalUidUtil {

    private static final char SEPARATOR = '/';

    private GlobalUidUtil() {
    }

    /**
     * @return the uid of a repository object; a role privilege row is named under its role by the
     *         uid of its resource
     * @throws IllegalArgumentException for an object that has no uid
     */
    public static String[] getUid(MrmRepository repository, Object object) {
        if (object instanceof HubObject) {
            return ((HubObject) object).getGlobalUid(repository);
        }
        if (object instanceof ReposSamRolePrivsDataObject) {
            ReposSamRolePrivsDataObject privilege = (ReposSamRolePrivsDataObject) object;
            MrmSamRole role = repository.findSamRoleById(privilege.getSamRoleRowId());
            MrmSamResource resource = repository.findSamResourceById(privilege.getSamResourceRowId());
            if (role != null && resource != null) {
                return makeUid(role.getGlobalUid(repository), "Privileges", resource.getUid());
            }
        }
        throw new IllegalArgumentException("No global uid for " + object);
    }

    /**
     * @return the uid of a repository object as one string
     */
    public static String getUidString(MrmRepository repository, Object object) {
        return toString(getUid(repository, object));
    }

    /**
     * @return the uid without its last segment
     */
    public static String[] getParent(String[] uid) {
        return Arrays.copyOf(uid, uid.length - 1);
    }

    /**
     * @return a new uid: the parent's segments followed by the given ones
     */
    public static String[] makeUid(String[] parent, String... segments) {
        return HubObject.appendGlobalUid(parent, segments);
    }

    /**
     * @return the segments joined by slashes, a slash or backslash inside a segment escaped by a
     *         backslash, so that distinct uids give distinct strings
     */
    public static String toString(String[] uid) {
        StringBuilder result = new StringBuilder();
        for (String segment : uid) {
            if (result.length() > 0) {
                result.append(SEPARATOR);
            }
            result.append(StringUtils.replace(StringUtils.replace(StringUtils.defaultString(segment), "\\", "\\\\"),
                    "/", "\\/"));
        }
        return result.toString();
    }
}

package com.quanotro.sam;

import com.quanotro.sif.message.PrivilegeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user of one ORS with the privileges the user's roles grant there, by resource uid (the object
 * uid, such as BASE_OBJECT.C_PARTY, or TYPE.* for every object of a type).
 */
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;

    private String databaseId;

    private final Map<String, Set<PrivilegeType>> privileges = new HashMap<>();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }

    /**
     * Grants the privilege on the resource of the uid.
     */
    public void addPrivilege(String resourceUid, PrivilegeType privilege) {
        privileges.computeIfAbsent(resourceUid, uid -> EnumSet.noneOf(PrivilegeType.class)).add(privilege);
    }

    /**
     * @return the privileges granted on the resource of the uid itself
     */
    public Set<PrivilegeType> getPrivileges(String resourceUid) {
        Set<PrivilegeType> granted = privileges.get(resourceUid);
        return granted == null ? Collections.<PrivilegeType>emptySet() : Collections.unmodifiableSet(granted);
    }

    private final List<String> userRoleNames = new ArrayList<>();

    /**
     * @return the names of the roles the user holds in the ORS
     */
    public List<String> getUserRoleNames() {
        return userRoleNames;
    }

    /**
     * Gives the user the role of the name, once.
     */
    public void addUserRoleName(String roleName) {
        if (!userRoleNames.contains(roleName)) {
            userRoleNames.add(roleName);
        }
    }

    private final List<String> userRoles = new ArrayList<>();

    private String password;

    /**
     * @return the keys (rowids) of the roles the user holds in the ORS
     */
    public List<String> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<String> roles) {
        userRoles.clear();
        userRoles.addAll(roles);
    }

    public void setUserRoleNames(List<String> roleNames) {
        userRoleNames.clear();
        userRoleNames.addAll(roleNames);
    }

    /**
     * @return the password the user's calls on the hub are made with, or null when they are made
     *         with the caller's own credentials
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

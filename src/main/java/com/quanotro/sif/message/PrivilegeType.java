package com.quanotro.sif.message;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The privileges a role can hold on a secure resource; each SIF request needs one of them on every
 * resource it touches.
 */
public enum PrivilegeType {
    READ, CREATE, UPDATE, DELETE, MERGE, EXECUTE;

    /**
     * @return every privilege, in their order
     */
    public static List<PrivilegeType> getAllPrivileges() {
        return Collections.unmodifiableList(Arrays.asList(values()));
    }
}

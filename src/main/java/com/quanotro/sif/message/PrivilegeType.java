package com.quanotro.sif.message;

/**
 * The privileges a role can hold on a secure resource; each SIF request needs one of them on every
 * resource it touches.
 */
public enum PrivilegeType {
    READ, CREATE, UPDATE, DELETE, MERGE, EXECUTE
}

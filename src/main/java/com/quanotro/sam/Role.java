package com.quanotro.sam;

/**
 * The roles of the hub's security model that every ORS has.
 */
public final class Role {

    /**
     * The role of the proxy user, which runs batch groups and reads, and cannot change the schema.
     */
    public static final String PROXY_USER_ROLE = "Proxy Role";

    private Role() {
    }
}

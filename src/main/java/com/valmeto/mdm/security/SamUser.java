package com.valmeto.mdm.security;

import java.io.Serializable;

/**
 * A hub user as security knows it: its id (ROWID_USER), name and mail address.
 */
public class SamUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final String name;

    private final String email;

    public SamUser(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}

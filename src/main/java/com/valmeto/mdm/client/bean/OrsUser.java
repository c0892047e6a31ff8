/*
 * Extends the security user with the id of the ORS it belongs to, fixed at construction. The id,
 * name and email go to the superclass.
 */
package com.valmeto.mdm.client.bean;

import com.valmeto.mdm.security.SamUser;

/**
 * A hub user of one ORS.
 */
public class OrsUser extends SamUser {

    private static final long serialVersionUID = 1L;

    private final String orsId;

    public OrsUser(String id, String name, String email, String orsId) {
        super(id, name, email);
        this.orsId = orsId;
    }

    public String getOrsId() {
        return orsId;
    }
}

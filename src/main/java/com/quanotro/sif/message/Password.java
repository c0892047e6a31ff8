/*
 * Wraps one password string, fixed when constructed and returned unchanged by its getter.
 */
package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * The password of a SIF request.
 */
public class Password implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String password;

    public Password(String password) {
        // The argument is stored as given, null included, with no check.
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}

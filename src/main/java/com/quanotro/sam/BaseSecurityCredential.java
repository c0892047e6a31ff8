package com.quanotro.sam;

import java.io.Serializable;

/**
 * The credential a user logs in to the hub with.
 */
public class BaseSecurityCredential implements Serializable {

    private static final long serialVersionUID = 1L;
}

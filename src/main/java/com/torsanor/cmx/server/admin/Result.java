package com.torsanor.cmx.server.admin;

import java.io.Serializable;

/**
 * The outcome of an operation of the hub's administration interface, AdminLogin.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;
}

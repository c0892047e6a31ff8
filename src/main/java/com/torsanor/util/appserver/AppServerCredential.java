package com.torsanor.util.appserver;

import java.io.Serializable;

/**
 * The credential of an administrator of the application server, for managing its data sources.
 */
public class AppServerCredential implements Serializable {

    private static final long serialVersionUID = 1L;
}

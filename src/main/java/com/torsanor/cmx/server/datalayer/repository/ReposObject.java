package com.torsanor.cmx.server.datalayer.repository;

import java.io.Serializable;

/**
 * An object of the hub's repository that the server cache may hold, known by its primary key.
 */
public abstract class ReposObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getPrimaryKey();
}

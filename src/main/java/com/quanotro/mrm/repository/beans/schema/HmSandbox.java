package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmSandboxDataObject;

import java.io.Serializable;

/**
 * A Hub Management sandbox; "Master" is the one every repository with Hub Management has.
 */
public class HmSandbox implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReposHmSandboxDataObject sandbox;

    public ReposHmSandboxDataObject getSandbox() {
        return sandbox;
    }

    public void setSandbox(ReposHmSandboxDataObject sandbox) {
        this.sandbox = sandbox;
    }

    public String getName() {
        return sandbox.getName();
    }
}

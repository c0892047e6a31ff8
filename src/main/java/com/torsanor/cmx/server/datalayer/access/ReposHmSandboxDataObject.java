/*
 * Gives typed access to one Hub Management sandbox row. The name and the description are each read
 * and written by column name through the base class's string accessors.
 */
package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_SANDBOX: a Hub Management sandbox (profile).
 */
public class ReposHmSandboxDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposHmSandboxDataObject() {
        super("ROWID_HM_SANDBOX");
    }

    public String getName() {
        return getString("SANDBOX_NAME");
    }

    public void setName(String value) {
        set("SANDBOX_NAME", value);
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }

    public void setDescription(String value) {
        set("DESCRIPTION", value);
    }
}

package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_PACKAGE_USAGE_TYPE: a use Hub Management makes of a package, such as Label
 * or Search.
 */
public class ReposHmPackageUsageTypeDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposHmPackageUsageTypeDataObject() {
        super("ROWID_HM_PACKAGE_USAGE_TYPE");
    }

    public String getName() {
        return getString("USAGE_TYPE_NAME");
    }

    public void setName(String value) {
        set("USAGE_TYPE_NAME", value);
    }
}

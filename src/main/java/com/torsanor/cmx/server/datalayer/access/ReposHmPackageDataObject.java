package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_PACKAGE: a package that Hub Management uses, in one sandbox, for one use
 * (its package usage type), for the records of one relationship type.
 */
public class ReposHmPackageDataObject extends AbstractDataObject {

    public ReposHmPackageDataObject() {
        super("ROWID_HM_PACKAGE");
    }

    public String getRowidPackage() {
        return getString("ROWID_PACKAGE");
    }

    public String getRowidSandbox() {
        return getString("ROWID_HM_SANDBOX");
    }

    public String getRowidHmPkgUsageType() {
        return getString("ROWID_HM_PKG_USAGE_TYPE");
    }

    public String getRowidRelType() {
        return getString("ROWID_HM_REL_TYPE");
    }
}

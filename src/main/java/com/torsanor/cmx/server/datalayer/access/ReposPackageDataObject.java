package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_PACKAGE: a query package of the ORS.
 */
public class ReposPackageDataObject extends AbstractDataObject {

    public ReposPackageDataObject() {
        super("ROWID_PACKAGE");
    }

    public String getName() {
        return getString("PACKAGE_NAME");
    }

    public void setName(String value) {
        set("PACKAGE_NAME", value);
    }

    public Integer getSystemIndicator() {
        return getInteger("SYSTEM_IND");
    }

    public void setSystemIndicator(Integer value) {
        set("SYSTEM_IND", value);
    }

    /**
     * @return the rowid of the saved query whose SQL the package runs
     */
    public String getRowidQuery() {
        return getString("ROWID_QUERY");
    }
}

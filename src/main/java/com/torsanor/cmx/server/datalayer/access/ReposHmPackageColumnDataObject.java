package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_PACKAGE_COLUMN: a column that a Hub Management package shows, the column
 * named as the package's query selects it.
 */
public class ReposHmPackageColumnDataObject extends AbstractDataObject {

    public ReposHmPackageColumnDataObject() {
        super("ROWID_HM_PACKAGE_COLUMN");
    }

    public String getRowidHmPackage() {
        return getString("ROWID_HM_PACKAGE");
    }

    public String getColumnRowid() {
        return getString("ROWID_COLUMN");
    }
}

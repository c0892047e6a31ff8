package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_HIERARCHY: a hierarchy of Hub Management, which its relationship types build.
 */
public class ReposHmHierarchyDataObject extends AbstractDataObject {

    public ReposHmHierarchyDataObject() {
        super("ROWID_HM_HIERARCHY");
    }

    public String getCode() {
        return getString("HIERARCHY_CODE");
    }

    public String getDisplayName() {
        return getString("DISPLAY_NAME");
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }
}

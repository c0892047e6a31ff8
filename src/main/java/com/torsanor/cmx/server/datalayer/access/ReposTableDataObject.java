package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_TABLE: a table of the ORS, with its type and whether the hub itself owns it.
 */
public class ReposTableDataObject extends AbstractDataObject {

    public ReposTableDataObject() {
        super("ROWID_TABLE");
    }

    public String getTableName() {
        return getString("TABLE_NAME");
    }

    public void setTableName(String value) {
        set("TABLE_NAME", value);
    }

    public String getDisplayName() {
        return getString("DISPLAY_NAME");
    }

    public void setDisplayName(String value) {
        set("DISPLAY_NAME", value);
    }

    public String getTypeIndicator() {
        return getString("TYPE_IND");
    }

    public void setTypeIndicator(String value) {
        set("TYPE_IND", value);
    }

    public Integer getSystemIndicator() {
        return getInteger("SYSTEM_IND");
    }

    public void setSystemIndicator(Integer value) {
        set("SYSTEM_IND", value);
    }
}

/*
 * Reads and writes the columns of one source-system row by column name through the base data
 * object; name, description and the default-system indicator have setters, and the SMOS indicator
 * can only be read.
 */
package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_SYSTEM: a source system of the ORS.
 */
public class ReposSystemDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposSystemDataObject() {
        super("ROWID_SYSTEM");
    }

    public String getRowId() {
        // Comes from the base class's getPrimaryKey rather than from getString on a named column.
        return getPrimaryKey();
    }

    public String getName() {
        return getString("SYSTEM_NAME");
    }

    public void setName(String value) {
        set("SYSTEM_NAME", value);
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }

    public void setDescription(String value) {
        set("DESCRIPTION", value);
    }

    public Integer getDefaultSystemIndicator() {
        // May be null, as other getInteger callers in this package check; unboxing it directly
        // would throw NullPointerException.
        return getInteger("DEFAULT_SYSTEM_IND");
    }

    public void setDefaultSystemIndicator(Integer value) {
        set("DEFAULT_SYSTEM_IND", value);
    }

    /**
     * @return 1 for the SMOS system
     */
    public Integer getSmosIndicator() {
        return getInteger("SMOS_IND");
    }
}

/*
 * Gives typed getters and setters over the columns of one C_REPOS_COLUMN row, each reading or
 * writing the row's value map under a fixed upper-case column name.
 */
package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_COLUMN: a column of a table of the ORS.
 */
public class ReposColumnDataObject extends AbstractDataObject {

    public ReposColumnDataObject() {
        // ROWID_COLUMN is the key that commit uses to update or delete the row; when it is unset,
        // commit fills it with a new rowid before writing.
        super("ROWID_COLUMN");
    }

    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public void setTableRowId(String value) {
        set("ROWID_TABLE", value);
    }

    public String getColumnName() {
        return getString("COLUMN_NAME");
    }

    public void setColumnName(String value) {
        set("COLUMN_NAME", value);
    }

    public String getDisplayName() {
        return getString("DISPLAY_NAME");
    }

    public void setDisplayName(String value) {
        set("DISPLAY_NAME", value);
    }

    public String getDataTypeName() {
        return getString("DATA_TYPE");
    }

    public void setDataTypeName(String value) {
        set("DATA_TYPE", value);
    }

    /**
     * Reads through getInteger, which returns null for an unset or NULL column and narrows any
     * Number with intValue, so a BigDecimal 255 read from the database gives 255.
     */
    public Integer getDataLength() {
        return getInteger("DATA_LENGTH");
    }

    public void setDataLength(Integer value) {
        set("DATA_LENGTH", value);
    }

    public Integer getDataPrecision() {
        return getInteger("DATA_PRECISION");
    }

    public void setDataPrecision(Integer value) {
        set("DATA_PRECISION", value);
    }

    public Integer getDataScale() {
        return getInteger("DATA_SCALE");
    }

    public void setDataScale(Integer value) {
        set("DATA_SCALE", value);
    }

    /**
     * The indicator columns are read as Integer in the same way; a stored value that is not a
     * Number makes the cast in getInteger throw a ClassCastException.
     */
    public Integer getSystemIndicator() {
        return getInteger("SYSTEM_IND");
    }

    public void setSystemIndicator(Integer value) {
        set("SYSTEM_IND", value);
    }

    public Integer getPutableIndicator() {
        return getInteger("PUTABLE_IND");
    }

    public void setPutableIndicator(Integer value) {
        set("PUTABLE_IND", value);
    }

    public Integer getTrustIndicator() {
        return getInteger("TRUST_IND");
    }

    public void setTrustIndicator(Integer value) {
        set("TRUST_IND", value);
    }

    public Integer getMergeUpdateNullAllowIndicator() {
        return getInteger("MERGE_UPDATE_NULLS_IND");
    }

    public void setMergeUpdateNullAllowIndicator(Integer value) {
        set("MERGE_UPDATE_NULLS_IND", value);
    }
}

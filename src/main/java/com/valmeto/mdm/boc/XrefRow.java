package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;

import java.sql.Timestamp;

/**
 * A cross-reference row of a base object: the version of a record as one source system gave it,
 * by its source key, within an effective period, in a hub state.
 */
public class XrefRow extends AbstractDataObject {

    /** The rowid of the administration system, whose rows are edits made in the console. */
    public static final String ADMIN_SYSTEM_ROWID = "SYS0";

    public XrefRow() {
        super("ROWID_XREF");
    }

    public Object getRowidXref() {
        return get("ROWID_XREF");
    }

    public Long getRowidXrefAsLong() {
        return getLong("ROWID_XREF");
    }

    public Object getRowidObject() {
        return get("ROWID_OBJECT");
    }

    public Object getOrigRowidObject() {
        return get("ORIG_ROWID_OBJECT");
    }

    public String getRowidSystem() {
        return getString("ROWID_SYSTEM");
    }

    public Object getSourceKey() {
        return get("PKEY_SRC_OBJECT");
    }

    public Timestamp getPeriodStartDate() {
        return getTimestamp("PERIOD_START_DATE");
    }

    public void setPeriodStartDate(Timestamp periodStartDate) {
        set("PERIOD_START_DATE", periodStartDate);
    }

    public Timestamp getPeriodEndDate() {
        return getTimestamp("PERIOD_END_DATE");
    }

    public void setPeriodEndDate(Timestamp periodEndDate) {
        set("PERIOD_END_DATE", periodEndDate);
    }

    public Integer getHubStateIndicator() {
        return getInteger("HUB_STATE_IND");
    }

    public void setHubStateIndicator(Integer hubStateIndicator) {
        set("HUB_STATE_IND", hubStateIndicator);
    }

    public Long getInteractionId() {
        return getLong("INTERACTION_ID");
    }

    public Timestamp getSourceLastUpdateDate() {
        return getTimestamp("SRC_LUD");
    }

    /**
     * @return true when the row came from the administration system, an edit made in the console
     */
    public boolean isFromConsoleEdit() {
        String rowidSystem = getRowidSystem();
        return rowidSystem != null && ADMIN_SYSTEM_ROWID.equals(rowidSystem.trim());
    }

    /**
     * @return true when the date lies within the row's period, both bounds included; a null bound
     *         leaves the period open on that side
     */
    public boolean isIncludesEffectiveDate(Timestamp date) {
        Timestamp start = getPeriodStartDate();
        Timestamp end = getPeriodEndDate();
        return (start == null || !start.after(date)) && (end == null || !end.before(date));
    }

    private VxrRow vxrRow;

    public void setRowidObject(Object rowidObject) {
        set("ROWID_OBJECT", rowidObject);
    }

    /**
     * @return the validation outcome of the row's columns, or null when none was computed or loaded
     */
    public VxrRow getVxrRow() {
        return vxrRow;
    }

    public void setVxrRow(VxrRow vxrRow) {
        this.vxrRow = vxrRow;
    }

    /**
     * @return a new validation row for this cross-reference row
     */
    public VxrRow createVxrRow() {
        VxrRow row = new VxrRow();
        row.set("ROWID_XREF", getRowidXref());
        row.set("ROWID_OBJECT", getRowidObject());
        return row;
    }
}

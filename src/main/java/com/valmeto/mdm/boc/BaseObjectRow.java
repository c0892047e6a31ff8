package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;
import com.quanotro.mrm.repository.util.UberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A base object row, the master record, with its cross-reference rows when they were loaded.
 */
public class BaseObjectRow extends AbstractDataObject {

    private String tableName;

    private List<XrefRow> xrefRows = new ArrayList<>();

    public BaseObjectRow() {
        super("ROWID_OBJECT");
    }

    /**
     * @return the name of the base object table the row belongs to
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Object getRowidObject() {
        return get("ROWID_OBJECT");
    }

    public Integer getHubStateIndicator() {
        return getInteger("HUB_STATE_IND");
    }

    public void setHubStateIndicator(Integer hubStateIndicator) {
        set("HUB_STATE_IND", hubStateIndicator);
    }

    public List<XrefRow> getXrefRows() {
        return xrefRows;
    }

    public void setXrefRows(List<XrefRow> xrefRows) {
        this.xrefRows = xrefRows;
    }

    /**
     * @return the cross-reference rows of the system, and of the source key unless it is null,
     *         compared without padding blanks
     */
    public List<XrefRow> findXrefsBySystem(String rowidSystem, String sourceKey) {
        List<XrefRow> found = new ArrayList<>();
        for (XrefRow xref : xrefRows) {
            if (UberUtil.equalsTrimmed(rowidSystem, xref.getRowidSystem()) && (sourceKey == null
                    || (xref.getSourceKey() != null && UberUtil.equalsTrimmed(sourceKey, xref.getSourceKey().toString())))) {
                found.add(xref);
            }
        }
        return found;
    }

    /**
     * @return the rows findXrefsBySystem gives, by period start, an open start first
     */
    public List<XrefRow> getSortedXrefRows(String rowidSystem, String sourceKey) {
        List<XrefRow> found = findXrefsBySystem(rowidSystem, sourceKey);
        found.sort(Comparator.comparing(XrefRow::getPeriodStartDate, Comparator.nullsFirst(Comparator.naturalOrder())));
        return found;
    }

    private PctlRow pctlRow;

    private VctRow vctRow;

    /**
     * @return the pending control row of the record (its pinned values), or null when none was loaded
     */
    public PctlRow getPctlRow() {
        return pctlRow;
    }

    public void setPctlRow(PctlRow pctlRow) {
        this.pctlRow = pctlRow;
    }

    /**
     * @return the validation outcome of the record's columns, or null when none was computed
     */
    public VctRow getVctRow() {
        return vctRow;
    }

    public void setVctRow(VctRow vctRow) {
        this.vctRow = vctRow;
    }

    /**
     * @return a new validation row for this record
     */
    public VctRow createVctRow() {
        VctRow row = new VctRow();
        row.set("ROWID_OBJECT", getRowidObject());
        return row;
    }
}

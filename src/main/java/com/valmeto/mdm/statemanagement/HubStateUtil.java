package com.valmeto.mdm.statemanagement;

import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import java.sql.Timestamp;
import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;
import com.quanotro.mrm.repository.util.UberUtil;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hub state questions about rows and records.
 */
public final class HubStateUtil {

    /** The DELETED_IND of a row that deletes its period: a delete put through the SMOS system. */
    public static final int DELETED_IND_VALUE = -999999999;

    private HubStateUtil() {
    }

    public static boolean isActive(XrefRow xref) {
        return HubStateIndicator.fromValue(xref.getHubStateIndicator()).isActive();
    }

    public static boolean isPending(XrefRow xref) {
        return HubStateIndicator.fromValue(xref.getHubStateIndicator()).isPending();
    }

    public static boolean isDeleted(XrefRow xref) {
        return HubStateIndicator.fromValue(xref.getHubStateIndicator()).isDeleted();
    }

    /**
     * @return true for a row of the SMOS system, which only counts where hierarchies are enabled
     */
    public static boolean isSmosRecord(String smosRowid, boolean isHmEnabled, XrefRow xref) {
        return isHmEnabled && UberUtil.equalsTrimmed(smosRowid, xref.getRowidSystem());
    }

    /**
     * @return true for a pending row that deletes its period, which only counts where hierarchies
     *         are enabled and there is an SMOS system
     */
    public static boolean isPendingDeletedRecord(String smosRowid, boolean isHmEnabled, XrefRow xref) {
        Object deletedInd = xref.get("DELETED_IND");
        return isHmEnabled && smosRowid != null && isPending(xref)
                && deletedInd instanceof Number && ((Number) deletedInd).intValue() == DELETED_IND_VALUE;
    }

    /**
     * @return true for a row of the source key from the system (named by its rowid), or, when a
     *         row rowid is given, for that row only
     */
    public static boolean isIncoming(XrefRow xref, String rowidSystem, String sourceKey, Long rowidXref) {
        if (rowidXref != null) {
            return rowidXref.equals(xref.getRowidXrefAsLong());
        }
        return UberUtil.equalsTrimmed(rowidSystem, xref.getRowidSystem()) && xref.getSourceKey() != null
                && UberUtil.equalsTrimmed(sourceKey, xref.getSourceKey().toString());
    }

    /**
     * @param columnsToCopy names of columns separated by commas; null or blank for all
     * @return the names of the base object's user (non-system) columns, of those named when names
     *         are given
     */
    public static List<String> getUserColumnNames(MrmBaseObject bo, String columnsToCopy) {
        List<String> wanted = columnsToCopy == null || columnsToCopy.trim().isEmpty() ? null
                : Arrays.asList(columnsToCopy.toUpperCase().replace(" ", "").split(","));
        List<String> names = new ArrayList<>();
        for (MrmColumn column : bo.getColumns()) {
            if (!BooleanUtil.isTrue(column.getColumn().getSystemIndicator())
                    && (wanted == null || wanted.contains(column.getName().toUpperCase()))) {
                names.add(column.getName());
            }
        }
        return names;
    }

    /**
     * @return the rowid of the SMOS system among the systems, or null when none is
     */
    public static String getSmosId(List<MrmSystem> systems) {
        for (MrmSystem system : systems) {
            if (system.isSmos()) {
                return system.getSystem().getRowId();
            }
        }
        return null;
    }

    /**
     * Sets the record's hub state from its cross-reference rows (those of the SMOS system left out
     * where hierarchies are enabled): active when one of them is active, else pending when one is
     * pending, else deleted; a record without such rows keeps its state.
     */
    public static void overrideBoHubState(BaseObjectRow bo, String smosRowid, boolean isHmEnabled, Timestamp effectiveDate,
            Timestamp historyDate) {
        HubStateIndicator state = null;
        for (XrefRow xref : bo.getXrefRows()) {
            if (isSmosRecord(smosRowid, isHmEnabled, xref)) {
                continue;
            }
            HubStateIndicator xrefState = HubStateIndicator.fromValue(xref.getHubStateIndicator());
            if (xrefState.isActive() || (xrefState.isPending() && (state == null || state.isDeleted()))
                    || (xrefState.isDeleted() && state == null)) {
                state = xrefState;
            }
        }
        if (state != null) {
            bo.setHubStateIndicator(state.getValue());
        }
    }

    /**
     * An active record stays active at the history date, or else the effective date, only when one
     * of its active cross-reference rows is in effect then; otherwise it is pending. Without a date
     * the record is left as it is.
     */
    public static void confirmActiveBoHubState(BaseObjectRow bo, Timestamp effectiveDate, Timestamp historyDate) {
        Timestamp date = historyDate != null ? historyDate : effectiveDate;
        if (date == null || !HubStateIndicator.fromValue(bo.getHubStateIndicator()).isActive()) {
            return;
        }
        for (XrefRow xref : bo.getXrefRows()) {
            if (isActive(xref) && xref.isIncludesEffectiveDate(date)) {
                return;
            }
        }
        bo.setHubStateIndicator(HubStateIndicator.PENDING.getValue());
    }

    /**
     * Copies into the target the values of the source's user columns of the cross-reference table
     * that the source holds: a null value is copied only where the source's null indicator for the
     * column (COLUMN_NI) says the user gave it.
     */
    public static void copyUserColumnsBasedOnNullIndicator(XrefRow source, XrefRow target, MrmTable xrefTable) {
        for (MrmColumn column : xrefTable.getNonSystemColumns()) {
            String name = column.getName();
            if (!source.isSet(name)) {
                continue;
            }
            Object value = source.get(name);
            Object nullIndicator = source.get(name + "_NI");
            if (value != null || (nullIndicator != null && !nullIndicator.toString().isEmpty()
                    && nullIndicator.toString().charAt(0) == '1')) {
                target.set(name, value);
            }
        }
    }
}

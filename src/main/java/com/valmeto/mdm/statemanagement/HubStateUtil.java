package com.valmeto.mdm.statemanagement;

import com.valmeto.mdm.boc.XrefRow;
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
}

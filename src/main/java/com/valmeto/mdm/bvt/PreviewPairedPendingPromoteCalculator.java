package com.valmeto.mdm.bvt;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.cs.xref.XrefRowWrapper;
import com.valmeto.mdm.cs.xref.XrefSourceId;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Helper class which checks for 'paired' pending xrefs and copies user columns from the promoted to the active xref.
 * <p>
 * A 'paired xref' is a pair of xrefs with the same source id, one active and one not.
 * </p>
 *
 */
class PreviewPairedPendingPromoteCalculator {

    /**
     * Owned by this calculator and created in the constructor.
     */
    private PairedXrefsHelper pairedXrefsHelper;

    /**
     * Returns true if user explicitly provided null indicator for the cell value.
     *
     * @param nullIndiactor
     *            cell's null indicator ('1' for null value provided by user)
     */
    public static boolean isNullValueProvidedByUser(char nullIndiactor) {
        // Only '1' counts; any other character means the user did not supply a null.
        return nullIndiactor == '1';
    }

    public PreviewPairedPendingPromoteCalculator() {
        pairedXrefsHelper = new PairedXrefsHelper();
    }

    /**
     * Returns the same list instance when the input is null or empty, or when no pairs exist.
     * Otherwise it returns a new list in input order, without the promoted rows, and with rows
     * that have equal wrappers collapsed.
     */
    public List<XrefRow> promotePairedPendingXrefs(List<XrefRow> bvtXrefs, MrmTable xrefTable, Long interactionId) {
        if (!pairedXrefsHelper.shouldProceed(bvtXrefs)) {
            return bvtXrefs;
        }

        Set<XrefRowWrapper> xrefs = pairedXrefsHelper.wrap(bvtXrefs);

        Map<XrefSourceId, List<XrefRowWrapper>> pairedByKeys =
                pairedXrefsHelper.findPairedPendingXrefs(xrefs, interactionId);
        if (pairedByKeys.isEmpty()) {
            return bvtXrefs;
        }

        Set<XrefRowWrapper> toRemove = new HashSet<>();
        for (List<XrefRowWrapper> paired : pairedByKeys.values()) {
            // Already guaranteed by findPairedPendingXrefs; it fails fast if that contract
            // changes.
            Validate.isTrue(paired.size() == 2);

            // If the first row is not active, the second is taken as active. promote then rejects
            // pairs that are both active or both inactive.
            int activePos = paired.get(0).isActive() ? 0 : 1;
            XrefRowWrapper active = paired.get(activePos);
            XrefRowWrapper promoted = paired.get(activePos == 0 ? 1 : 0);

            // Values flow from the promoted row into the active row, which stays in the result.
            promote(active, promoted, xrefTable);

            // remove all promoted, so they won't be pushed into BVT
            toRemove.add(promoted);
        }

        return new ArrayList<>(FluentIterable.from(xrefs).filter(new Predicate<XrefRowWrapper>() {
            @Override
            public boolean apply(XrefRowWrapper input) {
                return !toRemove.contains(input);
            }
        }).transform(new Function<XrefRowWrapper, XrefRow>() {
            @Override
            public XrefRow apply(XrefRowWrapper input) {
                return input.getXref();
            }
        }).toList());
    }

    /**
     * Returns the active xref. User columns of the 'promoted' xref are copied into the active one
     * based on null indicators. Then 'promoted' one can be removed from the input stream
     * so that it won't be pushed into BVT any more.
     *
     * @param active active xref.
     * @param promoted non-active xref to be promoted.
     * @param xrefTable MRM table definition.
     */
    XrefRowWrapper promote(XrefRowWrapper active, XrefRowWrapper promoted, MrmTable xrefTable) {
        Validate.notNull(active);
        Validate.notNull(promoted);

        Validate.isTrue(active.isActive());
        Validate.isTrue(!promoted.isActive());

        List<String> nonSystemColumnNames = FluentIterable.from(xrefTable.getNonSystemColumns())
                .transform(new Function<MrmColumn, String>() {
                    @Override
                    public String apply(MrmColumn input) {
                        return input.getName();
                    }
                }).toList();

        // Direction matters: the source is promoted and the target is active.
        HubStateUtil.copyUserColumnsBasedOnNullIndicator(promoted.getXref(), active.getXref(), xrefTable);

        return active;
    }
}

/*
 * Extends the base helper so that, when pairing is enabled and the base object table has state
 * management on, paired pending rows are merged into their partners in preProcess. The hub-state
 * filter override drops low-state rows first and then calls preProcess on what remains. The
 * processor it supplies is built from the given CTL rows together with the superclass metadata and
 * state-management flag.
 */
package com.valmeto.mdm.bvt;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.valmeto.mdm.api.CtlOtsAwareBvtProcessor;
import com.valmeto.mdm.boc.CtlRow;
import com.valmeto.mdm.boc.XrefRow;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

/**
 * Version of BvtHelper which is aware of pending xrefs.
 *
 */
public class PreviewBvtHelper extends BvtHelper {

    private final boolean promotePairedXrefs;
    private final Long interactionId;
    /**
     * Memoized, so the calculator is built on first use and the same one serves every later call.
     */
    private Supplier<PreviewPairedPendingPromoteCalculator> promoteCalculator = Suppliers
            .memoize(new Supplier<PreviewPairedPendingPromoteCalculator>() {
                @Override
                public PreviewPairedPendingPromoteCalculator get() {
                    return new PreviewPairedPendingPromoteCalculator();
                }
            });

    public PreviewBvtHelper(Map<String, MrmSystemColumnTrust> aTrustSettings, MrmTable boTable,
            MrmTable xrefTable, boolean processPendingCtl, boolean promotePairedXrefs,
            Long originalInteractionId) {
        super(aTrustSettings, boTable, xrefTable, processPendingCtl);
        this.promotePairedXrefs = promotePairedXrefs;
        this.interactionId = originalInteractionId;
    }

    /**
     * Package-private hook that replaces the lazy calculator with a fixed instance.
     */
    void setPromoteCalculator(PreviewPairedPendingPromoteCalculator promoteCalculator) {
        this.promoteCalculator = Suppliers.ofInstance(promoteCalculator);
    }

    @Override
    protected List<XrefRow> preProcess(List<XrefRow> bvtXrefs) {
        // Both the constructor flag and the table's state-management indicator must be true;
        // BooleanUtils.toBoolean turns a null or false indicator into false, which leaves the list
        // unchanged.
        if (promotePairedXrefs && BooleanUtils.toBoolean(getBoMetaData().getTable().getStateManagementIndicator())) {
            bvtXrefs = promoteCalculator.get().promotePairedPendingXrefs(bvtXrefs, getXrefMetaData(), interactionId);
        }
        return bvtXrefs;
    }

    @Override
    protected BvtProcessor getBvtProcessor(List<CtlRow> ctlRows) {
        return new CtlOtsAwareBvtProcessor(mrmTrustSettings, getBoMetaData(), getXrefMetaData(), isStateManagmentEnabled(),
                ctlRows, false);
    }

    /**
     * Returns list of xrefs which have their hub state indicator >= minHSI
     * @param minHSI minimal HSI for list of xrefs
     */
    @Override
    protected List<XrefRow> filterXrefsAccordingToSM(List<XrefRow> bvtXrefs, int minHSI) {
        List<XrefRow> filteredXrefs = new ArrayList<>();

        for (XrefRow xref : bvtXrefs) {
            // Inclusive bound: with minHSI 0, rows at state 0 and above are kept and negative ones
            // dropped.
            if (xref.getHubStateIndicator() >= minHSI) {
                filteredXrefs.add(xref);
            }
        }
        // Only the filtered list reaches preProcess, so rows below minHSI never take part in
        // pairing.
        return preProcess(filteredXrefs);
    }

}

package com.valmeto.mdm.bvt;

import com.valmeto.mdm.api.CtlOtsAwareBvtProcessor;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.CtlRow;
import com.valmeto.mdm.boc.PctlRow;
import com.valmeto.mdm.boc.XrefRow;
import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Computes the winners of the best version of the truth of a record from its cross-reference
 * rows: those in effect at the effective date of a versioned base object, with a hub state of at
 * least the minimum, go to the BVT processor (see BvtProcessor, the stand-in of the hub's BVT
 * engine), which computes trust as of the history date when one is given, else the effective
 * date, else now. With processPendingCtl the values the record's pending control row pins win.
 */
public class BvtHelper {

    protected final Map<String, MrmSystemColumnTrust> mrmTrustSettings;

    private final MrmTable boTable;

    private final MrmTable xrefTable;

    private final boolean processPendingCtl;

    private List<CtlRow> pendingCtlRows = new ArrayList<>();

    public BvtHelper(Map<String, MrmSystemColumnTrust> trustSettings, MrmTable boTable, MrmTable xrefTable) {
        this(trustSettings, boTable, xrefTable, false);
    }

    public BvtHelper(Map<String, MrmSystemColumnTrust> trustSettings, MrmTable boTable, MrmTable xrefTable,
            boolean processPendingCtl) {
        this.mrmTrustSettings = trustSettings;
        this.boTable = boTable;
        this.xrefTable = xrefTable;
        this.processPendingCtl = processPendingCtl;
    }

    /**
     * @return the winners over the cross-reference rows of all the records, as if they were one
     */
    public List<TrustWinner> calculateTrustWinners(List<BaseObjectRow> bos, Timestamp effectiveDate, int minHSI) {
        List<XrefRow> xrefs = new ArrayList<>();
        pendingCtlRows = new ArrayList<>();
        for (BaseObjectRow bo : bos) {
            xrefs.addAll(bo.getXrefRows());
            PctlRow pctl = bo.getPctlRow();
            if (processPendingCtl && pctl != null) {
                CtlRow ctl = new CtlRow();
                for (String field : pctl.getFieldNames()) {
                    ctl.set(field, pctl.get(field));
                }
                pendingCtlRows.add(ctl);
            }
        }
        return calculateTrustWinners(xrefs, effectiveDate, null, minHSI);
    }

    /**
     * @param historyDate the date trust is computed at; null for the effective date or now
     */
    public List<TrustWinner> calculateTrustWinners(List<XrefRow> xrefs, Timestamp effectiveDate, Timestamp historyDate,
            int minHSI) {
        List<XrefRow> inEffect = new ArrayList<>();
        for (XrefRow xref : xrefs) {
            if (effectiveDate == null || xref.isIncludesEffectiveDate(effectiveDate)) {
                inEffect.add(xref);
            }
        }
        List<XrefRow> bvtXrefs = filterXrefsAccordingToSM(inEffect, minHSI);
        return getBvtProcessor(pendingCtlRows).calculateTrustWinners(bvtXrefs,
                historyDate != null ? historyDate : effectiveDate);
    }

    /**
     * @return the rows whose hub state is at least the minimum (a row without one counts as
     *         active), as preProcess leaves them
     */
    protected List<XrefRow> filterXrefsAccordingToSM(List<XrefRow> bvtXrefs, int minHSI) {
        List<XrefRow> filtered = new ArrayList<>();
        for (XrefRow xref : bvtXrefs) {
            Integer state = xref.getHubStateIndicator();
            if ((state == null ? 1 : state) >= minHSI) {
                filtered.add(xref);
            }
        }
        return preProcess(filtered);
    }

    /**
     * Hook for the rows before the processor gets them; they pass as they are.
     */
    protected List<XrefRow> preProcess(List<XrefRow> bvtXrefs) {
        return bvtXrefs;
    }

    protected BvtProcessor getBvtProcessor(List<CtlRow> ctlRows) {
        return new CtlOtsAwareBvtProcessor(mrmTrustSettings, boTable, xrefTable, isStateManagmentEnabled(), ctlRows,
                processPendingCtl);
    }

    public MrmTable getBoMetaData() {
        return boTable;
    }

    public MrmTable getXrefMetaData() {
        return xrefTable;
    }

    public boolean isStateManagmentEnabled() {
        return BooleanUtil.isTrue(boTable.getTable().getStateManagementIndicator());
    }
}

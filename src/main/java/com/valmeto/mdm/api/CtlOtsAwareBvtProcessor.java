package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.repository.trust.OverrideTrustSettings;
import com.valmeto.mdm.boc.CtlRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.bvt.DefaultBvtProcessor;
import com.valmeto.mdm.bvt.TrustWinner;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.TrustSetting;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A BVT processor aware of the control rows of the records (CTL): a value put with trust override
 * settings (OTS) is trusted by those settings, and, where the control rows pin values, the value of
 * the cross-reference row a control row names for a column wins that column.
 */
public class CtlOtsAwareBvtProcessor extends DefaultBvtProcessor {

    private final List<CtlRow> ctlRows;

    private final boolean pinnedValues;

    public CtlOtsAwareBvtProcessor(Map<String, MrmSystemColumnTrust> trustSettings, MrmTable boTable, MrmTable xrefTable,
            boolean stateManagementEnabled, List<CtlRow> ctlRows) {
        this(trustSettings, boTable, xrefTable, stateManagementEnabled, ctlRows, false);
    }

    /**
     * @param pinnedValues true when the row a control row names for a column wins it outright
     */
    public CtlOtsAwareBvtProcessor(Map<String, MrmSystemColumnTrust> trustSettings, MrmTable boTable, MrmTable xrefTable,
            boolean stateManagementEnabled, List<CtlRow> ctlRows, boolean pinnedValues) {
        super(trustSettings, boTable, xrefTable, stateManagementEnabled);
        this.ctlRows = ctlRows == null ? Collections.<CtlRow>emptyList() : ctlRows;
        this.pinnedValues = pinnedValues;
    }

    @Override
    public List<TrustWinner> calculateTrustWinners(List<XrefRow> xrefs, Timestamp asOf) {
        List<TrustWinner> winners = super.calculateTrustWinners(xrefs, asOf);
        if (!pinnedValues) {
            return winners;
        }
        List<TrustWinner> result = new ArrayList<>();
        for (TrustWinner winner : winners) {
            XrefRow pinned = findNamedXref(winner.getColumnName(), xrefs);
            result.add(pinned == null ? winner
                    : new TrustWinner(winner.getColumnName(), pinned.get(winner.getColumnName()), pinned, winner.getTrustScore()));
        }
        return result;
    }

    @Override
    protected TrustSetting getTrustSetting(String columnName, XrefRow xref) {
        for (CtlRow ctl : ctlRows) {
            Long rowidXref = ctl.getXrefRowidAsLong(columnName);
            OverrideTrustSettings override = ctl.getOverrideTrustSettings(columnName);
            if (override != null && rowidXref != null && rowidXref.equals(xref.getRowidXrefAsLong())) {
                return override.getTrustSettings().getTrustSetting();
            }
        }
        return super.getTrustSetting(columnName, xref);
    }

    private XrefRow findNamedXref(String columnName, List<XrefRow> xrefs) {
        for (CtlRow ctl : ctlRows) {
            Long rowidXref = ctl.getXrefRowidAsLong(columnName);
            for (XrefRow xref : xrefs) {
                if (rowidXref != null && rowidXref.equals(xref.getRowidXrefAsLong())) {
                    return xref;
                }
            }
        }
        return null;
    }
}

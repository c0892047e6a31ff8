package com.valmeto.mdm.bvt;

import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.boc.VxrRow;
import com.valmeto.mdm.boc.XrefRow;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.TrustSetting;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the hub's BVT (best version of the truth) engine, in its plainest form: for each
 * user column of the base object, the value of the cross-reference row with the highest current
 * trust wins where the column is trusted; any other column takes the value of the newest row. A
 * null value competes only for a column whose MERGE_UPDATE_NULLS_IND allows it.
 * <p>
 * The trust of a row's value decays from the maximum trust of its system's setting
 * (C_REPOS_SYSTEM_COLUMN_TRUST) to the minimum over the setting's number of time units, counted
 * from the row's source last update date (SRC_LUD, else LAST_UPDATE_DATE) to the date the trust is
 * computed at; a row without either date has the maximum trust. Graph type LINEAR decays evenly;
 * no other graph type is known, and any other is taken as LINEAR. A validation rule that fails for
 * the value (the row's VxrRow: COLUMN_VPC, COLUMN_RMT) downgrades its trust by its percentage, not
 * below the minimum trust where it reserves it. Ties go to the newest row, then to the highest
 * ROWID_XREF.
 */
public class BvtProcessor {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    protected final Map<String, MrmSystemColumnTrust> mrmTrustSettings;

    private final MrmTable boTable;

    private final MrmTable xrefTable;

    private final boolean stateManagementEnabled;

    public BvtProcessor(Map<String, MrmSystemColumnTrust> trustSettings, MrmTable boTable, MrmTable xrefTable,
            boolean stateManagementEnabled) {
        this.mrmTrustSettings = trustSettings;
        this.boTable = boTable;
        this.xrefTable = xrefTable;
        this.stateManagementEnabled = stateManagementEnabled;
    }

    public MrmTable getBoTable() {
        return boTable;
    }

    public MrmTable getXrefTable() {
        return xrefTable;
    }

    public boolean isStateManagementEnabled() {
        return stateManagementEnabled;
    }

    /**
     * @param xrefs the rows that take part
     * @param asOf the date trust is computed at; null for now
     * @return a winner for each user column of the base object, none when there are no rows
     */
    public List<TrustWinner> calculateTrustWinners(List<XrefRow> xrefs, Timestamp asOf) {
        Timestamp date = asOf == null ? new Timestamp(System.currentTimeMillis()) : asOf;
        List<TrustWinner> winners = new ArrayList<>();
        if (xrefs == null || xrefs.isEmpty()) {
            return winners;
        }
        for (MrmColumn column : boTable.getNonSystemColumns()) {
            String name = column.getName();
            XrefRow best = null;
            Double bestTrust = null;
            for (XrefRow xref : xrefs) {
                if (!takesPart(name, xref) || xref.get(name) == null
                        && !BooleanUtil.isTrue(column.getColumn().getMergeUpdateNullAllowIndicator())) {
                    continue;
                }
                Double trust = mrmTrustSettings.containsKey(name) ? calculateTrust(name, xref, date) : null;
                if (mrmTrustSettings.containsKey(name) && trust == null) {
                    continue;
                }
                int byTrust = trust == null || bestTrust == null ? 0 : Double.compare(trust, bestTrust);
                if (best == null || byTrust > 0 || (byTrust == 0 && isNewer(xref, best))) {
                    best = xref;
                    bestTrust = trust;
                }
            }
            if (best != null) {
                winners.add(new TrustWinner(name, best.get(name), best, bestTrust));
            }
        }
        return winners;
    }

    /**
     * @return whether the row's value of the column competes for it; every row does here
     */
    protected boolean takesPart(String columnName, XrefRow xref) {
        return true;
    }

    /**
     * @return the setting the row's value of the column is trusted by: that of the row's system,
     *         the most trusted one for a console edit; null when it has none
     */
    protected TrustSetting getTrustSetting(String columnName, XrefRow xref) {
        return mrmTrustSettings.get(columnName).getTrustSetting(xref.getRowidSystem(), xref.isFromConsoleEdit());
    }

    /**
     * @return the trust of the row's value of the trusted column at the date, null when the row's
     *         system has no trust setting for it
     */
    protected Double calculateTrust(String columnName, XrefRow xref, Timestamp date) {
        TrustSetting setting = getTrustSetting(columnName, xref);
        if (setting == null) {
            return null;
        }
        double trust = decayedTrust(setting, lastUpdate(xref), date);
        VxrRow vxr = xref.getVxrRow();
        BigDecimal downgrade = vxr == null ? null : vxr.getBigDecimal(columnName + "_VPC");
        if (downgrade != null && downgrade.signum() > 0) {
            BigDecimal reserve = vxr.getBigDecimal(columnName + "_RMT");
            trust = trust * (100 - downgrade.doubleValue()) / 100;
            if (reserve != null && reserve.intValue() == 1) {
                trust = Math.max(trust, setting.getMinimumTrust());
            }
        }
        return trust;
    }

    /**
     * @return the trust of the setting for a value last updated at the date, as of the other date
     */
    public static double decayedTrust(TrustSetting setting, Timestamp lastUpdate, Timestamp date) {
        if (lastUpdate == null || setting.getMaxTimeUnits() <= 0) {
            return setting.getMaximumTrust();
        }
        double units = Math.max(0, date.getTime() - lastUpdate.getTime()) / (double) unitMillis(setting.getTimeUnit());
        if (units >= setting.getMaxTimeUnits()) {
            return setting.getMinimumTrust();
        }
        return setting.getMaximumTrust()
                - (setting.getMaximumTrust() - setting.getMinimumTrust()) * units / setting.getMaxTimeUnits();
    }

    /**
     * Time units: H hour, D day, W week, M month (30 days), Y year (365 days).
     */
    private static long unitMillis(String timeUnit) {
        switch (timeUnit == null ? "D" : timeUnit.trim().toUpperCase()) {
        case "H":
            return MILLIS_PER_DAY / 24;
        case "W":
            return 7 * MILLIS_PER_DAY;
        case "M":
            return 30 * MILLIS_PER_DAY;
        case "Y":
            return 365 * MILLIS_PER_DAY;
        default:
            return MILLIS_PER_DAY;
        }
    }

    private static Timestamp lastUpdate(XrefRow xref) {
        Timestamp sourceDate = xref.getSourceLastUpdateDate();
        Object updated = xref.get("LAST_UPDATE_DATE");
        return sourceDate != null ? sourceDate : updated instanceof Timestamp ? (Timestamp) updated : null;
    }

    private static boolean isNewer(XrefRow xref, XrefRow than) {
        Timestamp date = lastUpdate(xref);
        Timestamp thanDate = lastUpdate(than);
        if (date != null && thanDate != null && !date.equals(thanDate)) {
            return date.after(thanDate);
        }
        if ((date == null) != (thanDate == null)) {
            return date != null;
        }
        Long rowid = xref.getRowidXrefAsLong();
        Long thanRowid = than.getRowidXrefAsLong();
        return rowid != null && thanRowid != null && rowid > thanRowid;
    }
}

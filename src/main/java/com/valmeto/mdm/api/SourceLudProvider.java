package com.valmeto.mdm.api;

import com.google.common.base.Optional;
import com.google.common.collect.Ordering;
import com.valmeto.mdm.boc.CtlRow;
import com.valmeto.mdm.boc.XrefRow;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Make accessible both ctl values and last update dates for trust purposes.
 */
public class SourceLudProvider {
    
    /**
     * Natural timestamp order; a null argument throws NullPointerException. Only non-null LUDs are
     * passed to it below.
     */
    public static final Ordering<Timestamp> LUD_ORDERING = new Ordering<Timestamp>() {
        @Override
        public int compare(Timestamp left, Timestamp right) {
            return left.compareTo(right);
        }
    };
    
    private final List<CtlRow> ctlRows;

    public SourceLudProvider() {
        ctlRows = Collections.emptyList();
    }

    public SourceLudProvider(Collection<CtlRow> ctlRows) {
        // A null collection becomes empty; otherwise the rows are copied into an unmodifiable
        // list, so later changes to the caller's collection are not seen.
        this.ctlRows = ctlRows == null ? Collections.<CtlRow>emptyList() : Collections.unmodifiableList(new ArrayList<>(ctlRows));
    }
    
    public List<CtlRow> getCtlRows() {
        return ctlRows;
    }
    
    /**
     * Returns source lud of specified column from xref or ctl.
     * Only CtlRows with the same XREF_ROWID value as the specified xref are considered.
     * 
     * @param columnName
     * @param xref
     * @return Value of <code>ctl.&lt;columnName&gt;_LUD</code> if exists and then trust override exists for this tuple,
     *          otherwise the source last update date of the xref.
     */
    public Timestamp getSourceLud(String columnName, XrefRow xref) {
        Optional<Timestamp> lud = getLudFromPctlOrCtl(columnName, xref);
        if (lud.isPresent()) {
            return lud.get();
        }

        // Falls back to the xref's source last update date when no matching CTL LUD exists.
        return xref.getSourceLastUpdateDate();
    }

    /**
     * Finds all updates of provided column for the same xref as provided <code>xref</code>,
     * and returns the maximum LUD of them (if the LUD of the column itself is not-null).
     *
     * @param columnName
     * @param xref
     * @return the maximum LUD, or absent if none was found
     */
    private Optional<Timestamp> getLudFromPctlOrCtl(String columnName, XrefRow xref) {
        if (ctlRows == null || ctlRows.isEmpty()) {
            return Optional.absent();
        }
        Long rowidXref = xref.getRowidXrefAsLong();
        Set<Timestamp> luds = new HashSet<>();
        for (CtlRow ctl : ctlRows) {

            Long xrefRowidFromCtl = ctl.getXrefRowidAsLong(columnName);
            // A CTL row counts only when its xref rowid for this column equals the xref's and it
            // holds a trust override for the column.
            if ((xrefRowidFromCtl != null && xrefRowidFromCtl.equals(rowidXref)) && (ctl.getOverrideTrustSettings(columnName) != null)) {
                // The column's LUD is read from "<column>_LUD", e.g. "FIRST_NAME_LUD".
                Timestamp ctlTimestamp = ctl.getTimestamp(columnName + "_LUD");
                if (ctlTimestamp != null) {
                    luds.add(ctlTimestamp);
                }
            }
        }
        // Returns the latest matching LUD. Duplicate timestamps collapse in the set without
        // changing the maximum.
        return luds.isEmpty() ? Optional.<Timestamp>absent() : Optional.of(LUD_ORDERING.max(luds));
    }

}

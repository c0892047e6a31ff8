package com.valmeto.mdm.versioning;

import com.valmeto.mdm.boc.XrefRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Active versions that a timeline action moves together, and whether the move only updates the
 * data of an existing version in place.
 */
public class TimelineEffectivePeriod {

    private final List<XrefRow> xrefs;

    private boolean updateExistingData;

    public TimelineEffectivePeriod(List<XrefRow> xrefs) {
        this.xrefs = new ArrayList<>(xrefs);
    }

    public TimelineEffectivePeriod(XrefRow xref) {
        this(Collections.singletonList(xref));
    }

    public List<XrefRow> getXrefs() {
        return xrefs;
    }

    public boolean isUpdateExistingData() {
        return updateExistingData;
    }

    public void setIsUpdateExistingData(boolean updateExistingData) {
        this.updateExistingData = updateExistingData;
    }
}

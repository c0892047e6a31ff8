package com.valmeto.mdm.versioning;

import com.valmeto.mdm.boc.XrefRow;

/**
 * An existing version that an incoming period overlaps, with how it overlaps it.
 */
public class OverlappingPeriod {

    private final PeriodRelationship relationship;

    private final XrefRow xref;

    OverlappingPeriod(PeriodRelationship relationship, XrefRow xref) {
        this.relationship = relationship;
        this.xref = xref;
    }

    PeriodRelationship getRelationship() {
        return relationship;
    }

    public XrefRow getXref() {
        return xref;
    }
}

package com.valmeto.mdm.cs.steps;

import java.util.Date;

/**
 * Inputs of a CO list: the filter, with the list base's system-field and case flags, and the
 * effective date of the composite objects read for enrichment.
 */
public class ListCOParams extends AbstractListCOParams {

    private Date effectiveDate;

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}

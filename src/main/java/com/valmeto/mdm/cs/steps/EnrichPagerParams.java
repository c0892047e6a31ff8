/*
 * Holds the inputs of EnrichCOPager.enrich: the input and output CO filters, the effective date,
 * whether system fields are read and the default page size passed to each read.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

import java.math.BigInteger;
import java.util.Date;

public class EnrichPagerParams {

    /**
     * When set, EnrichCOPager converts this filter for each item and ignores coFilter.
     */
    private CoFilter outputFilter;

    private CoFilter coFilter;

    /**
     * Passed unchanged into every read the enrichment makes, including null.
     */
    private Date effectiveDate;

    private boolean readSystemFields;

    private BigInteger defaultPageSize;

    public CoFilter getOutputFilter() {
        return outputFilter;
    }

    public void setOutputFilter(CoFilter outputFilter) {
        this.outputFilter = outputFilter;
    }

    public CoFilter getCoFilter() {
        return coFilter;
    }

    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public boolean isReadSystemFields() {
        return readSystemFields;
    }

    public void setReadSystemFields(boolean readSystemFields) {
        this.readSystemFields = readSystemFields;
    }

    public BigInteger getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(BigInteger defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

import java.math.BigInteger;
import java.util.Date;

/**
 * Inputs of a CO read: the filter of the records and children to read, the effective and history
 * dates, whether filter values compare without case, whether system fields are read, and the
 * page size of children whose filter node has no pager.
 */
public class ReadCOParams {

    /**
     * The page size of children when the request names none.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private CoFilter coFilter;

    private boolean caseInsensitive;

    private Date effectiveDate;

    private Date historyDate;

    private boolean readSystemFields;

    private int defaultPageSize = DEFAULT_PAGE_SIZE;

    public ReadCOParams() {
    }

    public ReadCOParams(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public ReadCOParams(CoFilter coFilter, Date effectiveDate, boolean readSystemFields) {
        this.coFilter = coFilter;
        this.effectiveDate = effectiveDate;
        this.readSystemFields = readSystemFields;
    }

    /**
     * A null or non-positive default page size keeps {@link #DEFAULT_PAGE_SIZE}.
     */
    public ReadCOParams(CoFilter coFilter, boolean caseInsensitive, Date effectiveDate, Date historyDate,
            boolean readSystemFields, BigInteger defaultPageSize) {
        this(coFilter, effectiveDate, readSystemFields);
        this.caseInsensitive = caseInsensitive;
        this.historyDate = historyDate;
        if (defaultPageSize != null && defaultPageSize.signum() > 0) {
            this.defaultPageSize = defaultPageSize.intValue();
        }
    }

    public CoFilter getCoFilter() {
        return coFilter;
    }

    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public Date getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
    }

    public boolean isReadSystemFields() {
        return readSystemFields;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }
}

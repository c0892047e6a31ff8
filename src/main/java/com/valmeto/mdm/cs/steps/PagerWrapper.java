package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.Pager;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

/**
 * Reads the paging a request asks for, with the defaults of what it leaves out: the first record
 * is 1, the number of records to return is the default page size.
 */
public class PagerWrapper {

    /**
     * The page size of a pager read without its own default.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private final Pager pager;

    private final int defaultPageSize;

    public PagerWrapper(Pager pager) {
        this(pager, DEFAULT_PAGE_SIZE);
    }

    public PagerWrapper(Pager pager, int defaultPageSize) {
        this.pager = pager;
        this.defaultPageSize = defaultPageSize;
    }

    public Pager getPager() {
        return pager;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    /**
     * @return the pager's first record, 1 when it gives none or less than 1
     */
    public int getFirstRecord() {
        return pager.getFirstRecord() > 0 ? pager.getFirstRecord() : 1;
    }

    /**
     * @return the pager's number of records to return, the default page size when it gives none
     *         or less than 1
     */
    public int getRecordsToReturn() {
        return pager.getRecordsToReturn() > 0 ? pager.getRecordsToReturn() : defaultPageSize;
    }

    public String getSearchToken() {
        return pager.getSearchToken();
    }

    /**
     * @return true when the pager asks for the total count of the search (its returnTotal)
     */
    public boolean isReturnTotal() {
        DataObject dataObject = (DataObject) pager;
        Property property = dataObject.getInstanceProperty("returnTotal");
        return property != null && dataObject.isSet(property) && dataObject.getBoolean(property);
    }
}

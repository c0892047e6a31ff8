/*
 * Holds the paging a request asks for as properties of an SDO data object: the first record,
 * counted from 1, the number of records to return, the search token of an earlier search, and
 * whether to return the total.
 */
package com.valmeto.mdm.sdo.cs.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the Pager type.
 */
public class PagerImpl extends SDODataObject implements Pager {

    @Override
    public int getFirstRecord() {
        // Counting starts at 1, so the second page of 20 records has firstRecord 21 and
        // recordsToReturn 20; as an int the value is never null.
        return getInt("firstRecord");
    }

    @Override
    public void setFirstRecord(int value) {
        set("firstRecord", value);
    }

    @Override
    public int getRecordsToReturn() {
        return getInt("recordsToReturn");
    }

    @Override
    public void setRecordsToReturn(int value) {
        set("recordsToReturn", value);
    }

    @Override
    public String getSearchToken() {
        return getString("searchToken");
    }

    @Override
    public void setSearchToken(String value) {
        set("searchToken", value);
    }

    @Override
    public boolean isReturnTotal() {
        return getBoolean("returnTotal");
    }

    @Override
    public void setReturnTotal(boolean value) {
        set("returnTotal", value);
    }
}

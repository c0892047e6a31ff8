/*
 * Base class for the pager types in this package: HistoryItemPagerImpl, MatchedEntityPagerImpl,
 * RelatedEntityPagerImpl and SmartSearchPagerImpl extend it and add their own item lists. The four
 * paging values live here as SDO properties.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the Pager type.
 */
public class PagerImpl extends SDODataObject implements Pager {

    @Override
    public int getFirstRecord() {
        // Read as an int and counted from 1, so a page of size 10 that starts at record 11 covers
        // records 11 to 20.
        return getInt("firstRecord");
    }

    @Override
    public void setFirstRecord(int value) {
        set("firstRecord", value);
    }

    @Override
    public int getPageSize() {
        return getInt("pageSize");
    }

    @Override
    public void setPageSize(int value) {
        set("pageSize", value);
    }

    @Override
    public int getRecordCount() {
        return getInt("recordCount");
    }

    @Override
    public void setRecordCount(int value) {
        set("recordCount", value);
    }

    @Override
    public String getSearchToken() {
        return getString("searchToken");
    }

    @Override
    public void setSearchToken(String value) {
        set("searchToken", value);
    }
}

package com.valmeto.mdm.sdo.co.base;

/**
 * A page of results: the first record (from 1), the page size, the total record count and the token
 * of the search whose results are paged.
 */
public interface Pager {

    int getFirstRecord();

    void setFirstRecord(int value);

    int getPageSize();

    void setPageSize(int value);

    int getRecordCount();

    void setRecordCount(int value);

    String getSearchToken();

    void setSearchToken(String value);
}

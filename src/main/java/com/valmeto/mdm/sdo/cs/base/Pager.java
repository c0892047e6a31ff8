package com.valmeto.mdm.sdo.cs.base;

/**
 * The paging a request asks for: the first record (from 1), the number of records to return and
 * the token of an earlier search whose results are paged.
 */
public interface Pager {

    int getFirstRecord();

    void setFirstRecord(int value);

    int getRecordsToReturn();

    void setRecordsToReturn(int value);

    String getSearchToken();

    void setSearchToken(String value);

    boolean isReturnTotal();

    void setReturnTotal(boolean value);
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroRequest;

/**
 * Asks for a page of the results of an earlier search, by its search token: the records from the
 * first record (counted from 1) on.
 */
public class GetSearchResultsRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    private String searchToken;

    private int firstRecord = 1;

    private int recordsToReturn = SearchRequestBase.DEFAULT_RECORDS_TO_RETURN;

    public String getSearchToken() {
        return searchToken;
    }

    public void setSearchToken(String searchToken) {
        this.searchToken = searchToken;
    }

    public int getFirstRecord() {
        return firstRecord;
    }

    public void setFirstRecord(int firstRecord) {
        this.firstRecord = firstRecord;
    }

    public int getRecordsToReturn() {
        return recordsToReturn;
    }

    public void setRecordsToReturn(int recordsToReturn) {
        this.recordsToReturn = recordsToReturn;
    }
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;

import java.util.ArrayList;

/**
 * A page of the records a search found, with the token that reads its other pages and the number
 * of records it found, when they were counted.
 */
public abstract class SearchResponseBase extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Record> records = new ArrayList<>();

    private String searchToken;

    private Integer recordCount;

    public ArrayList<Record> getRecords() {
        return records;
    }

    /**
     * @return the token of the search's results, or null when this page holds them all
     */
    public String getSearchToken() {
        return searchToken;
    }

    public void setSearchToken(String searchToken) {
        this.searchToken = searchToken;
    }

    /**
     * @return the number of records found, or null when they were not counted
     */
    public Integer getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }
}

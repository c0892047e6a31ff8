package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.QuanotroRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A search for records of a base object: an SQL condition on its table, whose ? placeholders take
 * the filter parameters in order, and whose columns may also be named by their uids
 * (COLUMN.&lt;table&gt;|&lt;column&gt;); the order of the records; how many to return at once;
 * and whether to count them all.
 */
public abstract class SearchRequestBase extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    /** The number of records a search returns when the request does not say. */
    public static final int DEFAULT_RECORDS_TO_RETURN = 100;

    private String filterCriteria;

    private List<Parameter> filterParameters = new ArrayList<>();

    private String sortCriteria;

    private int recordsToReturn = DEFAULT_RECORDS_TO_RETURN;

    private boolean returnTotal;

    /**
     * @return the condition, or null or empty for every record
     */
    public String getFilterCriteria() {
        return filterCriteria;
    }

    public void setFilterCriteria(String filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public List<Parameter> getFilterParameters() {
        return filterParameters;
    }

    public void setFilterParameters(List<Parameter> filterParameters) {
        this.filterParameters = filterParameters == null ? new ArrayList<>() : filterParameters;
    }

    /**
     * @return the columns the records are sorted by, as an SQL ORDER BY list; null for the order
     *         of their rowids
     */
    public String getSortCriteria() {
        return sortCriteria;
    }

    public void setSortCriteria(String sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public int getRecordsToReturn() {
        return recordsToReturn;
    }

    public void setRecordsToReturn(int recordsToReturn) {
        this.recordsToReturn = recordsToReturn;
    }

    public boolean isReturnTotal() {
        return returnTotal;
    }

    public void setReturnTotal(boolean returnTotal) {
        this.returnTotal = returnTotal;
    }
}

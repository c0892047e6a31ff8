package com.valmeto.mdm.sss;

import java.util.ArrayList;
import java.util.List;

/**
 * A smart-search request: the words of a free-text query (or a fielded query), the business
 * entities to search, the filter and facet fields, and the page to return (a 0-based first
 * record and a record count).
 */
public class SmartSearchRequest {

    private String orsId;

    private String coName;

    private final List<String> coNames = new ArrayList<>();

    private String query;

    private String queryOperator;

    private String fieldedQuery;

    private String facetField;

    private String filter;

    private String userName;

    private int firstRecord;

    private int recordsToReturn;

    public String getOrsId() {
        return orsId;
    }

    public void setOrsId(String orsId) {
        this.orsId = orsId;
    }

    /**
     * @return the one business entity searched, or null when {@link #getCoNames()} names them
     */
    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    /**
     * @return the business entities searched when no single one is named; empty for all of them
     */
    public List<String> getCoNames() {
        return coNames;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * @return "AND" or "OR": whether every word or any word of the query must match
     */
    public String getQueryOperator() {
        return queryOperator;
    }

    public void setQueryOperator(String queryOperator) {
        this.queryOperator = queryOperator;
    }

    public String getFieldedQuery() {
        return fieldedQuery;
    }

    public void setFieldedQuery(String fieldedQuery) {
        this.fieldedQuery = fieldedQuery;
    }

    /**
     * @return the comma-separated fields to count facets of
     */
    public String getFacetField() {
        return facetField;
    }

    public void setFacetField(String facetField) {
        this.facetField = facetField;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the 0-based position of the first hit to return
     */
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

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.Pager;

import java.util.Optional;

/**
 * Search parameters. Unset values fall back to a page size of 10, at most 1000 sorted records and
 * the OR query operator; setters do no range checks.
 */
public class SearchCOParams {
    private static final String DEFAULT_QUERY_OPERATOR = "OR";
    private static final int DEFAULT_MAX_SORTED_RECORDS = 1000;
    
    private CoFilter coFilter;
    private String query;
    private String fieldedQuery;
    private Pager pager;
    private String facetField;
    private String filter;
    private String order;
    private boolean readSystemFields;
    private int defaultPageSize = 10;
    private int maxSortedRecords = DEFAULT_MAX_SORTED_RECORDS;
    private String queryOperator;
    /**
     * @return the coFilter
     */
    public CoFilter getCoFilter() {
        return coFilter;
    }
    /**
     * @param coFilter the coFilter to set
     */
    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }
    /**
     * @return the query
     */
    public String getQuery() {
        return query;
    }
    /**
     * @param query the query to set
     */
    public void setQuery(String query) {
        this.query = query;
    }
    /**
     * @return the fieldedQuery
     */
    public String getFieldedQuery() {
        return fieldedQuery;
    }
    /**
     * @param fieldedQuery the fieldedQuery to set
     */
    public void setFieldedQuery(String fieldedQuery) {
        this.fieldedQuery = fieldedQuery;
    }
    /**
     * @return the pager
     */
    public Pager getPager() {
        return pager;
    }
    /**
     * @param pager the pager to set
     */
    public void setPager(Pager pager) {
        this.pager = pager;
    }
    /**
     * @return the facetField
     */
    public String getFacetField() {
        return facetField;
    }
    /**
     * @param facetField the facetField to set
     */
    public void setFacetField(String facetField) {
        this.facetField = facetField;
    }
    /**
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }
    /**
     * @param filter the filter to set
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
    /**
     * @return the order
     */
    public String getOrder() {
        return order;
    }
    /**
     * @param order the order to set
     */
    public void setOrder(String order) {
        this.order = order;
    }
    /**
     * @return the readSystemFields
     */
    public boolean isReadSystemFields() {
        return readSystemFields;
    }
    /**
     * @param readSystemFields the readSystemFields to set
     */
    public void setReadSystemFields(boolean readSystemFields) {
        this.readSystemFields = readSystemFields;
    }
    /**
     * @return the defaultPageSize
     */
    public int getDefaultPageSize() {
        return defaultPageSize;
    }
    /**
     * @param defaultPageSize the defaultPageSize to set
     */
    public void setDefaultPageSize(int defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }
    /**
     * @return the maxSortedRecords
     */
    public int getMaxSortedRecords() {
        return maxSortedRecords;
    }
    /**
     * @param maxSortedRecords the maxSortedRecords to set
     */
    public void setMaxSortedRecords(int maxSortedRecords) {
        this.maxSortedRecords = maxSortedRecords;
    }
    /**
     * @return the queryOperator
     */
    public String getQueryOperator() {
        // Null reports "OR", so setting null restores the default; any other value, even blank, is
        // returned unchanged.
        return Optional.ofNullable(queryOperator).orElse(DEFAULT_QUERY_OPERATOR);
    }
    /**
     * @param queryOperator the queryOperator to set
     */
    public void setQueryOperator(String queryOperator) {
        this.queryOperator = queryOperator;
    }

}

package com.valmeto.mdm.cs.steps;

import java.util.Collections;
import java.util.List;

/**
 * One page of records read for a request: the records, the total count of the search, the first
 * record (from 1), the search token that pages further, and the page size.
 *
 * @param <T> the record storage type
 */
public class Page<T> {

    /**
     * The page of nothing.
     */
    @SuppressWarnings("rawtypes")
    public static final Page EMPTY = new Page<>(Collections.emptyList(), 0, 1, null, 0);

    private final List<T> records;

    private final Integer totalCount;

    private final int firstRecord;

    private final String searchToken;

    private final int pageSize;

    /**
     * The records are taken as the storages of the page's type; a list of base storages may fill a
     * page of their narrower type, as list reads do.
     */
    @SuppressWarnings("unchecked")
    public Page(List<?> records, Integer totalCount, int firstRecord, String searchToken, int pageSize) {
        this.records = (List<T>) records;
        this.totalCount = totalCount;
        this.firstRecord = firstRecord;
        this.searchToken = searchToken;
        this.pageSize = pageSize;
    }

    /**
     * A page of one record.
     */
    public Page(T record) {
        this(Collections.singletonList(record), 1, 1, null, 1);
    }

    @SuppressWarnings("unchecked")
    public static <T> Page<T> emptyPage() {
        return EMPTY;
    }

    public List<T> getRecords() {
        return records;
    }

    /**
     * @return the number of records of the whole search, or null when the page was read without
     *         counting them (a page read through a search token)
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public int getFirstRecord() {
        return firstRecord;
    }

    public String getSearchToken() {
        return searchToken;
    }

    public int getPageSize() {
        return pageSize;
    }
}

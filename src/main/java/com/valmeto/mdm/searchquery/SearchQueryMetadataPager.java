/*
 * Holds one page of SearchQueryMetadata items in a plain list.
 */
package com.valmeto.mdm.searchquery;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of search query templates.
 */
public class SearchQueryMetadataPager {

    private List<SearchQueryMetadata> items = new ArrayList<>();

    public SearchQueryMetadataPager() {
    }

    /**
     * Keeps the given list itself, so later changes to it show in the pager; a null list leaves
     * items null.
     */
    public SearchQueryMetadataPager(List<SearchQueryMetadata> items) {
        this.items = items;
    }

    public List<SearchQueryMetadata> getItems() {
        return items;
    }

    public void setItems(List<SearchQueryMetadata> items) {
        this.items = items;
    }
}

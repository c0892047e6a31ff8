package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.SearchableRoot;

/**
 * The properties of a searchable CO that a change sets: the name of its CO root and its display
 * name field.
 */
public class SearchableRootProxy {

    private final SearchableRoot searchableRoot;

    public SearchableRootProxy(SearchableRoot searchableRoot) {
        this.searchableRoot = searchableRoot;
    }

    public SearchableRoot getSearchableRoot() {
        return searchableRoot;
    }

    public void setName(String name) {
        searchableRoot.getDataObject().setName(name);
    }

    public void setDisplayName(String displayName) {
        searchableRoot.setDisplayName(displayName);
    }
}

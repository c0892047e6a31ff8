/*
 * Gives MrmIntrospector setters that act on the SearchableField itself, not on an underlying data
 * object as the CO proxies do. Each setter passes its value straight through, except the Boolean
 * flags, which are reduced to a plain true or false.
 */
package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.SearchableField;

/**
 * The properties of a searchable field that a change sets: its name, how the index treats it, and
 * its language and facet range.
 */
public class SearchableFieldProxy {

    private final SearchableField searchableField;

    public SearchableFieldProxy(SearchableField searchableField) {
        this.searchableField = searchableField;
    }

    public SearchableField getSearchableField() {
        return searchableField;
    }

    public void setName(String name) {
        searchableField.setName(name);
    }

    /**
     * Boolean.TRUE.equals(null) is false, so a null value clears the flag, the same as false; this
     * holds for every flag setter below.
     */
    public void setSearchable(Boolean value) {
        searchableField.setSearchable(Boolean.TRUE.equals(value));
    }

    public void setDisplayable(Boolean value) {
        searchableField.setDisplayable(Boolean.TRUE.equals(value));
    }

    public void setFacet(Boolean value) {
        searchableField.setFacet(Boolean.TRUE.equals(value));
    }

    public void setFilterable(Boolean value) {
        searchableField.setFilterable(Boolean.TRUE.equals(value));
    }

    public void setSortable(Boolean value) {
        searchableField.setSortable(Boolean.TRUE.equals(value));
    }

    public void setFuzzy(Boolean value) {
        searchableField.setFuzzy(Boolean.TRUE.equals(value));
    }

    public void setSuggester(Boolean value) {
        searchableField.setSuggester(Boolean.TRUE.equals(value));
    }

    /**
     * Strings are passed through as given, null included; nothing is checked here.
     */
    public void setLanguage(String language) {
        searchableField.setLanguage(language);
    }

    public void setAnalyzer(String analyzer) {
        searchableField.setAnalyzer(analyzer);
    }

    public void setFacetRange(String facetRange) {
        searchableField.setFacetRange(facetRange);
    }
}

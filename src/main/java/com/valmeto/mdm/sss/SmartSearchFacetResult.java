package com.valmeto.mdm.sss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The facet of one field: an entry for each value the hits hold in it, with its count.
 */
public class SmartSearchFacetResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private final List<SmartSearchFacetResultEntry> entries = new ArrayList<>();

    public SmartSearchFacetResult(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<SmartSearchFacetResultEntry> getEntries() {
        return entries;
    }
}

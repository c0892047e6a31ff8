package com.valmeto.mdm.sdo.co.meta;

/**
 * How a searchable field may be searched: filtered on, counted in facets.
 */
public interface Searchable {

    boolean isFilterable();

    void setFilterable(boolean value);

    boolean isFacet();

    void setFacet(boolean value);
}

/*
 * Stores whether a searchable field may be filtered on and counted in facets as two boolean
 * properties of an SDO data object, read with getBoolean and written with set.
 */
package com.valmeto.mdm.sdo.co.meta;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the Searchable type.
 */
public class SearchableImpl extends SDODataObject implements Searchable {

    @Override
    public boolean isFilterable() {
        return getBoolean("filterable");
    }

    @Override
    public void setFilterable(boolean value) {
        set("filterable", value);
    }

    @Override
    public boolean isFacet() {
        return getBoolean("facet");
    }

    @Override
    public void setFacet(boolean value) {
        set("facet", value);
    }
}

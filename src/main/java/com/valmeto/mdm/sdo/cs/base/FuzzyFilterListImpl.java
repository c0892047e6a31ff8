package com.valmeto.mdm.sdo.cs.base;

import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the FuzzyFilterList type.
 */
public class FuzzyFilterListImpl extends SDODataObject implements FuzzyFilterList {

    @Override
    @SuppressWarnings("unchecked")
    public List<FuzzyFilter> getFilterItem() {
        return getList("filterItem");
    }
}

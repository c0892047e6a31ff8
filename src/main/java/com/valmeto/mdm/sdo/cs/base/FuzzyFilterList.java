package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * The field values of an entity to match.
 */
public interface FuzzyFilterList {

    /**
     * @return the live list of the field values
     */
    List<FuzzyFilter> getFilterItem();
}

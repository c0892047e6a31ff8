/*
 * Pairs one task parameter with a sort direction as an immutable value. A list of these gives the
 * order of a task list, with earlier criteria taking precedence.
 */
package com.valmeto.mdm.bpm2.data;

import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.enumeration.SortOrderEnum;
import com.valmeto.mdm.bpm2.interfaces.data.ISortCriteria;

/**
 * A task parameter to sort a task list on, with its direction.
 */
public class SortCriteria implements ISortCriteria {

    private final ParameterEnum parameter;

    private final SortOrderEnum sortOrder;

    /**
     * Neither argument is checked, so either may be null.
     */
    public SortCriteria(ParameterEnum parameter, SortOrderEnum sortOrder) {
        this.parameter = parameter;
        this.sortOrder = sortOrder;
    }

    @Override
    public ParameterEnum getParameter() {
        return parameter;
    }

    @Override
    public SortOrderEnum getSortOrder() {
        return sortOrder;
    }
}

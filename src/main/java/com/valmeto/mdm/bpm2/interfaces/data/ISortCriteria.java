package com.valmeto.mdm.bpm2.interfaces.data;

import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.enumeration.SortOrderEnum;

/**
 * One key of the order of a task list: a task parameter and its direction.
 */
public interface ISortCriteria {

    ParameterEnum getParameter();

    SortOrderEnum getSortOrder();
}

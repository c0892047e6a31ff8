package com.valmeto.mdm.bpm2.interfaces.data;

import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;

/**
 * One condition of a task list: the task parameter and the value it must have.
 */
public interface ITaskFilter {

    ParameterEnum getTaskParameterEnum();

    void setTaskParameterEnum(ParameterEnum parameter);

    Object getTaskFilterValue();

    void setTaskFilterValue(Object value);
}

/*
 * Holds one condition of a task list as a mutable pair of a task parameter and the value it must
 * match. It can be built whole, or built empty and filled through the setters.
 */
package com.valmeto.mdm.bpm2.data;

import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;

/**
 * A condition of a task list on one task parameter.
 */
public class TaskFilter implements ITaskFilter {

    private ParameterEnum taskParameterEnum;

    /**
     * Typed as Object because the expected value depends on the parameter. For TASK_RECORD_ROWIDS
     * it is a list of business entity keys.
     */
    private Object taskFilterValue;

    /**
     * Leaves both fields null until the setters are called.
     */
    public TaskFilter() {
    }

    public TaskFilter(ParameterEnum taskParameterEnum, Object taskFilterValue) {
        this.taskParameterEnum = taskParameterEnum;
        this.taskFilterValue = taskFilterValue;
    }

    @Override
    public ParameterEnum getTaskParameterEnum() {
        return taskParameterEnum;
    }

    @Override
    public void setTaskParameterEnum(ParameterEnum taskParameterEnum) {
        this.taskParameterEnum = taskParameterEnum;
    }

    @Override
    public Object getTaskFilterValue() {
        return taskFilterValue;
    }

    @Override
    public void setTaskFilterValue(Object taskFilterValue) {
        this.taskFilterValue = taskFilterValue;
    }
}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.sdo.task.base.TaskFilter;

/**
 * Inputs of a task list: the filter of the tasks, their order and the page to list.
 */
public class ListTasksParams {

    private TaskFilter taskFilter;

    private String order;

    private Pager pager;

    public ListTasksParams(TaskFilter taskFilter, String order, Pager pager) {
        this.taskFilter = taskFilter;
        this.order = order;
        this.pager = pager;
    }

    public TaskFilter getTaskFilter() {
        return taskFilter;
    }

    public String getOrder() {
        return order;
    }

    public Pager getPager() {
        return pager;
    }
}

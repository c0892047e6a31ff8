package com.valmeto.mdm.bpm2.interfaces;

import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.interfaces.data.IApplicationContext;
import com.valmeto.mdm.bpm2.interfaces.data.IAttachment;
import com.valmeto.mdm.bpm2.interfaces.data.ISortCriteria;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;
import com.valmeto.mdm.bpm2.interfaces.taskdef.ITaskActionType;

import java.util.List;
import java.util.Map;

/**
 * The workflow engine as the hub sees it: it creates, lists, updates and closes the tasks of an
 * ORS, each call made in an application context.
 */
public interface IBPMAdapter {

    /**
     * @return the id of the new task
     */
    String create(IApplicationContext context, ITaskData taskData) throws BPMAdapterException;

    /**
     * @return the task of the id, or null when there is none
     */
    ITaskData getById(IApplicationContext context, String taskId) throws BPMAdapterException;

    /**
     * @return the tasks matching every filter, in the order of the criteria, from the first
     *         record (0-based) at most recordsToReturn of them
     */
    List<ITaskData> listTasks(IApplicationContext context, List<ITaskFilter> filters, List<ISortCriteria> sortCriteria,
            int firstRecord, int recordsToReturn) throws BPMAdapterException;

    void update(IApplicationContext context, ITaskData taskData) throws BPMAdapterException;

    void updateTaskAttributes(IApplicationContext context, String taskId, Map<String, Object> params)
            throws BPMAdapterException;

    void addAttachment(IApplicationContext context, String taskId, IAttachment attachment) throws BPMAdapterException;

    void claimTask(IApplicationContext context, ITaskData taskData) throws BPMAdapterException;

    void releaseTask(IApplicationContext context, String taskId) throws BPMAdapterException;

    void assignTask(IApplicationContext context, String taskId, String userName) throws BPMAdapterException;

    /**
     * @return the names of the groups (roles) whose users may own the task
     */
    List<String> potentialTaskOwners(IApplicationContext context, String taskId) throws BPMAdapterException;

    List<ITaskActionType> getTaskActions(IApplicationContext context, String taskId) throws BPMAdapterException;

    void executeAction(IApplicationContext context, ITaskData taskData, String actionName) throws BPMAdapterException;
}

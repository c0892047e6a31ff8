package com.valmeto.mdm.loadbalance;

/**
 * Hands the tasks of a job to its workers.
 */
public interface TaskManager {

    /**
     * @return the next task, or null when none is ready yet
     */
    Object getTask() throws Exception;

    /**
     * @return false once every task has been handed out
     */
    boolean hasMoreTasks();
}

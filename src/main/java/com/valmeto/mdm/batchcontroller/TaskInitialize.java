package com.valmeto.mdm.batchcontroller;

/**
 * Prepares each worker of a batch job before the workers take tasks.
 */
public interface TaskInitialize {

    /**
     * Runs on the worker's own thread; every worker of the job is prepared before any takes a task.
     */
    void initialize(int workerId) throws Exception;
}

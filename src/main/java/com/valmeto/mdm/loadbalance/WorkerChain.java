package com.valmeto.mdm.loadbalance;

/**
 * The work a job's workers do on each task.
 */
public interface WorkerChain {

    void process(Object task) throws Exception;
}

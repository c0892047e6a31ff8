package com.valmeto.mdm.loadbalance;

import org.apache.log4j.Logger;

/**
 * Stand-in for the balancer that spreads a job's workers over the batch servers of the database:
 * no batch server is reached, and the workers run in this process, as MultiThreadBalancer runs
 * them.
 */
public class DistributedLoadBalancer extends MultiThreadBalancer {

    private static final Logger LOGGER = Logger.getLogger(DistributedLoadBalancer.class);

    @Override
    public Job create(String jobName, int nThreads, WorkerChain workerChain, TaskManager taskManager)
            throws Exception {
        LOGGER.info("No batch servers for " + getDatabaseId() + ": job " + jobName + " runs in this process");
        return super.create(jobName, nThreads, workerChain, taskManager);
    }
}

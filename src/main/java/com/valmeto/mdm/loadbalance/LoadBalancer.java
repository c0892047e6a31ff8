package com.valmeto.mdm.loadbalance;

/**
 * Creates the jobs of a database's batch work: how many workers a job gets and where they run.
 */
public abstract class LoadBalancer {

    private String databaseId;

    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    /**
     * @return a job named jobName whose workers run the chain on the tasks of the task manager,
     *         with nThreads workers or as many as the balancer allows
     */
    public abstract Job create(String jobName, int nThreads, WorkerChain workerChain, TaskManager taskManager)
            throws Exception;
}

package com.valmeto.mdm.loadbalance;

/**
 * A worker that runs the job's worker chain on each task in this process.
 */
public class LocalWorker extends Worker<Object> {

    private final WorkerChain workerChain;

    public LocalWorker(WorkerChain workerChain) {
        this.workerChain = workerChain;
    }

    @Override
    public void process(Object task) throws Exception {
        workerChain.process(task);
    }
}

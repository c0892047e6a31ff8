package com.valmeto.mdm.loadbalance;

import java.util.ArrayList;
import java.util.List;

public class MultiThreadBalancer extends LoadBalancer {

    /**
     * Creates a new job. The number of workers is taken from
     * {@link #getThreadCount(int)}, which may differ from the requested count.
     */
    @Override
    public Job create(final String jobName, final int nThreads,
    		final WorkerChain workerChain,
    		final TaskManager taskManager) throws Exception {
		final List<Worker<?>> workers = new ArrayList<>();

		// Both sides go through getThreadCount, so subclasses cap the worker count. A requested
		// count of 0 or less creates no workers.
		while (this.getThreadCount(workers.size()) < this
				.getThreadCount(nThreads)) {
			workers.add(new LocalWorker(workerChain));
		}

		return new Job(jobName, taskManager, workers);
    }

    protected int getThreadCount(int nThreads) {
        return nThreads;
    }
}

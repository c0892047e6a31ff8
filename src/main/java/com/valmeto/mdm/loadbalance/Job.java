/*
 * Coordinates a fixed set of workers. start or startAsync wraps each worker in a ControllerThread
 * that shares this job, the task manager and two latches sized to the worker count.
 * waitForCompletion blocks on this object's monitor until setNoMoreTasks clears hasMoreTasks. It
 * then awaits the done latch and each controller's own completion. The protected monitor methods
 * forward to a single WorkerMonitor shared by every controller.
 */
package com.valmeto.mdm.loadbalance;

import com.valmeto.mdm.batchcontroller.TaskInitialize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class Job {
	private static final Logger LOGGER = Logger.getLogger(Job.class);

    private final String jobName;
    private final List<Worker<?>> workers;
    private final TaskManager taskManager;
    private final List<ControllerThread> controllers = new ArrayList<ControllerThread>();
    private final WorkerMonitor workerMonitor = new WorkerMonitor();
    private final CountDownLatch workersInitializedSignal;
    private final CountDownLatch workersDoneSignal;
    private boolean hasMoreTasks = true;

    Job(String name, TaskManager taskManager, List<Worker<?>> workers) {
    	this.jobName = name;
        this.workers = workers;
        this.taskManager = taskManager;
        // Both latches count one per worker, so three workers need three count-downs before await
        // returns.
        workersInitializedSignal = new CountDownLatch(workers.size());
        workersDoneSignal = new CountDownLatch(workers.size());
    }

    public int getThreadCount() {
    	return this.workers.size();
    }

    public void start(TaskInitialize taskInitialize) {
    	for (int id = 0; id < this.workers.size(); id++) {
    		Worker worker = this.workers.get(id);
	    	// Controllers are named from the job name and index, for example "import-0" and
	    	// "import-1".
	    	final String name = this.jobName + "-" + id;
	        final ControllerThread controllerThread = new ControllerThread(this, this.taskManager, worker,
								                                        taskInitialize, name, id,
								                                        workersInitializedSignal, workersDoneSignal);
	        this.controllers.add(controllerThread);
	        controllerThread.start();
    	}
    }

    public void startAsync(TaskInitialize taskInitialize) {
    	for (int id = 0; id < this.workers.size(); id++) {
    		Worker worker = this.workers.get(id);
	    	final String name = this.jobName + "-" + id;
	        final ControllerThread controllerThread = new ControllerThread(this, this.taskManager, worker,
                                                                        taskInitialize, name, id,
                                                                        workersInitializedSignal, workersDoneSignal);
	        this.controllers.add(controllerThread);
	        // run() executes the controller on the calling thread, so each worker runs in turn and
	        // the loop advances only after it returns.
	        controllerThread.run();
    	}
    }

    public void waitForCompletion() {
		synchronized (this) {
			// The loop re-checks the flag after every wake-up. An interrupt is logged and the wait
			// resumes rather than ending early.
			while (hasMoreTasks) {
				try {
					wait();
				} catch (InterruptedException ignored) {
					LOGGER.warn(ignored);
				}
			}
		}

                try {
                    // Interruption here is only logged, and shutdown continues without waiting for
                    // the rest of the workers.
                    this.workersDoneSignal.await();
                } catch (InterruptedException e) {
                    LOGGER.warn(e);
                }
                LOGGER.info("No more tasks. Closing worker threads. Job: " + this.jobName);
        for (final ControllerThread controller : this.controllers) {
            controller.waitForCompletion();
        }

		LOGGER.info("All threads are closed.");
    }

    /**
     * Synchronizes on the same monitor as waitForCompletion, and notifyAll releases the threads
     * blocked there.
     */
    protected void setNoMoreTasks() {
		synchronized (this) {
			this.hasMoreTasks = false;
			this.notifyAll();
		}
	}

    protected void addWorkerToMonitor() {
        workerMonitor.addWorker();
    }

    protected void removeWorkerFromMonitor() {
        workerMonitor.removeWorker();
    }

    /**
     * Can block the calling worker and propagates InterruptedException to it.
     */
    protected void askMonitorForPermissionToSleep() throws InterruptedException {
        workerMonitor.makeWorkerSleepIfPossible();
    }

    protected void askMonitorToWakeUpAWorker() {
        workerMonitor.wakeUpWorker();
    }
}

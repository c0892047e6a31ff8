/*
 * One thread per worker, sharing two latches with the job's other threads: initializedSignal holds
 * every worker back until all have initialized, and doneSignal reports that this thread has
 * stopped. After the latch it loops on the task manager, sleeping through the job's monitor when
 * no task is ready. However the loop ends, the finally blocks remove it from the monitor, call
 * setNoMoreTasks, wake one worker and count down doneSignal.
 */
package com.valmeto.mdm.loadbalance;

import com.valmeto.mdm.batchcontroller.TaskInitialize;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * The thread of one worker of a job: it prepares the worker, waits until every worker is
 * prepared, then hands the worker the tasks it takes from the task manager until there are no
 * more; a worker that finds no task ready sleeps through the job's monitor.
 */
class ControllerThread extends Thread {

    private static final Logger LOGGER = Logger.getLogger(ControllerThread.class);

    private final Job job;

    private final TaskManager taskManager;

    private final Worker<Object> worker;

    private final TaskInitialize taskInitialize;

    private final int id;

    private final CountDownLatch initializedSignal;

    private final CountDownLatch doneSignal;

    /**
     * Storing the worker as Worker<Object> lets it take the Object that getTask returns; a task of
     * a type the worker's process does not accept can fail with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    ControllerThread(Job job, TaskManager taskManager, Worker<?> worker, TaskInitialize taskInitialize, String name,
            int id, CountDownLatch initializedSignal, CountDownLatch doneSignal) {
        super(name);
        this.job = job;
        this.taskManager = taskManager;
        this.worker = (Worker<Object>) worker;
        this.taskInitialize = taskInitialize;
        this.id = id;
        this.initializedSignal = initializedSignal;
        this.doneSignal = doneSignal;
    }

    @Override
    public void run() {
        try {
            try {
                if (taskInitialize != null) {
                    taskInitialize.initialize(id);
                }
            } finally {
                // Counting down in finally means a failed initialization still releases the other
                // workers at await instead of leaving them blocked forever.
                initializedSignal.countDown();
            }
            initializedSignal.await();
            job.addWorkerToMonitor();
            try {
                while (taskManager.hasMoreTasks()) {
                    Object task = taskManager.getTask();
                    if (task == null) {
                        job.askMonitorForPermissionToSleep();
                    } else {
                        job.askMonitorToWakeUpAWorker();
                        worker.process(task);
                    }
                }
            } finally {
                // Runs even when process throws, so this worker leaves the monitor's count that
                // addWorkerToMonitor added to.
                job.removeWorkerFromMonitor();
            }
        } catch (Exception e) {
            LOGGER.error("Worker " + getName() + " failed", e);
        } finally {
            // Runs on every exit, so a worker sleeping in the monitor is woken rather than waiting
            // for a wake-up this thread will no longer send.
            job.setNoMoreTasks();
            job.askMonitorToWakeUpAWorker();
            doneSignal.countDown();
        }
    }

    /**
     * If interrupted, this returns before the thread has finished, restoring the interrupt flag so
     * the caller can see it.
     */
    void waitForCompletion() {
        try {
            join();
        } catch (InterruptedException e) {
            LOGGER.warn(e);
            Thread.currentThread().interrupt();
        }
    }
}

package com.valmeto.mdm.loadbalance;

/**
 * Keeps the workers of a job that find no task ready from polling all at once: one stays awake and
 * looks again after a short pause, the others sleep until woken.
 */
class WorkerMonitor {

    private static final long PAUSE_MILLIS = 100;

    private int workers;

    private int sleeping;

    synchronized void addWorker() {
        workers++;
    }

    synchronized void removeWorker() {
        workers--;
        notify();
    }

    /**
     * Sleeps until woken while another worker is awake; the last awake worker only pauses.
     */
    synchronized void makeWorkerSleepIfPossible() throws InterruptedException {
        if (workers - sleeping > 1) {
            sleeping++;
            try {
                wait();
            } finally {
                sleeping--;
            }
        } else {
            wait(PAUSE_MILLIS);
        }
    }

    synchronized void wakeUpWorker() {
        notify();
    }
}

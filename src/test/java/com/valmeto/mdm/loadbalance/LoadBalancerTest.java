/*
 * Creates jobs from the balancers and checks how many worker threads each one gives, then runs a
 * multi-thread job over a shared queue of tasks. Tasks come from a TaskManager over a concurrent
 * queue that the workers poll from different threads. start takes a preparer fed with integers,
 * and waitForCompletion holds the test until all tasks are done.
 */
package com.valmeto.mdm.loadbalance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;

/**
 * How the balancers split a job into worker threads, and a job's run of its tasks.
 */
class LoadBalancerTest {

    private static TaskManager tasks(Queue<Object> queue) {
        return new TaskManager() {
            @Override
            public Object getTask() {
                // poll returns null once the queue is empty, and hasMoreTasks turns false at the
                // same point.
                return queue.poll();
            }

            @Override
            public boolean hasMoreTasks() {
                return !queue.isEmpty();
            }
        };
    }

    @Test
    void theSingleThreadBalancerGivesAJobOneWorkerAndTheOthersTheWorkersAsked() throws Exception {
        Queue<Object> none = new ConcurrentLinkedQueue<>();
        // The factory's true flag gives a one-worker balancer even when five workers are asked
        // for; without the flag the count asked for is kept.
        assertEquals(1, LoadBalancerFactory.getBalancer("ors", true).create("j", 5, task -> { }, tasks(none)).getThreadCount());
        assertEquals(0, new SingleThreadBalancer().create("j", 0, task -> { }, tasks(none)).getThreadCount());
        assertEquals(5, new MultiThreadBalancer().create("j", 5, task -> { }, tasks(none)).getThreadCount());
        assertEquals(3, LoadBalancerFactory.getBalancer("ors").create("j", 3, task -> { }, tasks(none)).getThreadCount());
    }

    @Test
    void aJobRunsEveryTaskOnItsWorkerThreadsAfterEachWorkerIsPrepared() throws Exception {
        Queue<Object> queue = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < 20; i++) {
            queue.add(i);
        }
        Set<Object> done = ConcurrentHashMap.newKeySet();
        Set<String> threads = ConcurrentHashMap.newKeySet();
        Set<Integer> prepared = ConcurrentHashMap.newKeySet();
        Job job = new MultiThreadBalancer().create("load", 3, task -> {
            // Every task sees three workers prepared, so start prepares each worker before any
            // task runs.
            assertEquals(3, prepared.size());
            threads.add(Thread.currentThread().getName());
            done.add(task);
        }, tasks(queue));
        job.start(prepared::add);
        job.waitForCompletion();
        assertEquals(20, done.size());
        // Workers are named after the job plus an index, load-0 to load-2.
        assertTrue(Set.of("load-0", "load-1", "load-2").containsAll(threads));
    }
}

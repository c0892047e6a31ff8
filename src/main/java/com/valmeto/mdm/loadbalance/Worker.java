package com.valmeto.mdm.loadbalance;

/**
 * A worker of a job: it processes the tasks its controller thread takes.
 */
public abstract class Worker<T> {

    public abstract void process(T task) throws Exception;
}

/*
 * Caps workers at one, and a request for zero still yields zero.
 */
package com.valmeto.mdm.loadbalance;

public class SingleThreadBalancer extends MultiThreadBalancer {
    @Override
    protected int getThreadCount(final int nThreads) {
        return (nThreads == 0) ? 0 : 1;
    }
}

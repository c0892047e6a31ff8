package com.quanotro.mrm.match.searcher;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.common.SipException;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

/**
 * SearcherDatabaseWorker Pool
 * <p>
 * A pool of SearcherDatabaseWorkers
 */

public class SearcherDatabaseWorkerPool {
    private int objCount;
    /**
     * Static, so the count is shared by every pool instance and rises on each initPool call,
     * including repeated calls on the same instance.
     */
    private static int poolNumber = 0;
    private GenericObjectPool pool;
    /**
     * Messages go to the SearcherDatabaseWorker logger, so that category's level settings control
     * this pool's output.
     */
    protected static final Logger log = Logger.getLogger(SearcherDatabaseWorker.class);

    /**
     * Initialize the pool
     * 
     * @param numberInPool
     *            maximum number of active workers
     */

    public synchronized void initPool(ConnectionData connectionData, String stripTableName, int numberInPool,
            int processorCount, int numberOfRanges) {
        log.info("initing the pool for " + stripTableName + " with maxActive of " + numberInPool);
        poolNumber++;
        // create a new pool factory
        pool = new GenericObjectPool(new SearcherDatabaseWorkerPoolFactory(connectionData, stripTableName,
                processorCount, numberOfRanges));
        // set pool options
        pool.setMaxActive(numberInPool);
        // no limit on idle workers
        pool.setMaxIdle(-1);
        // infinite time to wait if we run out
        pool.setMaxWait(-1);

    }

    /**
     * Get the pool number
     * 
     * @return the number of pools initialized so far
     */
    public int getNumber() {
        // This is the number of initPool calls across all pools, not an identifier for this pool.
        return poolNumber;
    }

    /**
     * Get an instance
     * 
     * @return a SearcherDatabaseWorker object from the pool
     * @throws Exception
     */

    public SearcherDatabaseWorker borrowSearcherDatabaseWorker() throws Exception {
        // Blocks while numberInPool workers are already borrowed, and creates a new worker through
        // makeObject when none is idle.
        SearcherDatabaseWorker temp = (SearcherDatabaseWorker) pool.borrowObject();

        return temp;
    }

    /**
     * Return an instance
     * 
     * @param client
     * @throws Exception
     */
    public void returnSearcherDatabaseWorker(SearcherDatabaseWorker client) throws Exception {
        pool.returnObject(client);
    }

    /**
     * Close the pool
     * 
     * @throws Exception
     */
    public void closePool() throws Exception {
        pool.close();
    }

    /**
     * Inner factory class that creates and destroys the pooled workers
     */
    private class SearcherDatabaseWorkerPoolFactory extends BasePoolableObjectFactory {
        private ConnectionData connectionData;
        private String stripTableName;
        private int processorCount;
        private int numberOfRanges;

        SearcherDatabaseWorkerPoolFactory(ConnectionData connectionData, String stripTableName, int processorCount,
                int numberOfRanges) {
            this.connectionData = connectionData;
            this.stripTableName = stripTableName;
            this.processorCount = processorCount;
            this.numberOfRanges = numberOfRanges;
        }

        // for all other methods, the no-operation
        // implementation in BasePoolableObjectFactory
        // will suffice

        /**
         * Create an instance that can be served by the pool
         */
        @Override
        public Object makeObject() throws SipException
        {
            // Counts workers created over the pool's lifetime; destroyObject never decrements it.
            objCount++;
            SearcherDatabaseWorker temp = new SearcherDatabaseWorker(connectionData, stripTableName, numberOfRanges);

            return temp;
        }

        /**
         * The pool calls this when it discards a worker, so the worker's close runs once for each
         * discarded worker.
         */
        @Override
        public void destroyObject(Object object) throws SipException {
            ((SearcherDatabaseWorker) object).close();

        }

    }

}

package com.quanotro.mrm.match.distributed;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.AppProperties;
import com.valmeto.mdm.batchcontroller.BatchJobUtil;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.MatchProperties;
import com.quanotro.mrm.match.Ranger;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.util.distributed.DistManager;
import com.quanotro.mrm.util.threads.ThreadMonitor;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Main class for the distributed match.  It starts the necessary distributed workers.
 */
public class DistMatch extends DistManager
{
    private static final Logger log = Logger.getLogger(DistMatch.class);

    // The minimum number of records to process before multithreading will be used.
    private int minRecForMultithreading;
    
    private Ranger match = null;
    private long totalMatches = 0;
    private long totalAutoMatches = 0;
    private boolean single = true;        // indicates if matching is running locally or across servers
    private boolean javaOnly = false;     // indicates if the active NZA is SIP DWA (NZA)

    /**
     * Constructor
     * @param cd - ConnectionData - connection data
     * @param baseFile - File - base Directory
     * @param serverURL - String - server URL
     * @param javaOnly true if the active NZA is SIP DWA, false otherwise
     * @throws SipException - SIP exception
     */
    public DistMatch(ConnectionData cd, File baseFile, String serverURL, boolean javaOnly) throws SipException
    {
        super(cd, baseFile, DIST_MATCH, serverURL);
        this.javaOnly = javaOnly;
        // The minimum number of records to process before multithreading will be used.
        minRecForMultithreading = AppProperties.getInstance().getIntProperty("com.quanotro.mrm.match.distributed.DistMatch.min_rec_for_multithreading", 1000);
    }

    /**
     * This method distributes the match work accross the servers.
     *
     * @param baseObjectName - String - base object name
     * @param baseObjectRowid - String - base object row ID
     * @param ruleSetName - String - rule set name
     * @param recsToProcess - int - number of records to process
     * @param serverThreadCount - int - the total number of threads
     * @param rowidJobCtrl rowid object
     * @throws SipException when an exception occurs
     */
    public void doDistMatch(String baseObjectName,
                            String baseObjectRowid,
                            String ruleSetName,
                            int recsToProcess,
                            int serverThreadCount,
                            String rowidJobCtrl) throws SipException
    {
        // Matching is spread across servers only when distributed match is enabled, more than one
        // server is registered, and the record count exceeds the per-server minimum times the
        // server count. With the default of 1000 and 3 servers, more than 3000 records are needed.
        // The flag is never set back to true, so later calls on this instance also take the
        // distributed path.
        if ( MatchProperties.isDistributedMatchEnabled() &&
                ( getNumberOfServers() > 1 ) && 
                ( recsToProcess > ( minRecForMultithreading * getNumberOfServers() ) ) ) {
            single = false;
        }

        if (single) {
        	// Multi thread, if possible
            log.debug("Only one server,running MATCH locally");
            match = new Ranger(connectionData, baseFile, javaOnly);
            // The local run uses the table numbered 0. substring(2) drops the first two characters
            // of the base object name, so a name shorter than two characters throws here.
            String tempFuzzyMatchTable = CmxmaBase.TEMP_FUZZY_MATCH_TABLE_N_PREFIX + "0_" + baseObjectName.substring(2);
            int optimalThreadCount = BatchJobUtil.getThreadCount(serverThreadCount, minRecForMultithreading, recsToProcess);
            // The local run passes -1 for both range bounds, where each distributed worker gets
            // its server's serverModStart and serverModEnd.
            match.doRanger(baseObjectName, baseObjectRowid, ruleSetName, tempFuzzyMatchTable, false, null,
                        optimalThreadCount, -1, -1, rowidJobCtrl);

        } else {
            startDistributedWorkers(baseObjectName, baseObjectRowid, ruleSetName, recsToProcess, rowidJobCtrl);
        }
    }

    /**
     * This method starts the workers for the distributed work.
     *
     * @param baseObjectName - String - base object name
     * @param baseObjectRowid - String - base object row ID
     * @param ruleSetName - String - rule set name
     * @param recsToProcess - int - number of records to process
     * @param rowidJobCtrl - rowid object
     * @throws SipException when an exception occurs
     */
    private void startDistributedWorkers(String baseObjectName,
                                         String baseObjectRowid,
                                         String ruleSetName,
                                         int recsToProcess,
                                         String rowidJobCtrl) throws SipException
    {
        // Distribute the work among the registered servers
        distributeWork(recsToProcess);
        int numberOfServers = getNumberOfServers();
        ThreadMonitor dMMonitor = new ThreadMonitor("DistMatchMonitor", 0);
        DistMatchWorker[] dMWorker = new DistMatchWorker[numberOfServers];

        for (int j=0; j<numberOfServers; ++j) {
            // Each worker gets its own temp fuzzy match table, numbered by its server index, so
            // parallel workers never write to the same table.
            String tempFuzzyMatchTable = CmxmaBase.TEMP_FUZZY_MATCH_TABLE_N_PREFIX + j + "_" + baseObjectName.substring(2);
            dMWorker[j] = new DistMatchWorker(baseObjectName, baseObjectRowid, ruleSetName,
                                              tempFuzzyMatchTable, getServer(j),
                                              getServerThreadCount(j), serverURL, serverModStart[j],
                                              serverModEnd[j], connectionData, rowidJobCtrl, javaOnly);
            dMMonitor.add(dMWorker[j]);
            dMWorker[j].start();
        }

        // The monitor starts only after every worker has been added to it.
        dMMonitor.start();

        try {
            // Wait for every worker before reading any counts.
            for (int j=0; j<numberOfServers; ++j) {
                dMWorker[j].join();
            }
        } catch (InterruptedException e1) {
            log.error("Could not join " + e1.getMessage());
            throw new SipException("SIP-nnnnn", null, null, e1);
        }

        try {

            // All workers have finished by now, so join returns at once and each worker's counts
            // are final.
            for (int j=0; j<numberOfServers; ++j) {
                dMWorker[j].join();
                log.debug("Show matches: total " + dMWorker[j].getTotalMatches() + " Auto " + dMWorker[j].getTotalAutoMatches());
                totalMatches += dMWorker[j].getTotalMatches();
                totalAutoMatches += dMWorker[j].getTotalAutoMatches();
            }
        } catch (InterruptedException e1) {
            log.error("Could not join " + e1.getMessage());
            throw new SipException("SIP-nnnnn", null, null, e1);
        }

        // Stop the monitor once all workers are done, and wait for it before checking their
        // results.
        dMMonitor.interrupt();
        try {
            dMMonitor.join();
        } catch (InterruptedException e) {
            log.error("Could not join " + e.getMessage());
            throw new SipException("SIP-nnnnn", null, null, e);
        }
        dMMonitor.checkResults("DistMatch");
    }

    /**
     * Get total matches
     * @return total matches from Ranger or total count of all worker's matches
     */
    public long getTotalMatches()
    {
        // Call only after doDistMatch; before that single is still true and match is null.
        if(single) {
            return match.getTotalMatches();

        } else {
            return totalMatches;
        }
    }

    /**
     * Get total auto-matches
     * @return total auto-matches from Ranger or total count of all worker's auto-matches
     */
    public long getAutoMatches()
    {
        // Call only after doDistMatch; before that single is still true and match is null.
        if(single) {
            return match.getAutoMatches();

        } else {
            return totalAutoMatches;
        }
    }

}

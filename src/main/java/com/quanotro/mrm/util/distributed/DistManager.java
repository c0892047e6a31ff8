package com.quanotro.mrm.util.distributed;

import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.cleanse.ReposCleanseMatchServer;
import com.torsanor.cmx.server.interact.caller.ServerUtil;
import com.quanotro.common.SipException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides a number of common objects and methods that distributed jobs need
 */
public class DistManager {

    protected ConnectionData connectionData;
    protected String baseFilename;
    protected File baseFile;
    protected String serverURL;                // this server URL
    private int countOfServers = 0;
    private float countOfNodes = 0;
    /**
     * Only the first countOfServers slots are filled; the rest stay null or zero.
     */
    private ReposCleanseMatchServer serverList[];
    protected int serverStartUOW[];        // UOW is the units of work
    protected int serverEndUOW[];            // any number of things depending on job type
    protected int serverModStart[];
    protected int serverModEnd[];
    public static int DIST_MATCH = 0;
    public static int DIST_CLEANSE = 1;

    private static final Logger log = Logger.getLogger(DistManager.class);

    /**
     * Constructor
     * <br>Constructs the class for use
     *
     * @param cd            connection data
     * @param baseFile      base file of incoming work
     * @param serverURL     server URL for this server
     * @param distType      type of job (match or cleanse)
     * @throws SipException
     */
    public DistManager(ConnectionData cd, File baseFile, int distType, String serverURL) throws SipException {
        connectionData = cd;
        File tempBaseFile = baseFile;
        log.debug("Temp file base that will be used:" + tempBaseFile.getPath());
        baseFilename = tempBaseFile.getPath();
        this.baseFile = baseFile;

        this.serverURL = serverURL;
        log.debug("This server is:" + serverURL);

        // Get the servers to be used
        getServers(distType);
    }

    /**
     * Reads the servers of this node and saves the ones fitting the job type for later use
     *
     * @param type DIST_MATCH (match) or DIST_CLEANSE
     * @throws SipException
     */
    private void getServers(int type) throws SipException {
        List<ReposCleanseMatchServer> rCMSList = null;
        try {
            rCMSList = ReposCleanseMatchServer.getCleanseDaemons(connectionData);
            String nodeidentifier = ServerCache.getServerCache().retreiveNodeName();
            // Keeps only servers whose node id equals this node's name. The list returned by
            // getCleanseDaemons must support remove.
            Iterator<ReposCleanseMatchServer> serverList = rCMSList.iterator();
            while (serverList.hasNext()) {
                if (!identifyNodeID(serverList.next().getServerUrl()).equals(nodeidentifier)){
                    serverList.remove();
                }
            }
        } catch (ReposException e) {
            throw new SipException("SIP-16143", e.getMessage(), null, e);
        }

        // Size the arrays
        this.serverList = new ReposCleanseMatchServer[rCMSList.size()];
        serverStartUOW = new int[rCMSList.size()];
        serverEndUOW = new int[rCMSList.size()];
        serverModStart = new int[rCMSList.size()];
        serverModEnd = new int[rCMSList.size()];

        // Go through the list and suck out servers that fit the criteria
        Iterator lIt = rCMSList.iterator();
        while (lIt.hasNext()) {
            ReposCleanseMatchServer rCMS =
                (ReposCleanseMatchServer) lIt.next();
            log.debug("Server:Port is " + rCMS.getServerName() + ":" + rCMS.getServerPort() +
                " Match " + rCMS.isMatchServer() +
                " Cleanse " + rCMS.isCleanseServer() +
                " Match Mode " + rCMS.getMatchExecutionMode() +
                " online flag " + !rCMS.isOffline());
            if (type == DIST_MATCH) {
                if (rCMS.isMatchServer() && (!rCMS.isOffline()) &&
                    ((rCMS.getMatchExecutionMode() == 1) || (rCMS.getMatchExecutionMode() == 3))) {
                    this.serverList[countOfServers] = rCMS;
                    // A server's power is capability multiplier times node count; countOfNodes is
                    // the sum over the included servers.
                    countOfNodes +=
                        rCMS.getNodeCapabilityMultiplier() * (float) rCMS.getServerNodeCount();
                    countOfServers++;
                    log.debug("Included MatchServer-- Server:Port is " + rCMS.getServerName() + ":" + rCMS.getServerPort() +
                        " Node Count " + rCMS.getServerNodeCount() +
                        " node Capability Multiplier " + rCMS.getNodeCapabilityMultiplier());
                }
            } else if (type == DIST_CLEANSE) {
                if (rCMS.isCleanseServer() && (!rCMS.isOffline()) &&
                    ((rCMS.getCleanseExecutionMode() == 1) || (rCMS.getCleanseExecutionMode() == 3))) {
                    this.serverList[countOfServers] = rCMS;
                    countOfNodes +=
                        rCMS.getNodeCapabilityMultiplier() * (float) rCMS.getServerNodeCount();
                    countOfServers++;

                    log.debug("Included CleanseServer-- Server:Port is " + rCMS.getServerName() + ":" + rCMS.getServerPort() +
                        " Node Count " + rCMS.getServerNodeCount() +
                        " node Capability Multiplier " + rCMS.getNodeCapabilityMultiplier());
                }
            }
        }
        log.debug("Number of servers :" + countOfServers + " Number of Nodes :" + countOfNodes);

        int currentNodeCount = 0;
        for (int i = 0; i < countOfServers; i++) {
            float thisNodePower =
                (this.serverList[i].getNodeCapabilityMultiplier() *
                    (float) this.serverList[i].getServerNodeCount());
            // Splits 0..999 by power share. For example, powers 1 and 3 (total 4) give 250, so
            // 0..249, then 250..999. A share that rounds to 0 gives an end one below its start.
            int rangeOfTotal = Math.round((thisNodePower / countOfNodes) * 1000);
            serverModStart[i] = currentNodeCount;
            currentNodeCount += rangeOfTotal - 1;
            serverModEnd[i] = currentNodeCount;
            currentNodeCount++;
        }
        // the last server takes the rest of the range
        if (countOfServers > 0) {
            // Rounding may leave the summed ranges short of or past 999, so the last server's end
            // is forced to 999.
            serverModEnd[countOfServers - 1] = 999;
        }

        for (int i = 0; i < countOfServers; i++) {
            log.debug("Work Range from 1000 for Server " + i + " is " + serverModStart[i] + " to " + serverModEnd[i]);
        }
    }

    /**
     * Returns the number of servers that are available
     */
    public final int getNumberOfServers() {
        return countOfServers;
    }

    /**
     * Returns a servers url without trailing slash
     *
     * @param server server index
     */
    protected final String getServer(int server) {
        // server must be below getNumberOfServers(); higher slots hold null.
        return serverList[server].getServerUrlWithoutTrailingSlash();
    }

    /**
     * Returns a the servers node count
     *
     * @param server server index
     */
    protected final int getServerThreadCount(int server) {
        return serverList[server].getServerNodeCount();
    }

    /**
     * Balances the work amongst the servers by their node count and capability.
     * Makes the UOW arrays for other jobs to use
     *
     * @param recsToProcess number of units of work
     */
    protected void distributeWork(int recsToProcess) throws SipException {
        // Same power weighting as the mod ranges. For example, 1000 units over powers 1 and 3
        // gives 0 to 250 and 250 to 1000. Each end equals the next start. The last end is
        // clamped to recsToProcess so rounding cannot leave it off.
        float UOWperStdNode = (float) recsToProcess / countOfNodes;
        int startPosition = 0;
        int amountOfWork;
        for (int i = 0; i < countOfServers; i++) {
            serverStartUOW[i] = startPosition;
            amountOfWork = Math.round(UOWperStdNode *
                ((float) serverList[i].getServerNodeCount() *
                    serverList[i].getNodeCapabilityMultiplier()));
            serverEndUOW[i] = startPosition + amountOfWork;
            if (i == countOfServers - 1) {
                serverEndUOW[i] = recsToProcess;
            }
            startPosition = serverEndUOW[i];
            log.debug("Server " + serverList[i].getServerName() + ":" + serverList[i].getServerPort() + " UOW from " +
                serverStartUOW[i] + " to " + serverEndUOW[i]);
        }
    }

    /**
     * Extracts the node ID used to compare servers
     *
     * @param serverUrl      The server URL
     * @return node id String
     */
    private String identifyNodeID(String serverUrl) {
        return ServerUtil.identifyCleanseServersNodeId(serverUrl);
    }
}

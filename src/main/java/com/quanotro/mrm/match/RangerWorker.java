/*
 * Runs one worker thread of a batch fuzzy-match job against a strip table, whose name is the
 * business table name plus "_STRP". The worker picks one of two styles in realRun. In range style
 * it first turns each input record from the producer queue into SSA key ranges and forwards them
 * to the range sorter. It then takes the sorted ranges back and either moves oversized ranges to
 * the hold queue (analyze mode) or reads every strip row in each range and compares it with that
 * range's candidates. In search style it reads the strip rows for each input record's own ranges
 * and compares them with that record. Matches go to the match gatherer queue for file loading or
 * into the match table through a batched insert on this worker's own JDBC connection. Each stage
 * ends by putting an empty marker object on its outgoing queue.
 */
package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StopWatch;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.batch.common.BatchConnectionFactory;
import com.valmeto.mdm.batch.common.Db2Util;
import com.quanotro.common.SipException;
import com.quanotro.common.encryption.DataEncryptor;
import com.quanotro.common.encryption.EncryptionManager;
import com.quanotro.mrm.util.threads.MatchThread;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Each instance owns its connection, prepared statements, matcher, counters and top-10 tables; the
 * static fields (numThreads, lockObject, dataEncryptor) are shared by every instance.
 */
public class RangerWorker extends MatchThread {
    private static final Logger log = Logger.getLogger(RangerWorker.class);
    /**
     * Shared workload map keyed by "from-to"; each range checked through validSearchRange adds its
     * comparison count and a sample of key fields under its key, so the same range seen by several
     * workers or transports accumulates in one entry.
     */
    private ConcurrentHashMap<String, Ranger.CompsAndData> searchRangesComparisonsMap;
    // These values are shared by all RangerWorkers in an execution, so they are static
    private static String lockObject = "outputLock";
    /**
     * Incremented by each constructor call across all instances; nothing shown decrements it.
     */
    private static int numThreads;
    /**
     * Input transports of records from the producer; an empty transport ends range generation or
     * search-style processing.
     */
    private final BlockingQueue<RangerNodeTransport> fromProducerQ;
    /**
     * Range generation forwards each transport here after filling its ranges, followed by one
     * empty transport as the end marker.
     */
    private final BlockingQueue<RangerNodeTransport> toRangeSorterQ;
    /**
     * Sorted ranges come back on this queue; an empty transport marks the end for the analyze and
     * match loops.
     */
    private final BlockingQueue<RangerNodeTransport> fromRangeSorterQ;
    /**
     * Set only when a match gatherer is supplied; used for file loading and for the end marker
     * sent by shutdownSummary.
     */
    private BlockingQueue<MatchRow> toMatchQ;
    // moveToHoldProcessor not needed in search mode
    private BlockingQueue<HoldRangeNode> toHoldQ;
    
    // These values are local to a particular RangerWorker (therefor non-static) and reset on a per-execution basis
    private int threadno;
    private long candidates;  // ALL potential search candidates, move to hold or evaluated, before greater than logic applied
    private long total_greater = 0;  // all candidates that are pushed to match routine for evaluation (match process)
    private long total_in_records;  // all unique records evaluated from input
    /**
     * Sum of candidate-count times range-count products for ranges sent to hold in analyze mode;
     * getCandidates subtracts it.
     */
    private long totalMatchesMovedToHold = 0;
    private long total_rejects_exact = 0;
    private long total_rejects_fuzzy = 0;
    /**
     * Rowid of the strip record read most recently; shown in the status text and recorded by
     * gatherSearchStats.
     */
    private long current_RowId;
    /**
     * Rows for the current range: set to the database count by validSearchRange, then reset to 0
     * and counted per row read by the matching loops.
     */
    private int cntThisRange = 0;
    /**
     * Saved by openDB before the degree is forced to 1, and written back by closeDB.
     */
    private String db2CurrentDegree = "";  // used to store the current degree setting on the DB2 connection

    //RangerNode currently being matched/analyzed
    private RangerNode currentRN = null;
    /**
     * Transport currently being drained by getNextSearchRange; null until its first take.
     */
    private RangerNodeTransport currentRNT = null;
    
    /**
     * Created by makeMatcher at the start of each matching run; the matcher-backed getters return
     * 0 while it is still null.
     */
    private Matcher mm = null;
    private Connection conn;
    private ConnectionData connectiondata;
    /**
     * All three SQL statements built in openDB read or count rows from this table.
     */
    private String stripTableName;
    private String stripTableRowid;
    /**
     * Separator handed to every MatchRow built for a match.
     */
    private char FLD_SEP;
    /**
     * Phase shown by getStatusString: 0 startup, 1 range generation, 2 matching, 3 finishing, 5
     * finished, 6 analysis, 7 search style.
     */
    private int runStatus;
    private SSAMeta mmeta;
    /**
     * Carries the batch search level and is passed as the reference when pooled SsaBase objects
     * are borrowed and returned; closed and set to null when a run ends.
     */
    private SsaBase ssaobj = null;
    /**
     * Size of the per-record array that get_ranges fills during range generation.
     */
    private int maxKeys;
    private boolean analyzeFlag;
    /**
     * Product limit for a range: candidate count times database count at or above this value
     * rejects the range, unless it equals DISABLE_MOVE_TO_HOLD_VALUE. Match and search runs
     * replace the constructor value with the dynamic-analysis setting.
     */
    private int thresholdToMoveToHold;
    /**
     * Prepared once per run in openDB; insertPS exists only when matches are inserted directly
     * rather than file-loaded.
     */
    private PreparedStatement searchPs = null, fetchCountPS = null, insertPS = null;
    /**
     * With maxFrom and maxTo this forms a descending top-10 of rows per range, kept by
     * gatherStats; in search style it is paired with maxRI instead.
     */
    private int[] MaxRange = new int[10];
    private String[] maxFrom = new String[10];
    private String[] maxTo = new String[10];
    /**
     * Strip rowid stored alongside each MaxRange entry by gatherSearchStats.
     */
    private long[] maxRI = new long[10];
    private String[] compMaxFrom = new String[10];
    private String[] compMaxTo = new String[10];
    private int[] compQnum = new int[10];
    private int[] compDBnum = new int[10];
    /**
     * Descending top-10 of candidate-times-database comparisons per range, kept in step with
     * compMaxFrom, compMaxTo, compQnum and compDBnum at the same index.
     */
    private int[] maxComparisonsPerRange = new int[10];
    /**
     * Loop indexes used by gatherStats, gatherSearchStats and printRangeSummary.
     */
    private int tempi, tempj;
    /**
     * Loaded from the match-less-than indicator in realRun; when set, a pair is only compared if
     * greater() holds for it.
     */
    private boolean isGreaterThanFlag = false;
    /**
     * Loaded from the match-only-once indicator in realRun; limits further comparisons once a
     * match is found.
     */
    private boolean isSingleMatchFlag = false;
    /**
     * Ranges that runMatchCheck left unmatched because validSearchRange rejected them.
     */
    private int skippedRanges = 0;
    /**
     * Unit-of-work bounds for range generation; an endUOW of -1 stores all ranges without
     * partition bounds.
     */
    private int startUOW, endUOW;
    private String ruleSetName;
    /**
     * Set in realRun; false selects search style, and printRangeSummary prints only while it is
     * true.
     */
    private boolean rangeStyle = true;
    private boolean fileLoad = false;  // if true, write to file, otherwise directly to database
    private String loadMatchTable = null;  // the match table to load
    private int batchSize = 0;  // the batch size for the load in the case of direct load (not file)
    /**
     * Starts at 1 and returns to 1 after each size-triggered batch and in openDB and closeDB, so
     * writeToDB executes the batch after exactly batchSize added rows.
     */
    private int cnt = 1;  // counter for batch operations

    /**
     * Accumulates time per activity, but only while perfInfo is on.
     */
    private final PerformanceMonitor perfMon = new PerformanceMonitor();
    /**
     * Static, so each constructor call replaces the encryptor seen by every worker with the one
     * the encryption manager returns now.
     */
    private static DataEncryptor dataEncryptor;
    /**
     * True only when an encryptor exists and the match key column is marked encrypted; sampled key
     * fields are then decrypted.
     */
    private boolean decryptKeyField = false;
    public static final int DISABLE_MOVE_TO_HOLD_VALUE = -1;  // -1 is used to specify that move to hold is never done
    /**
     * When true, an exception from process_match in range style is logged with both records and
     * that pair is skipped instead of ending the run.
     */
    boolean ignoreMatchExceptions;
    /**
     * Upper bound on key-field samples taken from each range's candidates for the workload map.
     */
    private int ssaDataSampleSize;

    /**
     * Wires this worker to the producer, range sorter and optional gatherer and hold-processor
     * queues, and reads load settings; no database work happens here. A null gatherer or hold
     * processor leaves its queue null, so the paths that put to that queue need it supplied. The
     * insert batch size defaults to 250 when the property is absent.
     */
    public RangerWorker(String bo_table, String skey_rowid,
            String ruleSetName, int threadNumber,
            ProducerInterface rproducer,
            RangeSorter rSorter,
            MatchGatherer matchGatherer,
            MoveToHoldProcessor moveToHoldProcessor,
            ConnectionData cd, char f_sep,
            SSAMeta meta,
            boolean rangerAnalyze,
            int thresholdToMove, int startUOW, int endUOW,
            ConcurrentHashMap<String, Ranger.CompsAndData> searchRangesComparisonsMapParam,
            String aloadMatchTable, int ssaDataSampleSize) throws SipException {
        // The SSA object uses the batch search level
        if (log.isInfoEnabled()) {
            log.info("Search Level for Batch Execution :" + meta.getBatchSearchLevel(ruleSetName));
            log.info("Search Level for Realtime Execution :" + meta.getSearchLevel(ruleSetName));
        }
        // The SSA object uses the batch search level, not the realtime level logged beside it.
        ssaobj = new SsaBase(meta.getKeyColumn(), meta.getKeyWidth(), meta.getBatchSearchLevel(ruleSetName), meta.getPopulation());
        maxKeys = ssaobj.getMaxKeys();
        this.threadno = threadNumber;
        numThreads++;
        this.fromProducerQ = rproducer.getQueue();
        this.toRangeSorterQ = rSorter.getToQueue();
        this.fromRangeSorterQ = rSorter.getFromQueue();
        this.startUOW = startUOW;
        this.endUOW = endUOW;
        this.searchRangesComparisonsMap = searchRangesComparisonsMapParam;
        if (matchGatherer != null) {
            this.toMatchQ = matchGatherer.getQueue();
        }
        if (moveToHoldProcessor != null) { // moveToHoldProcessor not needed in search mode
            this.toHoldQ = moveToHoldProcessor.getQueue();
        }

        setName("Ranger" + threadno);
        this.connectiondata = cd;
        this.stripTableName = bo_table + "_STRP";
        this.stripTableRowid = skey_rowid;
        this.FLD_SEP = f_sep;
        runStatus = 0;
        mmeta = meta;
        this.analyzeFlag = rangerAnalyze;
        this.thresholdToMoveToHold = thresholdToMove;
        this.ruleSetName = ruleSetName;
        this.loadMatchTable = aloadMatchTable;
        // Chooses file loading, where matches travel through the gatherer queue, or direct
        // inserts, based on the database type and the target match table.
        this.fileLoad = MatchTableLoader.isFileLoaderShouldBeUsed(connectiondata.getDatabaseType(), this.loadMatchTable);
        this.batchSize = AppProperties.getInstance().getIntProperty("cmx.server.match.loader_batch_size", 250);
        if (log.isDebugEnabled()) {
            log.debug(this.fileLoad ? "File loading is used" : "Direct database loading is used, batch size is " + this.batchSize);
        }
        this.ignoreMatchExceptions = MatchProperties.ignoreMatchExceptions(connectiondata.getDatabaseId(), bo_table);
        this.ssaDataSampleSize = ssaDataSampleSize;
        dataEncryptor = EncryptionManager.getInstance().getDataEncryptor();
        // Decryption is turned on only when an encryptor exists and the key column is also marked
        // encrypted.
        if (dataEncryptor != null) {
            if (EncryptionManager.getInstance().isMatchFieldEncrypted(mmeta.getDatabaseId(), mmeta.getBOName(), mmeta.getKeyColumn())) {
                decryptKeyField = true;
            }
        }
    }

    @Override
    protected String getStatusString() {
        // Builds a one-line status from runStatus and the live counters; any code without a case
        // gets the unknown-state text.
        switch (runStatus) {
        case 0:
            return "Startup";
        case 1:
            return "Range Generation - Ranges Generated: " + this.rangesCreated;
        case 2: {
            if (mm == null) {
                return "Matching Initialization";
            }
            // Reads currentRN once into a local so the null check and the later getters use the
            // same node even if the worker moves on meanwhile.
            RangerNode wNode = currentRN;
            if (wNode == null) {
                return "Matching TCan:" + candidates + " Tgr:" + total_greater + " TSSA:" + mm.getTotalSSA() + " TM:"
                        + totalMatches + " TR:" + total_ranges_processed + " Cur RI:" + current_RowId
                        + " Waiting for data from sorter ";
            } else {
                // CompsPerRange widens the candidate count to long before multiplying; for example
                // 300 candidates times 10,000 rows counted so far gives 3,000,000.
                return "Matching TCan:" + candidates + " Tgr:" + total_greater + " TSSA:" + mm.getTotalSSA() + " TM:"
                        + totalMatches + " TR:" + total_ranges_processed + " Cur RI:" + current_RowId + " Cur Range:"
                        + wNode.getfrom() + " to " + wNode.getto() + " CompsPerRange:"
                        + ((long) wNode.getCandidateCount() * cntThisRange);
            }
        }
        case 3:
            return "Job Finishing";
        case 4:
            return "Job Interuppted External Error";
        case 5:
            return "Job Finished. Waiting for join to main thread";

        case 6: {
            if (currentRN == null) {
                return "Matching Analysis Initialization";
            }
            // getCandidates is used here, so comparisons sent to hold are excluded from the
            // analysis figure.
            return "Matching Analysis TCan:" + getCandidates() + " TR:" + total_ranges_processed;
        }
        case 7:
            if (mm == null) {
                return "Range searching Initialization";
            }
            return "Range searching TCan:" + candidates + " Tgr:" + total_greater + " TSSA:" + mm.getTotalSSA()
                    + " TM:" + totalMatches + " TR:" + total_ranges_processed + " Cur RI:" + current_RowId
                    + " Cur Can:" + cntThisRange;
        default:
            return "Ranger Worker Unknown state";
        }
    }

    @Override
    protected String getPerfString() {
        return perfMon.toString();
    }

    private long totalMatches = 0;
    private long rangesCreated = 0;
    private long total_ranges_processed = 0;
    private long dbRecsRead = 0;

    public long getCandidates() {
        // Example: 5,000 counted candidates with 1,200 moved to hold reports 3,800.
        return this.candidates - this.totalMatchesMovedToHold;
    }

    public long getGreater() {
        return this.total_greater;
    }

    public long getSSA() {
        // This and the matcher-backed getters below return 0 until makeMatcher has run, since mm
        // starts null.
        if (mm == null) {
            return 0;
        } else {
            return mm.getTotalSSA();
        }
    }

    public long getTotalMatchCalls() {
        if (mm == null) {
            return 0;
        } else {
            return mm.getTotalCalls();
        }
    }

    public long getTotalRejectsFromExact() {
        if (mm == null) {
            return 0;
        } else {
            return mm.getTotalRejectsFromExact();
        }
    }

    public long getTotalRejectsFromSsa() {
        if (mm == null) {
            return 0;
        } else {
            return mm.getTotalRejectsFromSsa();
        }
    }

    public long getLwmCount() {
        if (mm == null) {
            return 0;
        } else {
            // The lwm counters are read directly from the matcher's fields.
            return mm.lwm_count;
        }
    }

    public long getLwmAccepted() {
        if (mm == null) {
            return 0;
        } else {
            return mm.lwm_accepted;
        }
    }

    public long getLwmRejected() {
        if (mm == null) {
            return 0;
        } else {
            return mm.lwm_rejected;
        }
    }

    public long getLwmUndecided() {
        if (mm == null) {
            return 0;
        } else {
            return mm.lwm_undecided;
        }
    }

    public long getDBRecsRead() {
        return dbRecsRead;
    }

    public long getRangesCreated() {
        return rangesCreated;
    }

    public long getRangesProcessed() {
        return total_ranges_processed;
    }

    public long getMatchesMovedToHold() {
        return totalMatchesMovedToHold;
    }

    /**
     * Besides testing the threshold, this sets cntThisRange to the range's database count and,
     * through getRangeCountForRangerNode, adds the range to the workload map on every call.
     * Example: 40 candidates and 500 strip rows give 20,000; with a threshold of 10,000 the range
     * is rejected, while a threshold of -1 never rejects it. SQL errors become SIP-16076.
     */
    private boolean validSearchRange(RangerNode rn) throws SipException {
        /*
        Gets the count of potential candidates in the range in the database. If the product of that
        count and the number of candidates in the ranger node reaches the move to hold threshold
        (and move to hold is not disabled), false is returned. Otherwise, true is returned.
         */

        long rangeCount = 0;
        try {
            if (perfInfo) {
                perfMon.timer.start();
            }
            rangeCount = getRangeCountForRangerNode(rn);
            // Narrowed to int for the counters and top-10 tables that use cntThisRange.
            cntThisRange = (int) rangeCount;
            if (perfInfo) {
                perfMon.dbReadCount += perfMon.timer.getLapTime();
            }
            if ((rn.getCandidateCount() * rangeCount >= thresholdToMoveToHold)
                    && thresholdToMoveToHold != DISABLE_MOVE_TO_HOLD_VALUE) {
                if (log.isInfoEnabled()) {
                    log.info("Large Range between '" + rn.getfrom() + "' and '" + rn.getto() + "', Search:"
                            + rn.getCandidateCount() + " DB:" + rangeCount + "= Total:"
                            + (rn.getCandidateCount() * rangeCount));
                }
                return false;
            }
            // In analyze mode only accepted ranges enter the top-10 tables; rejected ranges return
            // before this.
            if (analyzeFlag) {
                gatherStats();
            }
            return true;
        } catch (SQLException e) {
            log.error(" SQL Exception in Match Threshold processing ", e);
            throw new SipException("SIP-16076", e.getLocalizedMessage(),
                    null, e);
        }

    }/* end validSearchRange */

    /**
     * Keeps two descending top-10 tables by insertion: find the first slot whose value is not
     * larger, shift the lower entries down one place so the tenth drops off, and write the current
     * range there. Example: MaxRange holding 900, 500, 0 and cntThisRange 600 skips slot 0, shifts
     * slots 1 to 8 down and stores 600 in slot 1. A tie lands ahead of the equal entry. Reads
     * currentRN, which must be set first.
     */
    private void gatherStats() {

        for (tempi = 0; tempi < 10; tempi++) {
            if (cntThisRange < MaxRange[tempi]) {
                continue;
            }
            for (tempj = 9; tempj > tempi; tempj--) {
                MaxRange[tempj] = MaxRange[tempj - 1];
                maxFrom[tempj] = maxFrom[tempj - 1];
                maxTo[tempj] = maxTo[tempj - 1];
            }
            MaxRange[tempi] = cntThisRange;
            maxFrom[tempi] = currentRN.getfrom();
            maxTo[tempi] = currentRN.getto();
            break;
        }

        /*
        Keep the top 10 comparison counts for a range.
         */
        for (tempi = 0; tempi < 10; tempi++) {
            // Same insertion for the comparison product, with the candidate count and database
            // count kept at the matching index.
            if ((currentRN.getCandidateCount() * cntThisRange) < maxComparisonsPerRange[tempi]) {
                continue;
            }
            for (tempj = 9; tempj > tempi; tempj--) {
                maxComparisonsPerRange[tempj] = maxComparisonsPerRange[tempj - 1];
                compMaxFrom[tempj] = compMaxFrom[tempj - 1];
                compMaxTo[tempj] = compMaxTo[tempj - 1];
                compQnum[tempj] = compQnum[tempj - 1];
                compDBnum[tempj] = compDBnum[tempj - 1];
            }
            maxComparisonsPerRange[tempi] = (currentRN.getCandidateCount() * cntThisRange);
            compMaxFrom[tempi] = currentRN.getfrom();
            compMaxTo[tempi] = currentRN.getto();
            compQnum[tempi] = currentRN.getCandidateCount();
            compDBnum[tempi] = cntThisRange;
            break;
        }
    }/* end gatherStats */

    /**
     * Search-style counterpart: keeps the ten largest per-record row counts together with the
     * strip rowid current when that record finished.
     */
    private void gatherSearchStats() {
        for (tempi = 0; tempi < 10; tempi++) {
            if (cntThisRange < MaxRange[tempi]) {
                continue;
            }
            for (tempj = 9; tempj > tempi; tempj--) {
                MaxRange[tempj] = MaxRange[tempj - 1];
                maxRI[tempj] = maxRI[tempj - 1];
            }
            MaxRange[tempi] = cntThisRange;
            maxRI[tempi] = current_RowId;
            break;
        }
    }/* end gatherSearchStats */

    /**
     * fetchStrpCountForThisRangerNode() queries the strip table for the count
     * of potential candidate match recs in the current range.
     *
     * @param rn
     *            The RangerNode.
     * @return rangeCount The count of potential candidate match recs.
     * @throws SQLException
     */
    public long fetchStrpCountForThisRangerNode(RangerNode rn) throws SQLException {
        long rangeCount = 0;
        // Returns 0 without querying when the statement is not prepared, the node is null or
        // either bound is null.
        if (fetchCountPS != null && rn != null && rn.getfrom() != null && rn.getto() != null) {
            fetchCountPS.setString(1, rn.getfrom());
            fetchCountPS.setString(2, rn.getto());
            try (ResultSet fetchCountRS = fetchCountPS.executeQuery()) {
                // A count query yields one row; the loop keeps the last value read.
                while (fetchCountRS.next()) {
                    rangeCount = fetchCountRS.getInt(1);
                }
            }
        }
        return rangeCount;
    }

    /**
     * Takes the key field out of a candidate's SSA data: characters 1 to 3 hold its length as
     * decimal digits and the field starts at index 4. Example: when characters 1 to 3 are "012",
     * the 12 characters at indexes 4 to 15 are returned. A null node gives an empty string, and
     * the slice is decrypted when decryptKeyField is set.
     */
    private String getKeyfieldData(MatchNode mnParam) {
        String keyField = "";
        if (mnParam != null) {
            String mnSsaData = mnParam.getData();
            int startIndex = 4;
            int keyFieldLength = Integer.parseInt(mnSsaData.substring(1, 4));
            int endIndex = keyFieldLength + startIndex;
            keyField = mnSsaData.substring(startIndex, endIndex);
            if (decryptKeyField) {
                keyField = dataEncryptor.decrypt(keyField);
            }
        }
        return keyField;
    }

    /**
     * Adds this range's comparison count (candidate count times stored database count) and up to
     * ssaDataSampleSize key-field samples to the shared map under "from-to". An existing entry has
     * the new count added to its comparison counts and the samples appended; otherwise a new entry
     * is created. Samples come from the first match nodes in the array, and null nodes are passed
     * over.
     */
    private void populateSearchRangesWorkloadMap(RangerNode currentRNParam) {
        String rangeKey = currentRNParam.getfrom() + "-" + currentRNParam.getto();
        // Reads the database count from the node, so getRangeCountForRangerNode must store it
        // there before calling this.
        BigInteger currentRNComparisons = BigInteger.valueOf(currentRNParam.getCandidateCount() * currentRNParam.getNumFuzzyCandidatesInRange());
        //Sample the ssa data
        List<String> ssaData = new ArrayList<>();
        if (currentRNParam.getMatchNodeArray() != null) {
            // Bounded by both the sample size and the candidate count, so a sample size of 0 takes
            // no samples.
            for (int i = 0; i < ssaDataSampleSize && i < currentRNParam.getCandidateCount(); i++) {
                MatchNode sampleMn = currentRNParam.getMatchNodeArray()[i];
                if (sampleMn != null) {
                    String keyData = getKeyfieldData(sampleMn);
                    if (keyData == null) {
                        log.error("keyData is null, should not happen, rangeKey: " + rangeKey
                                + ", currentRNComparisons: " + currentRNComparisons);
                        continue;
                    }
                    ssaData.add(keyData);
                }
            }
        }
        // An existing entry's collections are changed in place; the put stores the same object
        // again.
        if (this.searchRangesComparisonsMap.containsKey(rangeKey)) {
            Ranger.CompsAndData existingComparisonsAndData = this.searchRangesComparisonsMap.get(rangeKey);
            existingComparisonsAndData.getComparisonCounts().add(currentRNComparisons);
            existingComparisonsAndData.getSsaData().addAll(ssaData);
            this.searchRangesComparisonsMap.put(rangeKey, existingComparisonsAndData);
        } else {
            Ranger.CompsAndData newComparisonAndData = new Ranger.CompsAndData();
            newComparisonAndData.getComparisonCounts().add(currentRNComparisons);
            newComparisonAndData.getSsaData().addAll(ssaData);
            this.searchRangesComparisonsMap.put(rangeKey, newComparisonAndData);
        }
    }

    /**
     * getRangeCountForRangerNode() is called by validSearchRange().
     * It queries the database for the current range count unless the ranger node
     * already holds it. The count is returned.
     *
     * @param rn
     * @return rangeCount
     * @throws SQLException
     */
    private long getRangeCountForRangerNode(RangerNode rn) throws SQLException {
        long rangeCount = 0;
        if (perfInfo) {
            perfMon.timer.start();
        }
        // A stored count of 0 is treated as not yet fetched, so a range whose count really is 0 is
        // queried again on each call.
        if (rn.getNumFuzzyCandidatesInRange() == 0) {
            rangeCount = fetchStrpCountForThisRangerNode(rn);
            // Stored on the node so a later call for the same node skips the query.
            rn.setNumFuzzyCandidatesInRange(rangeCount);
        } else {
            rangeCount = rn.getNumFuzzyCandidatesInRange();
        }
        if (perfInfo) {
            perfMon.dbReadCount += perfMon.timer.getLapTime();
        }
        // Runs on every call, after the count is stored, because the comparison figure reads the
        // count from the node.
        this.populateSearchRangesWorkloadMap(rn);
        return rangeCount;
    }

    /**
     * runMatchAnalyze checks the ranges from the range sorter and moves those above the
     * threshold to hold.
     * @throws InterruptedException
     * @throws SipException
     */
    public void runMatchAnalyze() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
        }
        if (log.isInfoEnabled()) {
            log.info("Start Match Analize");
        }

        long timer = System.currentTimeMillis();

        try {
            while (true) {
                if (perfInfo) {
                    perfMon.timer.start();
                }
                // Blocks until the range sorter supplies a transport; an empty one ends the loop.
                RangerNodeTransport rnt = this.fromRangeSorterQ.take();
                if (perfInfo) {
                    perfMon.fromRangeSorter += perfMon.timer.getLapTime();
                }
                if (rnt.isEmpty()) {
                    break;
                }
                final int lCount = rnt.getCount();
                // Counted per transport before any checks, so rejected ranges are included.
                this.total_ranges_processed += lCount;
                /*
                 * The search ranges & comparisons counts workload map is populated
                 * for all ranges, whether they are moved to hold or not.
                 */

                for (int i = 0; i < lCount; i++) {
                    this.currentRN = rnt.getRangerNode(i);
                    if (!validSearchRange(currentRN)) {
                        // Move the current range to hold
                        if (perfInfo) {
                            perfMon.timer.start();
                        }
                        // A hold entry carries only the range bounds.
                        this.toHoldQ.put(new HoldRangeNode(currentRN.getfrom(), currentRN.getto()));
                        if (perfInfo) {
                            perfMon.toHold += perfMon.timer.getLapTime();
                        }
                        // for analyze mode, the candidates include what is moved to hold queue
                        this.totalMatchesMovedToHold += (currentRN.getCandidateCount() * cntThisRange);
                    }
                }
            }
        } finally {
            // Signal that we are done by sending a special instruction that
            // tells the hold processor to stop.
            if (perfInfo) {
                perfMon.timer.start();
            }
            // The empty HoldRangeNode is the hold processor's stop marker; it is sent in finally
            // so the processor stops even if checking fails or is interrupted.
            this.toHoldQ.put(new HoldRangeNode());
            if (perfInfo) {
                perfMon.toHold += perfMon.timer.getLapTime();
            }
            printRangeSummary();
            if (log.isInfoEnabled()) {
                log.info(getName() + " Total Matches moved to Hold  = " + totalMatchesMovedToHold);
                log.info(getName() + " Total Ranges Processed       = " + total_ranges_processed);
                log.info(getName() + " Total Candidates             = " + candidates);
                // The elapsed time is only computed when info logging is on.
                timer = System.currentTimeMillis() - timer;
                log.info(getName() + " Time for Analyze             = " + (timer / 1000) + " secs");
            }
        }
        if (perfInfo) {
            log.info("Completed Match Analize in " + runTimer.toStringLong());
        }
    }

    /*
     * This instantiates the mm and returns it
     */
    private Matcher makeMatcher() throws SipException {
        if (perfInfo) {
            perfMon.timer.start();
        }
        // isGreaterThanFlag must already be loaded by realRun, since the matcher receives its
        // value here.
        Matcher matcher = new Matcher(this.connectiondata, this.mmeta, this.stripTableRowid, this.ruleSetName,
                this.isGreaterThanFlag, this.threadno);
        if (perfInfo) {
            perfMon.newMatcher += perfMon.timer.getLapTime();
        }
        return matcher;
    }

    /* processMatchRange */
    /*
     * All RangerWorkers are searching the database for a range of records.  This means that they are 
     * actually querying the database for records that are larger than some minimum values and 
     * less than some maximum values.  This method is called to repeatedly query  the database for a range of records,
     * and perform the fuzzy comparisons (which is why a parameter (MatchNode object) is passed into the method)
     */
    private final void processMatchRange(MatchNode fileMatchNode) throws SipException, InterruptedException {
        DBGetter dbG = new DBGetter();

        try {
            // Binds the current range bounds; currentRN must already be set by getNextSearchRange.
            searchPs.setString(1, currentRN.getfrom());
            searchPs.setString(2, currentRN.getto());

            // Reset so cntThisRange counts only the strip objects read for this range, which
            // gatherStats records at the end.
            cntThisRange = 0;
            //TODO is more restructuring necessary for dbQuery and dbFetch
            if (perfInfo) {
                perfMon.timer.start();
            }
            try (ResultSet searchRs = searchPs.executeQuery()) {
                if (perfInfo) {
                    perfMon.dbQuery += perfMon.timer.getLapTime();
                }
                while (true) {
                    /*
                     * Get all the potential candidate records from the current range
                     * that meet the target criteria
                     */
                    if (perfInfo) {
                        perfMon.timer.start();
                    }
                    if (!searchRs.next()) {
                        break;
                    }
                    if (perfInfo) {
                        perfMon.dbFetch += perfMon.timer.getLapTime();
                    }
                    dbRecsRead++;
                    cntThisRange++;
                    // Each strip object's rowid is compared with every candidate's rowid, so it
                    // must be read before the candidate loop.
                    current_RowId = dbG.getRowidFromDB(searchRs, 1);
                    if (perfInfo) {
                        perfMon.timer.start();
                    }
                    String current_Data = dbG.getData(searchRs, 2, 3);
                    if (perfInfo) {
                        perfMon.dbFetch += perfMon.timer.getLapTime();
                    }
                    // The strip record becomes the file node; one MatchNode object is reused for
                    // every row and range.
                    fileMatchNode.updateMatchNode(current_RowId, current_Data);
                    // Rewinds the range's candidate list so each strip record is compared with all
                    // of that range's candidates.
                    currentRN.setfirst();

                    // A continue inside this do-while jumps to the setnext() condition, so a
                    // skipped candidate still advances the cursor.
                    do {
                        // Get the current MatchNode from the current "searchRange"
                        MatchNode searchMatchNode = currentRN.getMatchNode();

                        //Dont Match Self to Self
                        if (searchMatchNode.getRowId() == current_RowId) {
                            continue;
                        }
                        // Counted after the self check, so candidates covers every other pairing
                        // before the once-only and greater-than filters.
                        candidates++;
                        // Apply the "match once" criteria, if MATCH_ONLY_ONCE_IND = 1
                        if (isSingleMatchFlag && searchMatchNode.doesMatchExist()) {
                            continue;
                        }
                        // Apply the "match <" criteria, if MATCH_<_IND = 1
                        if (isGreaterThanFlag && !searchMatchNode.greater(fileMatchNode)) {
                            continue;
                        }

                        total_greater++;
                        // A fresh MatchResult per pair, filled in by process_match.
                        MatchResult mr = new MatchResult();
                        if (perfInfo) {
                            perfMon.timer.start();
                        }
                        try {
                            mm.process_match(searchMatchNode, fileMatchNode, false, mr);
                        } catch (Exception ex) {
                            // With ignoring on, the pair is logged and skipped; the continue moves
                            // to the next candidate.
                            if (this.ignoreMatchExceptions) {
                                log.error("Ignoring match exception (cmx.server.match.ignore_exceptions=true)", ex);
                                log.error("Search record Rowid: " + searchMatchNode.getRowId() + " data is "
                                        + searchMatchNode.getData());
                                log.error("File record Rowid: " + fileMatchNode.getRowId() + " data is "
                                        + fileMatchNode.getData());
                                continue;
                            } else {
                                // Otherwise the exception propagates and ends the range and the
                                // run.
                                throw ex;
                            }
                        }
                        if (perfInfo) {
                            perfMon.match += perfMon.timer.getLapTime();
                        }
                        if (mr.getRuleNumber() == 0 && log.isTraceEnabled()) {
                            log.trace("***MATCH TRACE - NO MATCH BETWEEN " + searchMatchNode.getRowId()
                                    + " and " + fileMatchNode.getRowId() + " - SCORE: " + mr.getScore()
                                    + ", RULE No: " + mr.getRuleNumber());
                            log.trace("***MATCH TRACE - NO MATCH - Search rowid: " + searchMatchNode.getRowId()
                                    + ", Search record: " + searchMatchNode.getData());
                            log.trace("***MATCH TRACE - NO MATCH - File rowid: " + fileMatchNode.getRowId()
                                    + ", File record: " + fileMatchNode.getData());
                        }
                        // A rule number above 0 means a rule matched; 0 means no match.
                        if (mr.getRuleNumber() > 0) {
                            totalMatches++;
                            if (log.isTraceEnabled()) {
                                log.trace("***MATCH TRACE - MATCH FOUND BETWEEN "
                                        + searchMatchNode.getRowId() + " and " + fileMatchNode.getRowId()
                                        + " - SCORE: " + mr.getScore()
                                        + " RULE No: " + mr.getRuleNumber());
                                log.trace("***MATCH TRACE - MATCH FOUND - Search rowid: "
                                        + searchMatchNode.getRowId() + " Search record: " + searchMatchNode.getData());
                                log.trace("***MATCH TRACE - MATCH FOUND - File rowid: "
                                        + fileMatchNode.getRowId() + " File record: " + fileMatchNode.getData());
                            }
                            if (isSingleMatchFlag) {
                                // Later strip records in this range then skip this candidate
                                // because doesMatchExist is checked above.
                                searchMatchNode.setMatchExists();
                            }
                            // Field order: candidate rowid, strip rowid, rule rowid, score,
                            // auto-merge flag.
                            MatchRow matchRow = new MatchRow(
                                    searchMatchNode.getRowId(),
                                    current_RowId,
                                    mm.getRuleRowId(mr.getRuleNumber()),
                                    mr.getScore(),
                                    mm.isAutoMerge(mr.getRuleNumber()), FLD_SEP);

                            // write to the file or directly to the DB
                            if (fileLoad) {
                                if (perfInfo) {
                                    perfMon.timer.start();
                                }
                                this.toMatchQ.put(matchRow);
                                if (perfInfo) {
                                    perfMon.toMatch += perfMon.timer.getLapTime();
                                }
                            } else {
                                // Direct loading adds the row to the insert batch, which may
                                // execute mid-range once batchSize rows have built up.
                                writeToDB(matchRow);
                            }
                        }
                    } while (currentRN.setnext());
                }
            }
            if (!fileLoad) {
                /*
                 * Flush the matches batched for this range before processing the next range
                 */
                if (perfInfo) {
                    perfMon.timer.start();
                }
                // Flushes rows still batched so they are written before the next range.
                // writeToDB's counter is not reset here, so the next size-triggered flush counts
                // on from where it stood.
                insertPS.executeBatch();
                if (perfInfo) {
                    perfMon.dbWrite += perfMon.timer.getLapTime();
                }
            }
        } catch (SQLException e) {
            throw new SipException("SIP-16105", e.getLocalizedMessage(),
                    null, e);
        }
        // Records this range's row count and comparison product in the top-10 tables; not reached
        // when an exception is thrown.
        gatherStats();

    }/* end processMatchRange */

    /**
     * Advances currentRN to the next ranger node and takes a new transport from the range sorter
     * when the current one runs out; returns false when the empty end marker arrives. Each node
     * returned adds one to total_ranges_processed. resetCount rewinds a newly taken transport
     * before its first getNextRangerNode.
     */
    public final boolean getNextSearchRange() throws InterruptedException {
        if (currentRNT == null) {
            if (perfInfo) {
                perfMon.timer.start();
            }
            currentRNT = this.fromRangeSorterQ.take();
            if (perfInfo) {
                perfMon.fromRangeSorter += perfMon.timer.getLapTime();
            }
            if (currentRNT.isEmpty()) {
                return false;
            }
            currentRNT.resetCount();
        }
        // getNextRangerNode returns null once the transport is used up, which triggers the take
        // below.
        currentRN = currentRNT.getNextRangerNode();
        // If we have run out of ranger nodes in the transport object, get
        //  another transport object from the range sorter queue
        if (currentRN == null) {
            if (perfInfo) {
                perfMon.timer.start();
            }
            currentRNT = this.fromRangeSorterQ.take();
            if (perfInfo) {
                perfMon.fromRangeSorter += perfMon.timer.getLapTime();
            }
            if (currentRNT.isEmpty()) {
                return false;
            }
            currentRNT.resetCount();
            currentRN = currentRNT.getNextRangerNode();
        }
        if (currentRN == null) {
            // This should not be possible, log an error and move on
            log.error("##@@ RN is null " + currentRN + " should not be possible");
        }
        this.total_ranges_processed++;
        return true;
    }/* end getNextSearchRange */

    /**
     * Sends the empty MatchRow end marker to the gatherer, closes the matcher if one was made,
     * then logs the top-10 tables and totals. The argument is the run's start time in
     * milliseconds, and the elapsed seconds are logged only at debug level. Called from finally
     * blocks, so it also runs after a failed run.
     */
    public final void shutdownSummary(long timer) throws InterruptedException, SipException {
        if (perfInfo) {
            perfMon.timer.start();
        }
        this.toMatchQ.put(new MatchRow()); // tell the Match Gatherer that we are done.
        if (perfInfo) {
            perfMon.toMatch += perfMon.timer.getLapTime();
        }

        if (mm != null) {
            mm.close();
        }

        printRangeSummary();

        if (log.isDebugEnabled()) {
            log.debug(getName() + " Total Ranges Processed  = " + this.total_ranges_processed);
            // Skipped ranges are only logged when dynamic analysis is on.
            if (mmeta.getMatchDynamicAnalysis() > 0) {
                log.debug(getName() + " Total Ranges Skipped    = " + this.skippedRanges);
            }
            log.debug(getName() + " Total Candidates        = " + this.candidates);
            log.debug(getName() + " Total Matches           = " + this.totalMatches);
            if (mm != null) {
                log.debug(mm.summary());
            }
            timer = System.currentTimeMillis() - timer;
            log.debug(getName() + " Time Match              = " + (timer / 1000) + " secs");
        }

    }// end shutdownSummary

    /**
     * Match loop used when the dynamic-analysis threshold is above 0: ranges failing
     * validSearchRange are counted as skipped instead of matched. Because validSearchRange runs
     * for each range, this path also fills the workload map, which runMatch does not.
     */
    public void runMatchCheck() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
            log.info("Start Match Check");
        }

        long timer = System.currentTimeMillis();

        MatchNode dbMatchNode;
        try {
            mm = makeMatcher();

            if (log.isDebugEnabled()) {
                log.debug("Matcher Rules:" + mm.toString());
            }

            // One MatchNode is reused for every strip record across all ranges.
            dbMatchNode = new MatchNode(mmeta);
            /*
             * Check the current range sorter.  If there is NOT range data to be matched, return false,
             * otherwise, return true.
             */
            while (getNextSearchRange()) {
                if (!validSearchRange(currentRN)) {
                    skippedRanges++;
                    continue;
                }
                processMatchRange(dbMatchNode);
            }
        } finally {
            // In finally so the gatherer always receives its end marker and the matcher is closed.
            shutdownSummary(timer);
        }

        if (perfInfo) {
            log.info("Completed Match Check in " + runTimer.toStringLong());
        }
    }// end runMatchCheck

    /**
     * Matches every range with no threshold check; runRangeStyle uses it when the dynamic-analysis
     * value is 0 or below.
     */
    public void runMatch() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
        }
        if (log.isInfoEnabled()) {
            log.info("Start Match");
        }
        long timer = System.currentTimeMillis();
        MatchNode dbMatchNode;
        try {
            mm = makeMatcher();

            if (log.isDebugEnabled()) {
                log.debug("Matcher Rules:" + mm.toString());
            }

            dbMatchNode = new MatchNode(mmeta);

            /*
             * Check the current range sorter.  If there is NOT range data to be matched, return false,
             * otherwise, return true.
             */
            while (getNextSearchRange()) {
                processMatchRange(dbMatchNode);
            }
        } finally {
            shutdownSummary(timer);
        }

        if (perfInfo) {
            log.info("Completed Match in " + runTimer.toStringLong());
        }

    }// end runMatch

    /**
     * Open the JDBC connection. The JDBC connection created in this method is NOT shared, meaning that it is for this
     * thread and this thread alone. The JDBC fetch size for the search prepared statement is taken from
     * the match properties.
     * After connection open, the preparedStatements for the count query, search query, and insert query are prepared
     * for use in the match logic.
     */
    private void openDB() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
            log.info("Start open DB");
        }
        // create a JDBC connection for the current thread.
        try {
            // The connection belongs to this worker alone and is released by closeDB.
            conn = BatchConnectionFactory.createConnection(connectiondata.getDatabaseId());
            //for DB2, get the current degree setting to reset after match is completed
            if (DatabaseType.DB2.isSameDatabase(connectiondata.getDatabaseType())) {
                // The DB2 degree is saved and then forced to 1 for this connection; closeDB writes
                // the saved value back.
                db2CurrentDegree = Db2Util.getDegree(conn);
                Db2Util.setDegree(conn, "1");
            }
        } catch (Exception e) {
            // Any failure while connecting or changing the degree becomes SIP-16287.
            throw new SipException("SIP-16287", null, null, e);
        }

        // create prepared statements for the DB operations (range count query, search query, load query)
        try {
            // build a "fetchCount" prepared statement
            fetchCountPS = conn.prepareStatement("SELECT count(0) from " + stripTableName
                    + " WHERE SSA_KEY BETWEEN ? AND ? AND INVALID_IND = 0");
            fetchCountPS.setFetchSize(1);
            // build a "search" prepared statement
            searchPs = conn.prepareStatement("SELECT ROWID_OBJECT, DATA_COUNT, SSA_DATA, DATA_ROW FROM "
                    + stripTableName
                    + " WHERE SSA_KEY BETWEEN ? AND ? "
                    + " AND INVALID_IND = 0 GROUP BY ROWID_OBJECT, DATA_COUNT, SSA_DATA, DATA_ROW "
                    + " ORDER BY ROWID_OBJECT,DATA_ROW");
            searchPs.setFetchSize(MatchProperties.getDBfetchSize());

            // Only direct loading needs the insert statement; file loading sends rows to the
            // gatherer.
            if (!fileLoad) {
                insertPS = conn.prepareStatement("INSERT into " + this.loadMatchTable
                        + " (ROWID_OBJECT, ROWID_OBJECT_MATCHED, ROWID_MATCH_RULE , MATCH_SCORE, AUTOMERGE_IND) "
                        + "values (?,?,?,?,?)");
            }

        } catch (SQLException e) {
            log.error(" SQL Exception trying to open DB ", e);
            throw new SipException("SIP-16103", e.getLocalizedMessage(),
                    null, e);
        }
        // Resets the batch counter so the first insert of this run starts a fresh batch.
        this.cnt = 1;
        if (perfInfo) {
            log.info("Completed open DB in " + runTimer.toStringLong());
        }
    }

    /**
     * Clean up and close the prepared statements and the JDBC connection.
     */
    private void closeDB() throws SipException {
        // TODO delete sip_match table when test match runs use the table.
        try {
            // The saved DB2 degree is restored on the still-open connection before the statements
            // and connection are closed.
            if (DatabaseType.DB2.isSameDatabase(connectiondata.getDatabaseType())) {
                Db2Util.setDegree(conn, db2CurrentDegree);
            }
            if (fetchCountPS != null) {
                fetchCountPS.close();
            }
            if (this.searchPs != null) {
                this.searchPs.close();
            }
            if (this.insertPS != null) {
                this.insertPS.close();
            }
        } catch (SQLException e) {
            log.error(" SQL Exception while trying to close DB ", e);
            throw new SipException("SIP-16104", e.getLocalizedMessage(),
                    null, e);
        }
        // Not reached when closing a statement throws, since that exception is rethrown as
        // SIP-16104 first.
        closeConnection(this.conn, true);
        this.cnt = 1;
    }// end closeDB

    /**
     * Logs the top 10 range counts and range comparison counts.
     */
    private void printRangeSummary() {
        if (log.isInfoEnabled()) {
            // Synchronized on the static lock so one worker's twenty lines are not interleaved
            // with another worker's; nothing is printed in search style, where rangeStyle is
            // false.
            synchronized (lockObject) {
                if (this.rangeStyle) {
                    log.info("Top 10 Range counts:");
                    for (tempi = 0; tempi < 10; tempi++) {
                        log.info(getName() + " Max Range " + tempi + "          = " + MaxRange[tempi]
                                + " between '" + maxFrom[tempi] + "' and '" + maxTo[tempi] + "'");
                    }
                    log.info("Top 10 Range Comparisons counts");
                    for (tempi = 0; tempi < 10; tempi++) {
                        log.info(getName() + " Comparison Max Range " + tempi + " = "
                                + this.maxComparisonsPerRange[tempi] + " Q:" + this.compQnum[tempi] + " DB:"
                                + this.compDBnum[tempi] + " between '" + this.compMaxFrom[tempi] + "' and '"
                                + this.compMaxTo[tempi] + "'");
                    }
                }
            }
        }
    }/* end printRangeSummary */

    /*
     * runRangeGen
     * This takes in RangerNode objects via the fromProducerQ and writes completed RangerNodes to the toRangeSorterQ
     */
    public void runRangeGen() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
            log.info("Start Range Gen");
        }

        long timer = System.currentTimeMillis();
        // Counters are reset at the start of each generation run.
        this.rangesCreated = 0;
        this.total_in_records = 0;

        try {
            while (true) {
                if (perfInfo) {
                    perfMon.timer.start();
                }
                RangerNodeTransport rnt = this.fromProducerQ.take();
                if (perfInfo) {
                    perfMon.fromProducer += perfMon.timer.getLapTime();
                }
                if (rnt.isEmpty()) {
                    break;
                }

                final int lcount = rnt.getCount();
                this.total_in_records += lcount;

                if (perfInfo) {
                    perfMon.timer.start();
                }
                for (int i = 0; i < lcount; i++) {
                    RangerNode rn = rnt.getRangerNode(i);
                    // A fresh array per record, sized to the SSA object's key limit; get_ranges
                    // fills it and returns how many entries it used.
                    String[] ssa_ranges = new String[this.maxKeys];
                    // Borrows an SsaBase for this record's data, using this worker's batch search
                    // level or the metadata default when that is null, and hands it back right
                    // after computing the ranges.
                    SsaBase ssaTempObj = mmeta.getSsaBase(rn.getData(),
                            ssaobj.getSearchLevel() == null ? mmeta.getSearchLevel() : ssaobj.getSearchLevel(), ssaobj);

                    int numofranges = ssaTempObj.get_ranges(rn.getRowid(), rn.getData(), ssa_ranges, mmeta);
                    this.mmeta.returnSsaBase(ssaTempObj, ssaobj);
                    // An endUOW of -1 stores every range; otherwise setPartitionRanges receives
                    // the unit-of-work bounds.
                    if (this.endUOW == -1) {
                        rn.setRanges(numofranges, ssa_ranges);
                    } else {
                        rn.setPartitionRanges(numofranges, ssa_ranges, this.startUOW, this.endUOW);
                    }
                    // Counted from the node after its ranges are set, not from numofranges.
                    int currNumOfRanges = rn.getnumberOfRanges();
                    this.rangesCreated += currNumOfRanges;
                }
                if (perfInfo) {
                    perfMon.rangeGen += perfMon.timer.getLapTime();
                    perfMon.timer.start();
                }
                // The whole transport, now carrying ranges, is forwarded as one unit.
                this.toRangeSorterQ.put(rnt);
                if (perfInfo) {
                    perfMon.toRangeSorter += perfMon.timer.getLapTime();
                }
            }
        } finally {
            // In finally so the range sorter gets its end marker even when generation fails or is
            // interrupted.
            shutdownRangeSorter();
            if (log.isDebugEnabled()) {
                log.debug("Total Records read    = " + this.total_in_records);
                log.debug("Total Ranges created  = " + this.rangesCreated);
                timer = System.currentTimeMillis() - timer;
                // Logged in milliseconds, unlike the seconds used by the other summaries.
                log.debug("Time Range Generation = " + timer + " ms");
            }

        }
        if (perfInfo) {
            log.info("Completed Range Gen in " + runTimer.toStringLong());
        }
    }// end runRangeGen

    /**
     * A getter method of the total match greater than candidates from this thread.
     *
     * @return total greater than candidates from this thread.
     */
    public final long getTotalGreater() {
        return this.total_greater;
    }

    private void shutdownRangeSorter() throws InterruptedException {
        if (perfInfo) {
            perfMon.timer.start();
        }
        // An empty RangerNodeTransport is the range sorter's end marker.
        toRangeSorterQ.put(new RangerNodeTransport());
        if (perfInfo) {
            perfMon.toRangeSorter += perfMon.timer.getLapTime();
        }
    }


    /**
     * Search style bypasses the range sorter: for each input record the StripTableReader builds
     * that record's ranges and returns one result set of strip rows, which are compared with the
     * record in turn. Roles are reversed from range style, since the input record is the search
     * node and each strip row is the file node. Matches are routed as in processMatchRange, but
     * match exceptions are never ignored here, and match-only-once stops reading the record's rows
     * after its first match.
     */
    private void runSearchStyle() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
        }
        if (log.isInfoEnabled()) {
            log.info("Start Search Style");
        }

        long timer = System.currentTimeMillis();

        ResultSet searchRs = null;
        // The dynamic-analysis value replaces the constructor threshold and is handed to the
        // reader.
        thresholdToMoveToHold = mmeta.getMatchDynamicAnalysis();

        if (log.isDebugEnabled()) {
            log.debug("Match threshold is " + thresholdToMoveToHold);
        }

        DBGetter dbG = new DBGetter();
        MatchNode searchMatchNode = null;
        MatchNode fileMatchNode = null;

        this.rangesCreated = 0;
        this.total_in_records = 0;
        runStatus = 7; // Search Style

        // openDB must run before the reader is created, because the reader is given conn.
        openDB();
        StripTableReader reader = new StripTableReader(stripTableName, conn, this.thresholdToMoveToHold);
        try {
            mm = makeMatcher();

            if (log.isDebugEnabled()) {
                log.debug("Matcher Rules:" + mm.toString());
            }

            searchMatchNode = new MatchNode(mmeta);
            fileMatchNode = new MatchNode(mmeta);
            // One-element array the reader fills with the number of ranges built for the current
            // record.
            int[] rangeC = new int[1];

            while (true) {
                /*
                 * Take the next list of current records to process from the transport queue
                 * The RangerNodeTransport object has lists with the rowid, associated data, and partial ssa
                 *
                 */
                if (perfInfo) {
                    perfMon.timer.start();
                }
                // This local shadows the currentRN field, which stays null in search style.
                RangerNodeTransport currentRN = this.fromProducerQ.take();
                if (perfInfo) {
                    perfMon.fromProducer += perfMon.timer.getLapTime();
                }
                /*
                 * If there are no more records to process, flush the pending matches and finish
                 */
                if (currentRN.isEmpty()) {
                    // The end marker triggers a final flush of batched inserts before the loop
                    // ends.
                    if (!fileLoad) {
                        if (perfInfo) {
                            perfMon.timer.start();
                        }
                        insertPS.executeBatch();
                        if (perfInfo) {
                            perfMon.dbWrite += perfMon.timer.getLapTime();
                        }
                    }
                    break;
                }
                this.total_in_records += currentRN.getCount();
                final int lcount = currentRN.getCount();
                for (int i = 0; i < lcount; i++) {
                    // The input record is loaded into the search node once and compared with every
                    // strip row read for it.
                    searchMatchNode.updateMatchNode(currentRN.getRowid(i), currentRN.getData(i));
                    if (perfInfo) {
                        perfMon.timer.start();
                    }
                    /*
                     * Build the ranges of the current record and read all strip records
                     * belonging to them.
                     */
                    searchRs = reader.readRange(currentRN.getRowid(i), currentRN.getData(i),
                            ssaobj, mmeta, rangeC);
                    if (perfInfo) {
                        perfMon.dbQuery += perfMon.timer.getLapTime();
                    }
                    this.rangesCreated += rangeC[0];
                    // Reset per input record, so gatherSearchStats ranks records by the rows read
                    // for them.
                    cntThisRange = 0;
                    while (true) {
                        /*
                         * Get all the potential candidate records from the current range
                         * that meet the target criteria
                         */
                        if (perfInfo) {
                            perfMon.timer.start();
                        }
                        if (!searchRs.next()) {
                            break;
                        }
                        if (perfInfo) {
                            perfMon.dbFetch += perfMon.timer.getLapTime();
                        }
                        this.dbRecsRead++;
                        cntThisRange++;
                        current_RowId = dbG.getRowidFromDB(searchRs, 1);
                        // The input record's own strip rows are consumed but not counted as a
                        // candidate; they still add to cntThisRange and dbRecsRead.
                        if (current_RowId == currentRN.getRowid(i)) {
                            // The record itself was read; skip the rest of its data rows
                            if (perfInfo) {
                                perfMon.timer.start();
                            }
                            dbG.skipData(searchRs, 2, 3);
                            if (perfInfo) {
                                perfMon.dbFetch += perfMon.timer.getLapTime();
                            }
                            continue;
                        } else {
                            if (perfInfo) {
                                perfMon.timer.start();
                            }
                            String current_Data = dbG.getData(searchRs, 2, 3); // combine
                                                                                // all the data
                                                                                // and return
                            if (perfInfo) {
                                perfMon.dbFetch += perfMon.timer.getLapTime();
                            }
                            fileMatchNode.updateMatchNode(current_RowId, current_Data);
                            this.candidates++;
                        }
                        // Checked after candidates is counted, so candidates includes pairs that
                        // fail the greater-than test.
                        if (this.isGreaterThanFlag && !searchMatchNode.greater(fileMatchNode)) {
                            continue;
                        }
                        this.total_greater++;
                        MatchResult mr = new MatchResult();
                        if (perfInfo) {
                            perfMon.timer.start();
                        }
                        mm.process_match(searchMatchNode, fileMatchNode, false, mr);
                        if (perfInfo) {
                            perfMon.match += perfMon.timer.getLapTime();
                        }
                        // A rule number of 0 or less means no match.
                        if (mr.getRuleNumber() <= 0) {
                            continue;
                        }
                        this.totalMatches++;

                        MatchRow matchRow = new MatchRow(
                                searchMatchNode.getRowId(),
                                current_RowId,
                                mm.getRuleRowId(mr.getRuleNumber()),
                                mr.getScore(),
                                mm.isAutoMerge(mr.getRuleNumber()), this.FLD_SEP);

                        // write to the file or directly to the DB
                        if (fileLoad) {
                            if (perfInfo) {
                                perfMon.timer.start();
                            }
                            this.toMatchQ.put(matchRow);
                            if (perfInfo) {
                                perfMon.toMatch += perfMon.timer.getLapTime();
                            }
                        } else {
                            writeToDB(matchRow);
                        }
                        // With match-only-once the loop stops at the first match, leaving the
                        // record's remaining rows unread.
                        if (this.isSingleMatchFlag) {
                            break;
                        }
                    }
                    // Records this input record's row count before its result set is closed.
                    this.gatherSearchStats();
                    searchRs.close(); // possibly not needed, but paranoid!
                }
            }
        } catch (SQLException e) {
            log.error(" SQL Exception in runMatchCheck processing ", e);
            throw new SipException("SIP-16105", e.getLocalizedMessage(),
                    null, e);
        } finally {
            // Signal that we are done by sending a special instruction that
            // tells the range sorter to stop.
            shutdownRangeSorter();
            if (log.isDebugEnabled()) {
                log.debug("Total Records read    = " + this.total_in_records);
                log.debug("Total Ranges created  = " + this.rangesCreated);
            }
            reader.close();
            // Nested finally so closeDB and releasing ssaobj still run if shutdownSummary throws.
            try {
                shutdownSummary(timer);
            } finally {
                closeDB();
                if (ssaobj != null) {
                    ssaobj.close();
                    ssaobj = null;
                }
            }
        }

        if (perfInfo) {
            log.info("Completed Search Style in " + runTimer.toStringLong());
        }
    }// end runSearchStyle

    /**
     * Main logic of this RangerWorker thread in range style. It generates the ranges, then
     * analyzes or matches them, and finally closes the database resources.
     *
     * @throws InterruptedException
     *             A take on the queue was interrupted. Perhaps due to all
     *             threads ending at once, or external stop.
     * @throws SipException
     */
    private void runRangeStyle() throws InterruptedException, SipException {
        StopWatch runTimer = null;
        if (perfInfo) {
            runTimer = new StopWatch();
            log.info("Start Range Style");
        }

        try {
            // Range generation runs to completion before the connection is opened, so no
            // connection is held while ranges are built.
            runRangeGen();
            openDB();

            // Analyze mode only moves large ranges to hold; otherwise a positive dynamic-analysis
            // value selects runMatchCheck and 0 or less selects runMatch.
            if (this.analyzeFlag) {
                runStatus = 6;
                runMatchAnalyze();
            } else {
                runStatus = 2;
                this.thresholdToMoveToHold = mmeta.getMatchDynamicAnalysis();
                if (this.thresholdToMoveToHold > 0) {
                    runMatchCheck();
                } else {
                    runMatch();
                }
            }
            // Reached only on normal completion.
            runStatus = 3;
        } finally {
            // In finally so the statements, the connection and the SSA object are released on any
            // exit.
            closeDB();
            if (ssaobj != null) {
                ssaobj.close();
                ssaobj = null;
            }
        }
        if (perfInfo) {
            log.info("Completed Range Style in " + runTimer.toStringLong());
        }
    }// end runRangeStyle

    @Override
    public void realRun() throws InterruptedException, SipException {
        // Loads the less-than and match-once indicators before either style runs, since
        // makeMatcher and the matching loops read them; runStatus becomes 5 only if the chosen
        // style returns normally.
        runStatus = 1;
        isGreaterThanFlag = mmeta.getMatchLessThanIndicator();
        isSingleMatchFlag = mmeta.getMatchOnlyOnceIndicator();
        this.rangeStyle = !MatchProperties.getRangerMatchUseSearchStyle();
        if (this.rangeStyle) {
            runRangeStyle();
        } else {
            runSearchStyle();
        }
        runStatus = 5;
    }// end realRun

    /**
     * Binds one match row and adds it to the insert batch; the post-increment test executes the
     * batch when the counter, before incrementing, has reached batchSize. Example with batchSize
     * 250: cnt is 1 for the first row and 250 for the 250th, so the batch runs after 250 rows and
     * cnt returns to 1. A batchSize of 0 or 1 executes the batch for every row. A commit follows
     * only on DB2 and SQL Server.
     */
    private void writeToDB(MatchRow matchRow) throws SQLException {
        if (perfInfo) {
            perfMon.timer.start();
        }
        this.insertPS.setString(1, String.valueOf(matchRow.getrowId()));
        this.insertPS.setString(2, String.valueOf(matchRow.getrowIdMatched()));
        this.insertPS.setString(3, matchRow.getRowIdMatchRule());
        // A score of 0 is stored as SQL NULL rather than 0.
        if (matchRow.getMatchScore() == 0) {
            this.insertPS.setNull(4, java.sql.Types.SMALLINT);
        } else {
            this.insertPS.setShort(4, matchRow.getMatchScore());
        }
        // Auto-merge is stored as 1 or 0.
        this.insertPS.setInt(5, matchRow.isAuto() ? 1 : 0);
        this.insertPS.addBatch();
        if (cnt++ >= this.batchSize) {
            cnt = 1;
            this.insertPS.executeBatch();
            if (DatabaseType.DB2.equals(connectiondata.getDatabaseType())
                    || DatabaseType.SQLSERVER.equals(connectiondata.getDatabaseType())) {
                insertPS.getConnection().commit();
            }
        }
        if (perfInfo) {
            perfMon.dbWrite += perfMon.timer.getLapTime();
        }
    }

    // add up the match times
    private class PerformanceMonitor {

        /**
         * Each field sums the lap times of one activity, taken from the shared timer that is
         * restarted before each timed step and read with getLapTime after it.
         */
        long fromProducer;
        long toRangeSorter;
        long fromRangeSorter;
        long toMatch;
        long toHold;
        long dbQuery;
        long dbFetch;
        long dbWrite;
        long dbReadCount;
        long match;
        long newMatcher;
        long rangeGen;
        /**
         * One StopWatch restarted by every timed step in this worker.
         */
        StopWatch timer = new StopWatch();

        @Override
        public String toString() {
            // Formats every total with StopWatch.timeToStringLong for getPerfString.
            return String.format("Db count read time: %s; db query time: %s; db fetch time: %s; db write time: %s; matcher init time: %s; match time: %s; range gen time: %s; wait dequeue from producer: %s; wait dequeue from range sorter: %s; wait enqueue to range sorter: %s; wait enqueue to match gather: %s; wait enqueue to hold: %s",
                    StopWatch.timeToStringLong(dbReadCount), StopWatch.timeToStringLong(dbQuery), StopWatch.timeToStringLong(dbFetch), StopWatch.timeToStringLong(dbWrite), StopWatch.timeToStringLong(newMatcher), StopWatch.timeToStringLong(match), StopWatch.timeToStringLong(rangeGen),
                    StopWatch.timeToStringLong(fromProducer), StopWatch.timeToStringLong(fromRangeSorter), StopWatch.timeToStringLong(toRangeSorter), StopWatch.timeToStringLong(toMatch), StopWatch.timeToStringLong(toHold));
        }
    }

}// End of RangerWorker

/*
 * Runs one multi-threaded match pass over a base object table and reports what it counted.
 * doRanger builds a producer, a range sorter, a pool of RangerWorker threads and one consumer:
 * MatchGatherer in a normal run, MoveToHoldProcessor when matchAnalyze is set. It registers them
 * all with a ThreadMonitor, starts and joins them, then sums each worker's counters. In a normal
 * run the gatherer's output file is bulk-loaded into the match table. In an analyze run the
 * concurrent map handed to every worker is read back as search range to CompsAndData, flipped into
 * a TreeMap keyed by comparison count and summed cumulatively to log a DMAT distribution report.
 * The static BatchAnalysisStatistics object is shared by every Ranger instance and is reset at the
 * start of each doRanger call.
 */
package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.uploader.DbUploaderHelper;
import com.quanotro.mrm.match.uploader.DbUploaderHelperImpl;
import com.quanotro.mrm.util.threads.ThreadMonitor;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class Ranger {

	/**
	 * Holds the default char until doRanger sets it from the uploader helper; every worker gets
	 * this value when it is constructed.
	 */
	public char FLD_SEP;
	private static final Logger log = Logger.getLogger(Ranger.class);

	private ConnectionData connectiondata;

	// Statistics
	private long total_Candidates = 0;
	/**
	 * Auto and manual counts are copied from MatchGatherer only in a normal run, so an analyze run
	 * leaves them at whatever they held before.
	 */
	private long total_Auto_Matches = 0;
	private long total_Manual_Matches = 0;
	/**
	 * Number of records the producer offered for matching, read right after the producer thread
	 * joins; getTotalMatched returns this, not the number of matches.
	 */
	private long total_Match_Candidates = 0;
	private long total_matches = 0; // Set Up by gatherer thread

	// Move to hold matches
	private long matchesMovedToHold;
	/**
	 * Taken from MoveToHoldProcessor in an analyze run, while matchesMovedToHold is added up from
	 * the workers in the counter loop.
	 */
	private long recordsMovedToHold;

	/**
	 * Both base names are the temp base path plus a fixed suffix; they go to the gatherer and the
	 * sorter respectively.
	 */
	private String baseLoaderFilename;
	private String baseSorterFilename;
	private boolean javaOnly;

	/**
	 * Summed over all workers with += and never cleared, so a second doRanger on the same instance
	 * adds onto the first run's values; total_Candidates and matchesMovedToHold behave the same
	 * way.
	 */
	long lwm_count = 0;
	long lwm_accepted = 0;
	long lwm_rejected = 0;
	long lwm_undecided = 0;

	/**
	 * Static, so one object serves every Ranger. doRanger resets it and passes its search-range
	 * map to each worker; the analyze report reads that same map back after all workers have
	 * joined.
	 */
	private static final BatchAnalysisStatistics BAS = new BatchAnalysisStatistics();

	/**
	 * Scale for percentages. A share is computed as count * 1000000 / total with integer division,
	 * which keeps six fractional digits of the share, or four decimal places once shown as a
	 * percent. Example: 1 of 3 comparisons gives 333333, shown as 33.3333%.
	 */
	private final int pctWith4DigitPrecision = 1000000;

	// A DMAT of DMAT_DISABLED_VALUE means that DMAT is not checked
	private static final long DMAT_DISABLED_VALUE = 0;

	/**
	 * These three are read from MatchProperties per database id and table at the start of
	 * doRanger; numLargestComparisonCntsShown decides how many of the largest entries each report
	 * logs.
	 */
	private int longTailPercentage;
	private int numLargestComparisonCntsShown; // number of largest ranger node
												// comparison counts to display
												// in log file
	private int ssaDataSampleSize; // number of sample match keys shown per
									// ranger node in log file

	public static int skipDmatValue = 0; // comparison counts above this value are
											// skipped when computing the split size.
											// 0: nothing is skipped

	private File tempDir;

	// Constructor
	public Ranger(ConnectionData cd, File baseFile, boolean javaOnly) {
		// Only the connection and the derived file names are set here; every run parameter is
		// supplied to doRanger. Example: a base file path work/x yields work/x-matchf for the
		// gatherer and work/x-RS for the sorter.
		connectiondata = cd;
		File tempBaseFile = baseFile;

		log.debug("Temp file base that will be used:" + tempBaseFile.getPath());
		baseLoaderFilename = tempBaseFile.getPath() + "-matchf";
		baseSorterFilename = tempBaseFile.getPath() + "-RS";
		this.javaOnly = javaOnly;
	}

	// Simple counters
	public long getTotalMatched() {
		return total_Match_Candidates;
	}

	public long getTotalMatches() {
		return total_matches;
	}

	public long getAutoMatches() {
		return total_Auto_Matches;
	}

	public long getManualMatches() {
		return total_Manual_Matches;
	}

	public long getTotalPossibleMatches() {
		// Sum of every worker's candidate count; nothing resets it between doRanger calls on this
		// instance.
		return total_Candidates;
	}

	public long getMatchesMovedToHold() {
		return matchesMovedToHold;
	}

	public long getRecordsMovedToHold() {
		return recordsMovedToHold;
	}

	/*
	 * Do the Ranger
	 */
	public void doRanger(String bo_table, String boTableRowid, String ruleSetName, String mtch_table, boolean matchAnalyze, String serverURL, int threadCount, int startUOW, int endUOW, String rowidJobCtrl)
			throws SipException {
		// Elapsed time runs from here to just before the summary log, so it includes thread setup,
		// the analyze report and the table load.
		long timer = System.currentTimeMillis();
		long total_greater = 0;
		long total_ssa = 0;
		long total_ranges_created = 0;
		long total_dbRecsRead = 0;
		long total_ranges_processed = 0;
		long total_rejects_exact = 0;
		long total_rejects_ssa = 0;
		long total_match_calls = 0;

		// Clears the shared statistics left by any earlier run before the map is handed to the new
		// workers.
		BAS.reset();

		int i;
		String loadFileName = null;
		MatchGatherer matchGatherer = null;
		MoveToHoldProcessor moveToHoldProcessor = null;

		int directLoadInd = 1;

		// The uploader helper is created before any worker, because its field separator must be
		// known when each worker is constructed.
		DbUploaderHelper dbL = new DbUploaderHelperImpl(connectiondata, directLoadInd);
		FLD_SEP = dbL.getFieldSeperator();
		int threads = threadCount;
		int maxMatchRecords = MatchProperties.getMaxMatchRecords();
		int maxRangerRecords = MatchProperties.getMaxRangerRecords();
		// The last limits are scoped to the database id and table name; thresholdToMove is passed
		// to every worker.
		int maxRecordsPerRangerNode = MatchProperties.getMaxRecordsPerRangerNode(connectiondata.getDatabaseId(), bo_table);

		int thresholdToMove = MatchProperties.getThresholdToMoveRangeToHold(connectiondata.getDatabaseId(), bo_table);
		longTailPercentage = MatchProperties.matchAnalyzeLongTailPercentage(connectiondata.getDatabaseId(), bo_table);
		numLargestComparisonCntsShown = MatchProperties.matchAnalyzeNumRangerNodesShown(connectiondata.getDatabaseId(), bo_table);
		ssaDataSampleSize = MatchProperties.matchAnalyzeSampleSize(connectiondata.getDatabaseId(), bo_table);

		SSAMeta mmeta = SSAMeta.getSSAMetaByRowid(connectiondata, boTableRowid);
		// The metadata supplies the elapsed-minute limit for the monitor and is also passed to
		// each worker.
		int maxElapsedMatchMinutes = mmeta.getMaxElapsedMatchMinutes();

		RangerWorker[] rworker = new RangerWorker[threads];

		// launch Producer and Gatherer
		RangerProducer rProducer = new RangerProducer(connectiondata, bo_table, matchAnalyze, threads, startUOW, endUOW);
		
		// Only one consumer exists per run; the other reference stays null and reaches the workers
		// as null.
		if (matchAnalyze) {
			moveToHoldProcessor = new MoveToHoldProcessor(bo_table, threads, connectiondata, boTableRowid, rowidJobCtrl);
		} else {
			matchGatherer = new MatchGatherer(baseLoaderFilename, threads, "MatchGatherer", maxMatchRecords);
		}
		RangeSorter rSorter = new RangeSorter(threads, "RangeSorter", baseSorterFilename, maxRangerRecords, maxRecordsPerRangerNode, connectiondata, bo_table);

		// MATCH_JOB Columns
		String[][] LoadColumns = { { "ROWID_OBJECT", "char", "14" }, { "ROWID_OBJECT_MATCHED", "char", "14" }, { "ROWID_MATCH_RULE", "char", "14" }, { "MATCH_SCORE", "int", "0" }, { "AUTOMERGE_IND", "int", "0" } };

		/*
		 * New for monitoring elapsed run time
		 */
		ThreadMonitor rMonitor;

		// A startUOW of -1 selects the monitor built without server URL, job control row id and
		// connection; any other value selects the one that gets them.
		if (startUOW == -1) {
			rMonitor = new ThreadMonitor("RangerManger", maxElapsedMatchMinutes);
		} else {
			rMonitor = new ThreadMonitor("RangerManger", maxElapsedMatchMinutes, serverURL, rowidJobCtrl, connectiondata);
		}

		// launch RangerWorkers
		for (i = 0; i < threads; i++) {
			try {
				// Each worker gets its index, every shared stage and the shared search-range map.
				// If one constructor throws, the workers already built are never started and the
				// failure is rethrown as SIP-16021.
				rworker[i] = new RangerWorker(bo_table, boTableRowid, ruleSetName, i, rProducer, rSorter, matchGatherer, moveToHoldProcessor, connectiondata, FLD_SEP, mmeta, matchAnalyze, thresholdToMove, startUOW, endUOW, BAS.getSearchRangesComparisonsMap(), mtch_table,
						ssaDataSampleSize);
			} catch (SipException e) {
				log.error("Failed to create worker");
				e.printStackTrace();
				throw new SipException("SIP-16021", e.getMessage(), null, e);
			}
			rMonitor.add(rworker[i]);
		}
		for (i = 0; i < threads; i++) {
			// Workers start only after all of them were built and registered, and before the
			// producer, sorter and consumer threads.
			rworker[i].start();
		}
		rMonitor.add(rProducer);

		if (matchAnalyze) {
			rMonitor.add(moveToHoldProcessor);
		} else {
			rMonitor.add(matchGatherer);
		}

		rMonitor.add(rSorter);
		// Producer, monitor, sorter and then the consumer are started, once every worker is
		// running.
		rProducer.start();
		rMonitor.start();
		rSorter.start();
		if (matchAnalyze) {
			moveToHoldProcessor.start();
		} else {
			matchGatherer.start();
		}

		// join sorter, producer, gatherer and workers to ensure all are completed
		try {
			// Joins wait for the sorter, producer and consumer, then every worker, so all counters
			// and the shared map are complete before anything below reads them.
			rSorter.join();
			rProducer.join();
			total_Match_Candidates = rProducer.getMatchCandidates();

			if (matchAnalyze) {
				moveToHoldProcessor.join();
			} else {
				matchGatherer.join();
			}
			for (i = 0; i < threads; i++) {
				rworker[i].join();
			}

			// The report runs only after all workers have joined. The DMAT report must come first,
			// because it fills the sorted comparison map that the sample key report prints. Its
			// return value is not used here.
			if (matchAnalyze) {
				log.info("**********************************************");
				log.info("*         BEGIN Match Analysis Report        *");
				log.info("**********************************************");
				log.info("**********************************************");
				log.info("*         RangerNode Distribution Report     *");
				log.info("**********************************************");
				displayDMATReportAndReturnCompsToSplit(BAS.getSearchRangesComparisonsMap(), threads);
				log.info("**********************************************");
				log.info("*         RangerNode Sample Key Report       *");
				log.info("**********************************************");
				displayComparisonSearchRangesMap(BAS.getAllComparisonSearchRangesMap());
				log.info("**********************************************");
				log.info("*         END Match Analysis Report          *");
				log.info("**********************************************");
			}

			// end the Monitor
			rMonitor.interrupt();
			// The monitor is interrupted and joined before checkResults, so its results are read
			// only after its thread has stopped.
			rMonitor.join();

			rMonitor.checkResults("Ranger");

		} catch (InterruptedException e) {
			log.error("Could not join " + e.getMessage());
			String[] err = { "Ranger", e.getMessage() };
			// An interrupt during any join becomes SIP-16024, carrying the stage name and the
			// message.
			throw new SipException("SIP-16024", err, null, e);
		}

		if (!matchAnalyze) {
			// The gatherer exists only in a normal run, so its file name and match counts are read
			// only then.
			loadFileName = matchGatherer.getFilename();
		}

		if (matchAnalyze) {
			recordsMovedToHold = moveToHoldProcessor.getRecordsMovedToHold();
		} else {
			total_matches = matchGatherer.getMatches();
			total_Auto_Matches = matchGatherer.getAutoMatches();
			total_Manual_Matches = matchGatherer.getManualMatches();
		}

		// update counters
		for (i = 0; i < threads; i++) {
			// Per-worker counters are summed after all joins. The local totals start at zero on
			// each call, while the instance fields add onto their existing values.
			total_Candidates += rworker[i].getCandidates();
			total_greater += rworker[i].getGreater();
			total_ssa += rworker[i].getSSA();
			total_ranges_processed += rworker[i].getRangesProcessed();
			total_ranges_created += rworker[i].getRangesCreated();
			total_dbRecsRead += rworker[i].getDBRecsRead();
			total_rejects_exact += rworker[i].getTotalRejectsFromExact();
			total_rejects_ssa += rworker[i].getTotalRejectsFromSsa();
			total_match_calls += rworker[i].getTotalMatchCalls();
			matchesMovedToHold += rworker[i].getMatchesMovedToHold();

			lwm_count += rworker[i].getLwmCount();
			lwm_accepted += rworker[i].getLwmAccepted();
			lwm_rejected += rworker[i].getLwmRejected();
			lwm_undecided += rworker[i].getLwmUndecided();

		}

		// Check if the file loader should be used and load data into MATCH table
		boolean fileLoad = MatchTableLoader.isFileLoaderShouldBeUsed(connectiondata.getDatabaseType(), mtch_table);
		// Loading happens only in a normal run where the file loader is chosen for this database
		// type and table. With matches, the gatherer's file is loaded into the match table with
		// the truncate flag off, using the five MATCH_JOB columns. With none, the file name plus
		// 0.dat is deleted when working files are to be deleted, and a failed delete is only
		// logged.
		if (!matchAnalyze && fileLoad) {
			if (total_matches > 0) {
				dbL.setTruncateFlag(false).loadIntoDatabase(mtch_table, LoadColumns, loadFileName, 1);
			} else {
				// you don't have matches
				if (MatchProperties.deleteWorkingFiles()) {
					try {
						Files.deleteIfExists(Paths.get(loadFileName + 0 + ".dat"));
					} catch (IOException e) {
						log.warn("Zero matches but failed to delete temporary file.", e);
					}
				}
			}
		}

		timer = System.currentTimeMillis() - timer;

		if (matchAnalyze) {
			log.info("**********************************************");
			log.info("*         Match Analysis Run Only            *");
			log.info("**********************************************");
			log.info("Total Matches moved to hold :" + matchesMovedToHold);
			log.info("Total Records moved to hold :" + recordsMovedToHold);
		}
		// LWM counts are logged only when both properties are enabled.
		if (MatchProperties.isLwmEnabled() && MatchProperties.isStatisticsEnabled()) {
			log.info("LWM count: " + lwm_count);
			log.info("LWM accpted: " + lwm_accepted);
			log.info("LWM rejected: " + lwm_rejected);
			log.info("LWM undecided: " + lwm_undecided);

		}

		log.info("Total Records to Match      :" + total_Match_Candidates);
		log.info("Total DB Records Read       :" + total_dbRecsRead);
		log.info("Total Possible Matches      :" + total_Candidates);
		log.info("Total Greater               :" + total_greater);
		log.info("Total SSA                   :" + total_ssa);
		log.info("Total Matches               :" + total_matches);
		log.info("Total Auto Matches          :" + total_Auto_Matches);
		log.info("Total Manual Matches        :" + total_Manual_Matches);
		log.info("Total Ranges Created        :" + total_ranges_created);
		log.info("Total Ranges Processed      :" + total_ranges_processed);
		log.info("Total Rejects From Exact    :" + total_rejects_exact);
		log.info("Total Rejects From Ssa      :" + total_rejects_ssa);
		log.info("Total Match Calls           :" + total_match_calls);
		// Integer division gives whole seconds; for example, 125400 ms logs 125 secs.
		log.info("Total time used " + timer / 1000 + " secs");
	}

	/**
	 * Logs the sample keys of the ranger nodes with the largest comparison counts. The map is a
	 * TreeMap in ascending count order, so skipping the first size - numLargestComparisonCntsShown
	 * entries leaves the largest ones. A zero or negative start index logs every entry. Example:
	 * 10 distinct counts with 3 shown logs entries 7, 8 and 9.
	 */
	private void displayComparisonSearchRangesMap(Map<BigInteger, Multimap<String, List<String>>> map) {

		Iterator<?> it = map.entrySet().iterator();
		int i = 0;
		int startIndex = map.size() - numLargestComparisonCntsShown; // if
																		// startIndex
																		// <=0,
																		// then
																		// all
																		// are
																		// shown
		log.info("Showing the largest " + numLargestComparisonCntsShown + " RangerNode Comparison Counts and their Search Ranges");
		log.info(String.format("Each RangerNode will show up to %s sample match keys", ssaDataSampleSize));

		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<BigInteger, Multimap<String, List<String>>> comparisonCountRangesAndData = (Map.Entry<BigInteger, Multimap<String, List<String>>>) it.next();

			BigInteger comparisonCountForTheseRanges = comparisonCountRangesAndData.getKey();
			if (i >= startIndex) {
				log.info(String.format("Comparison Count: %d, ", comparisonCountForTheseRanges));
				// asMap groups the multimap by search range, so a range that had the same count on
				// several chunks is logged once, with all of its sample lists.
				Iterator<?> rangesAndDataIt = ((ArrayListMultimap<?, ?>) comparisonCountRangesAndData.getValue()).asMap().entrySet().iterator();

				while (rangesAndDataIt.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, Collection<List<String>>> rangeAndData = (Map.Entry<String, Collection<List<String>>>) rangesAndDataIt.next();

					String range = rangeAndData.getKey();
					@SuppressWarnings("unchecked")
					Collection<Collection<List<String>>> ssaData = Collections.singletonList(rangeAndData.getValue());
					log.info(String.format("Search Range: %s,  sample key data for this range: %s ", range, convertCclToString(ssaData)));
				}
			}
			i++;
		}
	}

	/**
	 * Renders each sample list as bracketed values followed by an empty pair. Example: lists [a,
	 * b] and [c] give "[ a ] [ b ] [  ][ c ] [  ]", and an empty list gives "[  ]".
	 */
	private String convertCclToString(Collection<Collection<List<String>>> ssaData) {
		StringBuilder sb = new StringBuilder(100);
		Iterator<Collection<List<String>>> clIterator = ssaData.iterator();
		while (clIterator.hasNext()) {
			Collection<List<String>> clString = clIterator.next();
			Iterator<List<String>> lIterator = clString.iterator();
			while (lIterator.hasNext()) {
				List<String> lString = lIterator.next();
				sb.append("[ ");
				Iterator<String> sIterator = lString.iterator();
				while (sIterator.hasNext()) {
					sb.append(sIterator.next());
					sb.append(" ] [ ");
				}
				sb.append(" ]");
			}
		}

		return sb.toString();
	}

	/*
	 * Swap searchRanges/comparisonCounts inside BatchAnalysisStatistics. This
	 * is done so that a multimap with comparisonCountKey and lists of
	 * searchRanges as the value, may be easily generated Also, we get the
	 * number of actual chunks here (which is larger than the search range
	 * count)and store it too The map keeps comparison counts in ascending
	 * order.
	 */
	private static BigInteger flipSearchRangesAndComparisonCounts(BatchAnalysisStatistics BASParam) {
		// Each comparison count in a range's CompsAndData is one chunk. Every count is added to
		// the total, and the range with its sample keys is put under that count in a TreeMap.
		// Example: range A with counts [5, 10] and range B with [5] give {5: A, B; 10: A}, 3
		// chunks and a total of 20.
		int totalRangeChunks = 0;
		BigInteger totalNumComparisons = BigInteger.ZERO;
		Map<BigInteger, Multimap<String, List<String>>> allComparisonSearchRangesMap = new TreeMap<BigInteger, Multimap<String, List<String>>>(); // sorts
																																					// search
																																					// ranges
																																					// by
																																					// comparison
																																					// counts
		Multimap<String, List<String>> rangeWithData;
		Iterator<?> it = BASParam.getSearchRangesComparisonsMap().entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, CompsAndData> searchRange = (Map.Entry<String, CompsAndData>) it.next();
			CompsAndData comparisonsAndDataForThisRange = searchRange.getValue();
			totalRangeChunks += comparisonsAndDataForThisRange.getComparisonCounts().size();
			for (BigInteger comparisonCountForThisRange : comparisonsAndDataForThisRange.getComparisonCounts()) {
				totalNumComparisons = totalNumComparisons.add(comparisonCountForThisRange);
				// ArrayListMultimap keeps duplicate pairs, so a range that shows the same count on
				// two chunks is stored twice, and both chunks are counted by the multimap size
				// later.
				if (allComparisonSearchRangesMap.containsKey(comparisonCountForThisRange)) {
					rangeWithData = allComparisonSearchRangesMap.get(comparisonCountForThisRange);
					rangeWithData.put(searchRange.getKey(), comparisonsAndDataForThisRange.getSsaData());
				} else {
					rangeWithData = ArrayListMultimap.create();
					rangeWithData.put(searchRange.getKey(), comparisonsAndDataForThisRange.getSsaData());
				}
				// For an existing count this puts the same multimap back; for a new count this is
				// the step that stores it.
				allComparisonSearchRangesMap.put(comparisonCountForThisRange, rangeWithData); // comparisonCount
																								// is
																								// the
																								// key
																		
			}
		}
		BASParam.setTotalRangeChunks(totalRangeChunks);
		BASParam.setAllComparisonSearchRangesAndDataMap(allComparisonSearchRangesMap);
		return totalNumComparisons;
	}

	/*
	 * need some additional calculations ahead of time for display later on or
	 * for skipping
	 */
	private static void calcRunningRangeAndComparisonCounts(BatchAnalysisStatistics BASParam) {
		// Must run after flipSearchRangesAndComparisonCounts, whose sorted map it reads. For each
		// distinct count in ascending order, it records the cumulative number of chunks and the
		// cumulative comparisons up to that count, and appends the count to a parallel list. With
		// the flip example, count 5 with 2 chunks gives (2 -> 10), count 10 with 1 chunk gives (3
		// -> 20), and the list is [5, 10].
		BigInteger runningCountOfComparisons = BigInteger.ZERO;
		int runningCountOfRangeChunks = 0;
		BigInteger comparisonCntForTheseRanges = BigInteger.ZERO;
		Map<Integer, BigInteger> runningCountsMap = new TreeMap<Integer, BigInteger>(); // sorts
																						// ranges
																						// by
																						// their
																						// running
																						// comparison
		List<BigInteger> rangerNodeComparisonCnts = new ArrayList<BigInteger>();
		Iterator<?> sumIterator = BASParam.getAllComparisonSearchRangesMap().entrySet().iterator();

		while (sumIterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<BigInteger, Multimap<String, List<String>>> comparisonRange = (Map.Entry<BigInteger, Multimap<String, List<String>>>) sumIterator.next();
			comparisonCntForTheseRanges = comparisonRange.getKey();
			// Multimap size counts every stored pair, so it is the number of chunks with this
			// count, not the number of distinct ranges.
			int numOfRangeChunksWithThisComparisonCnt = ((ArrayListMultimap<?, ?>) comparisonRange.getValue()).size();
			runningCountOfRangeChunks += numOfRangeChunksWithThisComparisonCnt;
			runningCountOfComparisons = runningCountOfComparisons
					.add(comparisonCntForTheseRanges.multiply(BigInteger.valueOf(numOfRangeChunksWithThisComparisonCnt)));

			// Each multimap holds at least one pair, so the cumulative chunk count grows with
			// every entry. The running map and the list therefore get one entry per distinct count
			// in the same order, which the DMAT report relies on when it indexes both with i.
			if (runningCountsMap.get(runningCountOfRangeChunks) == null || runningCountOfRangeChunks == 0) {
				runningCountsMap.put(runningCountOfRangeChunks, runningCountOfComparisons);
			} else {
				runningCountOfComparisons = runningCountOfComparisons.add(runningCountsMap.get(runningCountOfRangeChunks));
				runningCountsMap.put(runningCountOfRangeChunks, runningCountOfComparisons);
			}
			rangerNodeComparisonCnts.add(comparisonCntForTheseRanges);
		}
		BASParam.setRunningCountsMap(runningCountsMap);
		BASParam.setComparisonsForAllRangerNodes(rangerNodeComparisonCnts);
	}

	/**
	 * @param searchRangesComparisonsMapParam
	 * @param threads
	 */
	private long displayDMATReportAndReturnCompsToSplit(ConcurrentHashMap<String, CompsAndData> searchRangesComparisonsMapParam, int threads) {
		// Stores the map, then runs flip and calc in that order. Each logged line says that a DMAT
		// one above a node's count covers that cumulative share of chunks and comparisons. With
		// the flip example, the second entry logs "To process 2/3 of ranger nodes, and 50% (10/20)
		// of all comparisons, choose a DMAT of: 6".
		BAS.setSearchRangesComparisonsMap(searchRangesComparisonsMapParam);
		BigInteger totalNumComparisons = flipSearchRangesAndComparisonCounts(BAS);
		calcRunningRangeAndComparisonCounts(BAS);

		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(4);
		percentFormat.setRoundingMode(RoundingMode.FLOOR);
		String pctComparisons;
		List<BigInteger> comparisonCountForRangerNodes = BAS.getComparisonsForAllRangerNodes();

		BigInteger.valueOf(longTailPercentage);

		// lets print out the largest bottom numLargestComparisonCntsShown ranges
		log.info("Showing the largest " + numLargestComparisonCntsShown + " ranger nodes by comparison count");
		Iterator<?> it = BAS.getRunningCountsMap().entrySet().iterator();
		int i = 0;
		// Only the last numLargestComparisonCntsShown entries of the ascending map are logged. j
		// counts them, and later limits the average and median to the same largest entries.
		int startIndex = BAS.getRunningCountsMap().size() - numLargestComparisonCntsShown;
		// if startIndex <=0, then show all
		startIndex = Math.max(startIndex, 0);

		int j = 0;
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, BigInteger> numRangesAndComparisons = (Map.Entry<Integer, BigInteger>) it.next();
			Integer.valueOf((numRangesAndComparisons.getKey()).intValue());
			BigInteger comparisonCountForTheseRangerNodes = numRangesAndComparisons.getValue();
			// The scaled share is floored by integer division and the percent format also rounds
			// down. Example: 10 of 20 gives 500000, then 0.5, formatted as 50%.
			BigInteger pctComparisonsBigInt = comparisonCountForTheseRangerNodes.multiply(BigInteger.valueOf(pctWith4DigitPrecision)).divide(totalNumComparisons);
			float pctComparisonsFloat = pctComparisonsBigInt.floatValue() / pctWith4DigitPrecision;
			pctComparisons = percentFormat.format(pctComparisonsFloat);

			if (i >= startIndex) {
				log.info(String.format("To process %d/%d of ranger nodes, and %s (%d/%d) of all comparisons, choose a DMAT of: %d", numRangesAndComparisons.getKey(), BAS.getTotalRangeChunks(),
						pctComparisons, numRangesAndComparisons.getValue(), totalNumComparisons, (comparisonCountForRangerNodes.get(i)).add(BigInteger.ONE)));

				j++;
			}
			i++;
		}

		BigInteger avgCompCount = BigInteger.ZERO;;
		BigInteger medianCompCount = BigInteger.ZERO;;
		BigInteger maxCompCountOverCleanseThreads = BigInteger.ZERO;;

		// Average and median use the last j distinct counts, each taken once however many chunks
		// share it. The last figure is the largest count not above skipDmatValue, divided by the
		// thread count and floored. Example: counts [100, 400, 900], skipDmatValue 500 and 4
		// threads give 400 / 4 = 100.
		if (comparisonCountForRangerNodes != null && comparisonCountForRangerNodes.size() > 0) {
			avgCompCount = avgListOfBigInts(comparisonCountForRangerNodes, j);
			medianCompCount = medianListOfBigInts(comparisonCountForRangerNodes, j);
			maxCompCountOverCleanseThreads = comparisonCountForRangerNodes.get(maxCompCountSmallerThanSplitDmat(comparisonCountForRangerNodes, skipDmatValue)).divide(BigInteger.valueOf(threads));
		}

		log.info("Number of Distinct Comparison Counts across all Ranger Nodes: " + BAS.getRunningCountsMap().size());
		log.info("Avg Comparison Count across last " + j + " ranger nodes: " + avgCompCount);
		log.info("Median Comparison Count across last " + j + " ranger nodes: " + medianCompCount);
		log.info("Max Comparison Count divided by Cleanse Match Threads: " + maxCompCountOverCleanseThreads);

		// The computed figures are only logged; the method returns DMAT_DISABLED_VALUE whatever
		// the data.
		return DMAT_DISABLED_VALUE;
	}

	/*
	 * This method should not be considered a general use method. Here we want to skip big comparison counts above
	 * skipDmatValue. If skipDmatValue=0, then we do not skip. Otherwise, we will skip ranger nodes with comparison cnts > skipDmatValue.
	 */
	private int maxCompCountSmallerThanSplitDmat(List<BigInteger> comparisonCountForRangerNodes, long skipDmatValue) {
		// Expects the ascending list built by calcRunningRangeAndComparisonCounts. With no skip
		// value, the last and largest index is used; otherwise it is the index just before the
		// first count above skipDmatValue. Example: [100, 400, 900] with 500 stops at 900 (index
		// 2) and returns 1. If no count exceeds the value, the last index stays.
		int indexToUse = comparisonCountForRangerNodes.size() - 1;

		if (skipDmatValue == DMAT_DISABLED_VALUE) { // do no special processing for this value (default)
			return indexToUse;
		} else {// parse through until you get an index before skipDmatValue (e.g. DMAT=50000 (skipDmatValue), you have index 255 with 50001 (skipped) and index
				// 254 with
				// 11002 comparisons. In this case, you want the index of 254 (to use that value as the basis of your multiplication calculation for splitting
			int loopIndex = 0;
			BigInteger skipDmatValueBigInt = BigInteger.valueOf(skipDmatValue);
			for (BigInteger compCount : comparisonCountForRangerNodes) {
				if (compCount.compareTo(skipDmatValueBigInt) > 0) {
					indexToUse = loopIndex - 1;
					log.info("compCount exceeds skipDmatValue: " + compCount + " > " + skipDmatValueBigInt);
					log.info(comparisonCountForRangerNodes.get(indexToUse) + " will be used to calculate split size");
					break; // leave early
				} else {
					loopIndex++;
				}
			}
		}

		return indexToUse;
	}

	/**
	 * An empty list sums to zero.
	 */
	public static BigInteger sumListOfBigInts(List<BigInteger> listOfBigInts) {
		BigInteger sum = BigInteger.ZERO;
		for (BigInteger i : listOfBigInts) {
			sum = sum.add(i);
		}
		return sum;
	}

	/**
	 * Floor of the mean by BigInteger division, with zero for an empty list. Example: [3, 10]
	 * gives 13 / 2 = 6.
	 */
	public static BigInteger avgListOfBigInts(List<BigInteger> listOfBigInts) {

		BigInteger sum = sumListOfBigInts(listOfBigInts);
		BigInteger answer = BigInteger.ZERO;
		if (listOfBigInts.size() > 0) {
			answer = sum.divide(BigInteger.valueOf(listOfBigInts.size()));
		}
		return answer;
	}

	/**
	 * A positive offset averages only the last offset elements, which are the largest when the
	 * list is ascending; zero or less averages the whole list. The offset must not exceed the list
	 * size, or subList throws.
	 */
	public static BigInteger avgListOfBigInts(List<BigInteger> listOfBigInts, int negativeOffset) {
		BigInteger answer = BigInteger.ZERO;
		if (negativeOffset > 0) {
			List<BigInteger> partialListOfLargestBigInts = listOfBigInts.subList(listOfBigInts.size() - negativeOffset, listOfBigInts.size()); // You want the right-most list to have the largest longs in it.
			answer = avgListOfBigInts(partialListOfLargestBigInts);
		} else {
			answer = avgListOfBigInts(listOfBigInts);
		}
		return answer;
	}

	/**
	 * Expects sorted input, and an empty list gives zero. An odd size takes the middle element,
	 * e.g. [1, 4, 9] gives 4. An even size floors the mean of the two middle ones, e.g. [2, 3, 8,
	 * 9] gives (3 + 8) / 2 = 5.
	 */
	public static BigInteger medianListOfBigInts(List<BigInteger> listOfBigInts) {
		int middle = 0;
		BigInteger answer = BigInteger.ZERO;

		if (listOfBigInts.size() > 0) {

			middle = listOfBigInts.size() / 2;
			if (listOfBigInts.size() % 2 == 1) {// odd
												// number
												// of
												// elements
				answer = (listOfBigInts.get(middle));
			} else {// even number of elements
				// Non-exact success example for an even median: 2 3 median=2.5
				// => (2+3)/2= 5/2 = 2
				answer = (listOfBigInts.get(middle - 1).add(listOfBigInts.get(middle)).divide(BigInteger.valueOf(2)));
			}
		}
		return answer;
	}

	// Some of these comparison counts may have wildly skewed distributions.
	// A positive negativeOffset restricts the median to that many of the
	// largest values at the end of the list.
	public static BigInteger medianListOfBigInts(List<BigInteger> listOfBigInts, int negativeOffset) {
		// Same offset rule as avgListOfBigInts: the last negativeOffset elements are used, and the
		// offset must not exceed the list size.
		BigInteger answer = BigInteger.ZERO;
		if (negativeOffset > 0) {
			List<BigInteger> partialListOfLargestLongs = listOfBigInts.subList(listOfBigInts.size() - negativeOffset, listOfBigInts.size());
			answer = medianListOfBigInts(partialListOfLargestLongs);
		} else {
			answer = medianListOfBigInts(listOfBigInts);
		}

		return answer;
	}

	/**
	 * Helper class that basically serves as a value aggregator for multiple values used together in draw iterations
	 * 
	 */
	private static class BatchAnalysisStatistics {

		/**
		 * Set by flipSearchRangesAndComparisonCounts; reset leaves it, and each analyze report
		 * overwrites it before reading it.
		 */
		int totalRangeChunks; // number of range chunks over all search ranges
		/**
		 * The same concurrent map object is handed to every worker, so reset clears it in place
		 * rather than replacing it.
		 */
		ConcurrentHashMap<String, CompsAndData> searchRangesComparisonsMap; // searchRange with comparison counts and sample ssa keys
		/**
		 * TreeMap ordering keeps comparison counts ascending, which both report loops rely on to
		 * find the largest entries at the end.
		 */
		Map<BigInteger, Multimap<String, List<String>>> allComparisonSearchRangesAndDataMap; // comparison count with all data
		Map<Integer, BigInteger> runningCountsMap; // cumulative # of range chunks with cumulative # of comparisons
		/**
		 * Ascending distinct comparison counts, index-aligned with runningCountsMap.
		 */
		List<BigInteger> comparisonsForAllRangerNodes;

		/**
		 * Creates empty statistics; reset() clears them so the same object can measure multiple batches
		 */
		public BatchAnalysisStatistics() {
			// Starts with empty containers so that the getters never return null before the first
			// run.
			totalRangeChunks = 0;
			searchRangesComparisonsMap = new ConcurrentHashMap<String, CompsAndData>();
			allComparisonSearchRangesAndDataMap = new TreeMap<BigInteger, Multimap<String, List<String>>>();
			runningCountsMap = new TreeMap<Integer, BigInteger>();
			comparisonsForAllRangerNodes = new ArrayList<BigInteger>();
		}

		/**
		 * Clears the held collections in place, so references already given out, such as the
		 * workers' map, see the cleared contents.
		 */
		public void reset() {
			searchRangesComparisonsMap.clear();
			allComparisonSearchRangesAndDataMap.clear();
			runningCountsMap.clear();
			comparisonsForAllRangerNodes.clear();
		}

		/**
		 * Total number of range chunks
		 * 
		 * @param i
		 */
		public void setTotalRangeChunks(int i) {
			this.totalRangeChunks = i;
		}

		public int getTotalRangeChunks() {
			return this.totalRangeChunks;
		}

		/**
		 * Sorted Map for quick ranger node distribution display statistics
		 * 
		 * @param allComparisonSearchRangesMap
		 */
		public void setAllComparisonSearchRangesAndDataMap(Map<BigInteger, Multimap<String, List<String>>> allComparisonSearchRangesMap) {
			this.allComparisonSearchRangesAndDataMap = allComparisonSearchRangesMap;
		}

		public Map<BigInteger, Multimap<String, List<String>>> getAllComparisonSearchRangesMap() {
			return this.allComparisonSearchRangesAndDataMap;
		}

		/**
		 * Contains accumulated Map for quick searchRange display statistics
		 * 
		 * @param searchRangesComparisonsMapParam
		 */
		public void setSearchRangesComparisonsMap(ConcurrentHashMap<String, CompsAndData> searchRangesComparisonsMapParam) {
			this.searchRangesComparisonsMap = searchRangesComparisonsMapParam;
		}

		public ConcurrentHashMap<String, CompsAndData> getSearchRangesComparisonsMap() {
			return this.searchRangesComparisonsMap;
		}

		/**
		 * Sorted Map of cumulative range chunk counts with cumulative comparison counts
		 * 
		 * @param runningCountsMap
		 */
		public void setRunningCountsMap(Map<Integer, BigInteger> runningCountsMap) {
			this.runningCountsMap = runningCountsMap;
		}

		public Map<Integer, BigInteger> getRunningCountsMap() {
			return this.runningCountsMap;
		}

		/**
		 * List from smallest to largest of all comparisons. This is intended for a simple way to skip over comparison counts that are clearly outliiers
		 * 
		 * @param rangerNodeComparisonCnts
		 */
		public void setComparisonsForAllRangerNodes(List<BigInteger> rangerNodeComparisonCnts) {
			this.comparisonsForAllRangerNodes = rangerNodeComparisonCnts;
		}

		public List<BigInteger> getComparisonsForAllRangerNodes() {
			return this.comparisonsForAllRangerNodes;
		}

	}

	/**
	 * Per search range: one comparison count for each chunk of the range, plus the range's sample
	 * SSA keys; flipSearchRangesAndComparisonCounts reads both.
	 */
	public static class CompsAndData {
		List<BigInteger> comparisonCounts;
		List<String> ssaData; // represents sample data within a range

		public CompsAndData() {
			comparisonCounts = new ArrayList<BigInteger>();
			ssaData = new ArrayList<String>();
		}

		/**
		 * Keeps the given lists exactly as passed, without copying them.
		 */
		public CompsAndData(List<BigInteger> comparisonCounts, List<String> ssaData) {
			this.comparisonCounts = comparisonCounts;
			this.ssaData = ssaData;
		}

		public List<BigInteger> getComparisonCounts() {
			return comparisonCounts;
		}

		public void setComparisonCounts(List<BigInteger> comparisonCounts) {
			this.comparisonCounts = comparisonCounts;
		}

		public List<String> getSsaData() {
			return ssaData;
		}

		public void setSsaData(List<String> ssaData) {
			this.ssaData = ssaData;
		}

	}
}

package com.quanotro.mrm.match;

import com.torsanor.util.AppProperties;

/**
 * The match settings of the server (cmx.server.match.*).
 */
public final class MatchProperties {

    private MatchProperties() {
    }

    private static AppProperties settings() {
        return AppProperties.getInstance();
    }

    /**
     * @return whether match data goes to the matching library as UTF-16LE (cmx.server.match.utf16a)
     */
    public static boolean isUTF16a() {
        return settings().getBooleanProperty("cmx.server.match.utf16a", false);
    }

    /**
     * @return whether match calls ask for the light weight match (cmx.server.match.lwm)
     */
    public static boolean isLwmEnabled() {
        return settings().getBooleanProperty("cmx.server.match.lwm", false);
    }

    /**
     * @return the controls added to match calls with the light weight match
     *         (cmx.server.match.lwm_parameter)
     */
    public static String getLwmParameter() {
        return settings().getProperty("cmx.server.match.lwm_parameter", "");
    }

    /**
     * @return whether the statistics of the matching library are read after each match call
     *         (cmx.server.match.statistics)
     */
    public static boolean isStatisticsEnabled() {
        return settings().getBooleanProperty("cmx.server.match.statistics", false);
    }

    /**
     * @return whether the matching library caches its scores (cmx.server.match.scache)
     */
    public static boolean isScache() {
        return settings().getBooleanProperty("cmx.server.match.scache", false);
    }

    /**
     * @return the search level of searches of a rule set that does not search by its rules
     *         (cmx.server.match.searcher_search_level, Typical)
     */
    public static String getSearcherSearchLevel() {
        return settings().getProperty("cmx.server.match.searcher_search_level", "Typical");
    }

    /**
     * @return the setting cmx.server.match.NAME, or for a base object of a database the setting
     *         cmx.server.match.NAME.DATABASE_ID.TABLE when there is one
     */
    private static String setting(String databaseId, String table, String name, String defaultValue) {
        String key = "cmx.server.match." + name;
        return settings().getProperty(key + "." + databaseId + "." + table, settings().getProperty(key, defaultValue));
    }

    private static int intSetting(String databaseId, String table, String name, int defaultValue) {
        return Integer.parseInt(setting(databaseId, table, name, String.valueOf(defaultValue)).trim());
    }

    /**
     * @return whether the match's work files are deleted once read (delete_working_files, true)
     */
    public static boolean deleteWorkingFiles() {
        return settings().getBooleanProperty("cmx.server.match.delete_working_files", true);
    }

    /**
     * @return above how many queued records the indexes on the consolidation indicator are dropped
     *         while it is updated; 0, the default, never (bo_constraint_threshold)
     */
    public static int getBOConstraintThreshold() {
        return settings().getIntProperty("cmx.server.match.bo_constraint_threshold", 0);
    }

    /**
     * @return the fetch size of the reads of match keys (db_fetch_size, 1000)
     */
    public static int getDBfetchSize() {
        return settings().getIntProperty("cmx.server.match.db_fetch_size", 1000);
    }

    /**
     * @return the most matches waiting to be written to the match load file (max_match_records,
     *         10000)
     */
    public static int getMaxMatchRecords() {
        return settings().getIntProperty("cmx.server.match.max_match_records", 10000);
    }

    /**
     * @return the most ranges the range sorter sorts in memory before it writes them to a file
     *         (max_ranger_records, 100000)
     */
    public static int getMaxRangerRecords() {
        return settings().getIntProperty("cmx.server.match.max_ranger_records", 100000);
    }

    /**
     * @return the most records of a range handed to a worker at once (max_records_per_ranger_node,
     *         1000)
     */
    public static int getMaxRecordsPerRangerNode(String databaseId, String table) {
        return intSetting(databaseId, table, "max_records_per_ranger_node", 1000);
    }

    /**
     * @return the most batches of records waiting for the workers (queue_length, 100)
     */
    public static int getQueueLength() {
        return settings().getIntProperty("cmx.server.match.queue_length", 100);
    }

    /**
     * @return the records of a batch from the producer to the workers (producer_buffer, 100)
     */
    public static int getRangerProducerToRangerWorkerBuffer() {
        return settings().getIntProperty("cmx.server.match.producer_buffer", 100);
    }

    /**
     * @return the most batches of ranges waiting per worker, to and from the range sorter
     *         (ranger_queue_length, 100)
     */
    public static int getRangerQueueLength() {
        return settings().getIntProperty("cmx.server.match.ranger_queue_length", 100);
    }

    /**
     * @return whether each worker reads the match keys of its records' ranges itself instead of
     *         matching the ranges the range sorter sorted (search_style, false)
     */
    public static boolean getRangerMatchUseSearchStyle() {
        return settings().getBooleanProperty("cmx.server.match.search_style", false);
    }

    /**
     * @return the ranges (low key followed by high key) not searched (ranges_to_skip,
     *         comma-separated)
     */
    public static String[] getRangesToSkip(String databaseId, String table) {
        String ranges = setting(databaseId, table, "ranges_to_skip", "").trim();
        return ranges.isEmpty() ? new String[0] : ranges.split("\\s*,\\s*");
    }

    /**
     * @return from how many comparisons (records searched times records in the range) match analyze
     *         moves a range to hold; -1 never (threshold_to_move_range_to_hold, 1000000)
     */
    public static int getThresholdToMoveRangeToHold(String databaseId, String table) {
        return intSetting(databaseId, table, "threshold_to_move_range_to_hold", 1000000);
    }

    /**
     * @return whether a match call that fails is logged and passed over (ignore_exceptions, false)
     */
    public static boolean ignoreMatchExceptions(String databaseId, String table) {
        return Boolean.parseBoolean(setting(databaseId, table, "ignore_exceptions", "false").trim());
    }

    /**
     * @return whether a match runs on all the match servers of this node (distributed, false)
     */
    public static boolean isDistributedMatchEnabled() {
        return settings().getBooleanProperty("cmx.server.match.distributed", false);
    }

    /**
     * @return whether match analyze reads all records, not only those queued (analyze.all_records,
     *         false)
     */
    public static boolean matchAnalyzeAllRecords(String databaseId, String table) {
        return Boolean.parseBoolean(setting(databaseId, table, "analyze.all_records", "false").trim());
    }

    /**
     * @return the share of the comparisons the long tail of the match analysis report covers
     *         (analyze.long_tail_percentage, 10)
     */
    public static int matchAnalyzeLongTailPercentage(String databaseId, String table) {
        return intSetting(databaseId, table, "analyze.long_tail_percentage", 10);
    }

    /**
     * @return how many of the largest ranges the match analysis report shows
     *         (analyze.ranger_nodes_shown, 10)
     */
    public static int matchAnalyzeNumRangerNodesShown(String databaseId, String table) {
        return intSetting(databaseId, table, "analyze.ranger_nodes_shown", 10);
    }

    /**
     * @return how many match keys of a range the match analysis report shows (analyze.sample_size,
     *         5)
     */
    public static int matchAnalyzeSampleSize(String databaseId, String table) {
        return intSetting(databaseId, table, "analyze.sample_size", 5);
    }
}

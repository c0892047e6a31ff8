package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_TABLE: a table of the ORS, with its type and whether the hub itself owns it.
 */
public class ReposTableDataObject extends AbstractDataObject {

    public ReposTableDataObject() {
        super("ROWID_TABLE");
    }

    public String getTableName() {
        return getString("TABLE_NAME");
    }

    public void setTableName(String value) {
        set("TABLE_NAME", value);
    }

    public String getDisplayName() {
        return getString("DISPLAY_NAME");
    }

    public void setDisplayName(String value) {
        set("DISPLAY_NAME", value);
    }

    public Integer getTypeIndicator() {
        return getInteger("TYPE_IND");
    }

    public void setTypeIndicator(Integer value) {
        set("TYPE_IND", value);
    }

    public Integer getSystemIndicator() {
        return getInteger("SYSTEM_IND");
    }

    public void setSystemIndicator(Integer value) {
        set("SYSTEM_IND", value);
    }

    /**
     * @return 1 when the table keeps the history of its cross-reference rows
     */
    public Integer getHistoryIndicator() {
        return getInteger("HISTORY_IND");
    }

    /**
     * @return 1 when the records of the table have hub states
     */
    public Integer getStateManagementIndicator() {
        return getInteger("STATE_MGMT_IND");
    }

    /**
     * @return 2 when the active versions of a record may leave gaps in its timeline
     */
    public Integer getNonContiguousInd() {
        return getInteger("NON_CONTIGUOUS_IND");
    }

    /**
     * @return for a table of a base object other than the base object itself, such as its XREF
     *         table, the rowid of the base object's table
     */
    public String getBaseObjectRowId() {
        return getString("ROWID_TABLE_BASE_OBJECT");
    }

    /**
     * @return 1 when the records of the table go back to the match queue when their parent
     *         records merge; 0 when it is not set
     */
    public int getRequeueOnParentMergeIndicator() {
        Integer value = getInteger("REQUEUE_ON_PARENT_MERGE_IND");
        return value == null ? 0 : value;
    }

    /**
     * @return 1 when the records of the table have versions over a timeline of effective periods
     */
    public Integer getVersioningIndicator() {
        return getInteger("VERSIONING_IND");
    }

    /**
     * @return true when the base object holds entities of Hub Management
     */
    public boolean getHmIndicator() {
        Integer value = getInteger("HM_IND");
        return value != null && value == 1;
    }

    /**
     * @return true when the records of the table have versions over a timeline of effective periods
     */
    public boolean getVersioningInd() {
        Integer value = getVersioningIndicator();
        return value != null && value == 1;
    }

    /**
     * @return the match settings of a base object: its match population, whether it matches each
     *         record only once and only against records of lower rowid, the threshold of dynamic
     *         match analysis and the longest a match may run, in minutes
     */
    public String getMatchPopulation() {
        return getString("MATCH_POPULATION");
    }

    public Integer getMatchOnlyOnceIndicator() {
        return getInteger("MATCH_ONLY_ONCE_IND");
    }

    public Integer getMatchLessThanIndicator() {
        return getInteger("MATCH_LESS_THAN_IND");
    }

    public Integer getDynamicMatchAnalysisThreshold() {
        return getInteger("DYNAMIC_MATCH_ANALYSIS_THRESHOLD");
    }

    public Integer getMaxElapsedMatchMinutes() {
        return getInteger("MAX_ELAPSED_MATCH_MINUTES");
    }

    /**
     * @return the storage settings of the table: its data, index and temporary table spaces and
     *         the parallel degree of the statements on it
     */
    public String getDataSpaceName() {
        return getString("DATA_SPACE_NAME");
    }

    public String getIndexSpaceName() {
        return getString("INDEX_SPACE_NAME");
    }

    public String getTempSpaceName() {
        return getString("USER_TEMP_SPACE_NAME");
    }

    public Integer getParallelDegree() {
        return getInteger("PARALLEL_DEGREE");
    }
}

/*
 * Matches the rows of an external table against a base object's data, using the base object's
 * exact and fuzzy match rules, and writes the best pair for each record into a match table.
 * execute resolves the ruleset, counts the kinds of rule and reads the base-object settings. It
 * then runs the strip check when needed and calls doExternalMatch. That method fills one temp
 * table per kind of rule: exact rules run as SQL insert-selects in processAsymetricalRule, and
 * fuzzy rules run through a thread pipeline whose gathered file is bulk-loaded. The temp results
 * are merged by one grouping insert and counted into job metrics. Rule flags, base-object
 * settings, counters and the stack of temp tables are instance fields shared across these steps,
 * and execute's finally block drains that stack.
 */
package com.quanotro.mrm.match.external;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.util.AppProperties;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.ExactMatchDetails;
import com.quanotro.mrm.match.ExactMatchTable;
import com.quanotro.mrm.match.MatchGatherer;
import com.quanotro.mrm.match.MatchProperties;
import com.quanotro.mrm.match.MoveToHoldProcessor;
import com.quanotro.mrm.match.RangeSorter;
import com.quanotro.mrm.match.Ranger;
import com.quanotro.mrm.match.RangerWorker;
import com.quanotro.mrm.match.Rule;
import com.quanotro.mrm.match.RuleNode;
import com.quanotro.mrm.match.RuleSet;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.match.cmxma.VerifyNeedToStrip;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.match.uploader.DbUploaderHelper;
import com.quanotro.mrm.match.uploader.DbUploaderHelperImpl;
import com.quanotro.mrm.util.threads.ThreadMonitor;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The top level class to run an external match.
 * This class is specific  and contains the entire logic of execution of
 * external match posting/submitting the threads that all save results in a temp table.
 * On completion it loads the data from the temp table into the actual match table.
 */
public class ExternalMatch extends CmxmaBase {

  /**
   * Field separator taken from the uploader helper in doFuzzyMatch before the workers are built.
   * Each RangerWorker receives it, so the gathered file uses the separator the loader expects.
   */
  public char FLD_SEP;

  private static final Logger log = Logger.getLogger(ExternalMatch.class);
  /**
   * Run counters read through the getters. total_Candidates and matchesMovedToHold are added to
   * with +=, so they grow across runs on the same instance. The other counters are assigned
   * outright.
   */
  private long total_Candidates = 0L;
  private long total_Auto_Matches = 0L;
  private long total_Manual_Matches = 0L;
  private long total_Match_Candidates = 0L;
  private long total_matches = 0;
  private long matchesMovedToHold;
  private long recordsMovedToHold;
  /**
   * Set by gatherRuleCounts from the ruleset. They decide which temp tables are built, how their
   * rows are combined, and whether the strip check runs.
   */
  private boolean hasFuzzyRules = false;
  private boolean hasExactRules = false;
  /**
   * Taken from the base object in execute. When it is true the strip check is skipped, and analyze
   * mode is then rejected.
   */
  private boolean exact_match_object = false;
  /**
   * In analyze mode fuzzy results go to the hold processor instead of the gatherer, and no fuzzy
   * rows are loaded into the temp table.
   */
  private boolean matchAnalyze = false;

  /**
   * Every temp table is pushed here right after it is created, so execute's finally block can drop
   * it whether the run succeeded or failed.
   */
  private Stack<String> match_temp_tables = null;
  /**
   * Storage settings read from the base object in execute and passed into the creation of each
   * temp table.
   */
  private String temp_space_name;
  private String data_space_name;
  /**
   * Shared buffer for the latest SQL text. Several methods overwrite it, so it carries nothing
   * from one call to the next.
   */
  private String sql_statement;
  private String base_object_name = null;
  /**
   * Used as the parallel degree when a temp table is created, after which alterTableToNoparallel
   * is called with the same value.
   */
  private int parallel_degree ;
  /**
   * One-element out-parameters handed to set_metric_value for its return code and message. Nothing
   * in this class reads them afterwards.
   */
  private int[] err_ret_code = new int[1];
  private String[] error_message = new String[1];
  /**
   * Per-rule limit, in whole minutes, on the exact-match insert. processAsymetricalRule stops the
   * run once one rule's insert takes longer than this.
   */
  private int max_elapsed_match_minutes;
  /**
   * Handed to every RangerWorker of a fuzzy run. It is a concurrent map because those workers run
   * as parallel threads.
   */
  private ConcurrentHashMap<String, Ranger.CompsAndData> searchRangesMap = new ConcurrentHashMap<String, Ranger.CompsAndData>();
  private ConnectionData cdata;

  /**
   * Read once when the class loads. When it is absent, each temp table gets a random 25-character
   * suffix. Otherwise the suffix is fixed and upper-cased and ends in _EXACT or _FUZZY, so the two
   * temp tables still get different names.
   */
  private static final String CUSTOM_TEMP_TABLE_SUFFIX = AppProperties.getInstance().getProperty("cmx.cleanse.external_match.custom_temp_table_suffix");

  public ExternalMatch(
    ConnectionData connectionData,
    File tempfile,
    String serverURL,
    int serverThreadCount,
    boolean javaOnly)
    throws SipException {

    super(connectionData, tempfile, serverURL, serverThreadCount);
    setDebugLogModuleName("EXTERNAL_MATCH", "ExternalMatch");
    setJavaOnly(javaOnly);
    // Kept so that doFuzzyMatch can read the database id when it looks up per-table match
    // properties.
    cdata = connectionData;
  }

  /**
   * Returns the producer's count of external records offered to the fuzzy pass, not the number of
   * matched pairs. It stays 0 when only exact rules ran.
   */
  public long getTotalMatched() {
    return total_Match_Candidates;
  }

  /**
   * Sum of the automerge and manual rows counted in the match table after the final insert.
   */
  public long getTotalMatches() {
    return total_matches;
  }

  public long getAutoMatches() {
    return total_Auto_Matches;
  }

  public long getManualMatches() {
    return total_Manual_Matches;
  }

  /**
   * Sum of the candidate pairs reported by all fuzzy workers.
   */
  public long getTotalPossibleMatches() {
    return total_Candidates;
  }

  /**
   * Filled only by the fuzzy pass. The records-moved count is set only in analyze mode.
   */
  public long getMatchesMovedToHold() {
    return matchesMovedToHold;
  }

  public long getRecordsMovedToHold() {
    return recordsMovedToHold;
  }

  /**
   * Runs the external match: resolves the ruleset, gathers rule counts,
   * strips if required, runs exact and fuzzy matching and stores the
   * results in the match table. The outcome is reported through
   * out_error_msg and rc.
   */

  public void execute(
    String bo_table,
    String boTableRowid,
    String mtch_table,
    String externalTable,
    String inRuleSetName,
    String inUserName,
    String rowidJobCtl,
    boolean matchAnalyze,
    int serverThreadCount,
    String[] out_error_msg,
    int[] rc) {

    // Starts as a failure code, so any exit that misses the success branch reports failure. Only
    // that branch sets 0, and the catch blocks overwrite the value.
    rc[0] = -1;
    this.matchAnalyze = matchAnalyze;
    try {
      changeDateFormat();

      // for verify about stripping
      int[] strip_count = new int[1];
      // One-element out-parameter filled by the strip check and later written to the
      // stripped-records metric. It stays 0 when no strip runs.
      strip_count[0] = 0;

      loginfo("************* Start of External Match *************");
      // A null ruleset name is replaced by the table's default ruleset before anything reads
      // rules, so every later query uses the same resolved name.
      inRuleSetName = checkRuleSetNameAndFilter(boTableRowid, inRuleSetName);

      // Created before any temp table exists, so the finally block always has a stack to drain.
      match_temp_tables = new Stack<String>();

      // Must run before the strip check and the match, because both branch on the exact and fuzzy
      // flags set here.
      gatherRuleCounts(boTableRowid, inRuleSetName);

      ReposBaseObject baseObject = getBaseObject(boTableRowid);

      base_object_name = baseObject.getPhysicalName();
      exact_match_object = baseObject.isExactMatch();
      max_elapsed_match_minutes = baseObject.getMaxElapsedMatchMinutes();
      parallel_degree = baseObject.getParallelDegree();
      temp_space_name  = baseObject.getTempSpaceName();
      data_space_name = baseObject.getDataSpaceName();

      // A ruleset with no rules of either kind has nothing to match, so the run fails with
      // SIP-16054 before any temp table is built.
      if (!hasFuzzyRules && !hasExactRules) {
        throw new SipException("SIP-16054", base_object_name, null, null);
      }

      // Placed after exact_match_object and the rule flags are set, since the strip check reads
      // them. A failure in the check throws, and the match is skipped.
      CallVerifyNeedToStripIfRequired(bo_table, boTableRowid, inUserName, strip_count, rowidJobCtl);

      // The match and the success report are both skipped when rc[0] holds 2.
      if (rc[0] != 2) {
        doExternalMatch(bo_table, boTableRowid, baseObject, mtch_table, externalTable, inRuleSetName, inUserName, rowidJobCtl, serverThreadCount, strip_count);
      }

      if (rc[0] != 2) {
        out_error_msg[0] =
          base_object_name + " - External Match on ruleset " + inRuleSetName + " successfully completed.";
        loginfo(out_error_msg[0]);
        rc[0] = 0;
        // Commits whatever is still pending on the connection, after doExternalMatch's own commit,
        // before completion is logged.
        conn.commit();
        loginfo("************** Completed External Match **************");
      }
    } catch (SQLException sqle) {
      loginfo("Error when executing SQL");
      sqle.printStackTrace();
      // Rolls back open work. Rows already committed by the per-rule commits and by the final
      // insert's commit remain.
      try { conn.rollback();
      } catch (SQLException f) {
        loginfo("Could Not Perform Rollback :" + f);
        log.error("Could Not Perform Rollback :" + f);
      }
      loginfo(sqle.getSQLState());
      String sql_text = sqle.getMessage();
      loginfo("Error was : " + sql_text);
      // Failures are returned as negative codes and 0 means success, so a positive vendor code n
      // is returned as -n and a code of 0 as -1.
      rc[0] = sqle.getErrorCode();
      if (rc[0] > 0) {
        rc[0] *= -1;
      } else if (rc[0] == 0) {
        rc[0] = -1;
      }
      out_error_msg[0] = sql_text;
      loginfo("rc=" + rc[0] + " " + out_error_msg[0]);
      loginfo("Out return code from external match is: " + rc[0]);
    } catch (SipException e) {
      loginfo("Error was " + e);
      e.printStackTrace();
      try { conn.rollback();
      } catch (SQLException f) {
        loginfo("Could Not Perform Rollback :" + f);
        log.error("Could Not Perform Rollback :" + f);
      }
      // Application errors default to -99. SIP-16026 (no active ruleset) and SIP-16036 (no rules),
      // both raised by the fuzzy pass, map to 1 so callers can tell them apart from hard failures.
      rc[0] = -99;
      out_error_msg[0] = e.getLocalizedMessage();
      if (e.getErrorCode().equals("SIP-16026") || e.getErrorCode().equals("SIP-16036")) {
        rc[0] = 1;
      }
    } catch (Exception e) {
      loginfo("Exception was " + e);
      e.printStackTrace();
      out_error_msg[0] = "Exception During External Match :" + e.toString();
      rc[0] = -99;
    } catch (Error e) {
      loginfo("Error was " + e);
      e.printStackTrace();
      out_error_msg[0] = "Error During External Match :" + e.toString();
      rc[0] = -99;
    } finally {
      // Hands every temp table recorded during the run to drop_temp_tables on every exit path,
      // including failures.
      drop_temp_tables(match_temp_tables);
    }
  }

  /**
   * Starts the actual external match.
   */
  public void doExternalMatch(
    String bo_table,
    String boTableRowid,
    ReposBaseObject baseObject,
    String mtch_table,
    String externalTable,
    String inRuleSetName,
    String inUserName,
    String rowidJobCtl,
    int serverThreadCount,
    int[] strip_count)
        throws SipException, SQLException {

    // Each name stays null when its kind of rule is absent, and the branches below reference only
    // the tables that were built.
    String temp_exact_match_table = null;
    String temp_fuzzy_match_table = null;
    // The exact pass runs before the fuzzy one. Both push their temp tables onto the same stack,
    // so all of them are dropped at the end.
    if (hasExactRules) {
      temp_exact_match_table = doExactMatch(boTableRowid, baseObject.getPhysicalName(), externalTable, inRuleSetName);
    }
    if (hasFuzzyRules) {
      temp_fuzzy_match_table = doFuzzyMatch(bo_table, boTableRowid, externalTable, inRuleSetName, inUserName, rowidJobCtl, matchAnalyze, serverThreadCount);
    }
    String temp_match_data = null;
    // temp_match_data becomes a parenthesised subquery over one or both temp tables. With both it
    // uses UNION ALL, so a pair found by both kinds survives to the grouping step. Each table is
    // analyzed before the final insert reads it.
    if (hasExactRules && !hasFuzzyRules) {
      loginfo("Match from exact rules only.");
      temp_match_data = " (  SELECT   ROWID_OBJECT  ,ROWID_OBJECT_MATCHED  ,MATCH_SCORE  ,ROWID_MATCH_RULE  ,AUTOMERGE_IND  FROM " + temp_exact_match_table + " ) ";
      loginfo("About to analyze " + temp_exact_match_table);
      analyzeTable(temp_exact_match_table, 1);
    } else if (!hasExactRules && hasFuzzyRules) {
      loginfo("Match from fuzzy rules only.");
      temp_match_data = " (  SELECT   ROWID_OBJECT  ,ROWID_OBJECT_MATCHED  ,MATCH_SCORE  ,ROWID_MATCH_RULE  ,AUTOMERGE_IND  FROM " + temp_fuzzy_match_table + " ) ";
      loginfo("About to analyze " + temp_fuzzy_match_table);
      analyzeTable(temp_fuzzy_match_table, 1);
    } else if (hasExactRules && hasFuzzyRules) {
      loginfo("Match from both exact and fuzzy rules.");
      temp_match_data = " (  SELECT   ROWID_OBJECT  ,ROWID_OBJECT_MATCHED  ,MATCH_SCORE  ,ROWID_MATCH_RULE  ,AUTOMERGE_IND  FROM " + temp_fuzzy_match_table + " UNION ALL  SELECT   ROWID_OBJECT  ,ROWID_OBJECT_MATCHED  ,MATCH_SCORE  ,ROWID_MATCH_RULE  ,AUTOMERGE_IND  FROM " + temp_exact_match_table + " ) ";
      loginfo("About to analyze "+temp_fuzzy_match_table + " and " + temp_exact_match_table);
      analyzeTable(temp_exact_match_table, 1);
      analyzeTable(temp_fuzzy_match_table, 1);
    }

    // Joins each temp row to its rule to get RULE_NO. The first bind parameter limits this to the
    // base object's rules.
    String match_tables_select = "";
    if (hasExactRules || hasFuzzyRules) {
      match_tables_select = " SELECT  M.ROWID_OBJECT, ROWID_OBJECT_MATCHED  ,M.MATCH_SCORE  ,M.ROWID_MATCH_RULE  ,M.AUTOMERGE_IND  ,R.RULE_NO  FROM " + temp_match_data + " M, C_REPOS_MATCH_RULE R  WHERE R.MATCH_FOR_ROWID_TABLE =  ? AND R.ROWID_MATCH_RULE = M.ROWID_MATCH_RULE";
    }

    // BEST keeps one row per (ROWID_OBJECT, ROWID_OBJECT_MATCHED) pair, with the highest score and
    // the lowest rule number, which may come from different rows. Example: a pair found by rule 3
    // at 100 and by rule 1 at 85 becomes score 100 with rule 1. Z maps that RULE_NO back to the
    // rule's rowid and automerge flag within the named ruleset, and each row is stamped with the
    // database date and the escaped user name.
    String sql_body =
      "SELECT  BEST.ROWID_OBJECT"
        + " ,BEST.ROWID_OBJECT_MATCHED"
        + " ,BEST.MATCH_SCORE"
        + " ,Z.ROWID_MATCH_RULE"
        + " ,Z.AUTOMERGE_IND"
        + " , "
        + getDBDate()
        + " CREATE_DATE,'"
        + escapeLiteral(inUserName)
        + "' CREATOR "
        +
        " FROM" +
        " ( SELECT  ROWID_OBJECT, ROWID_OBJECT_MATCHED, MAX(MATCH_SCORE) MATCH_SCORE, MIN(RULE_NO) RULE_NO " +
        " FROM  ("
        + match_tables_select
        + "  ) A  GROUP BY ROWID_OBJECT, ROWID_OBJECT_MATCHED) BEST " +
        " ,( " +
        " SELECT DISTINCT R.ROWID_MATCH_RULE, R.RULE_NO, R.AUTOMERGE_IND, R.MATCH_FOR_ROWID_TABLE " +
        " FROM C_REPOS_MATCH_RULE R, C_REPOS_MATCH_SET S " +
        " WHERE R.MATCH_FOR_ROWID_TABLE = ?" +
        " AND R.ROWID_MATCH_SET = S.ROWID_MATCH_SET " +
        "  AND S.MATCH_SET_NAME = ? ) Z " +
        " WHERE Z.RULE_NO = BEST.RULE_NO " ;

    // The APPEND hint asks Oracle for a direct-path insert into the caller's match table. Other
    // databases read it as a comment.
    String sql_statement =
      "insert /*+ APPEND */ into " +
        mtch_table +
        "(ROWID_OBJECT, ROWID_OBJECT_MATCHED, MATCH_SCORE, ROWID_MATCH_RULE, AUTOMERGE_IND, CREATE_DATE, CREATOR) (" +
        sql_body + ")";

    loginfo(sql_statement);
    try (PreparedStatement ps = conn.prepareStatement(sql_statement)) {
      // Placeholders are bound in text order. First comes the rule filter inside
      // match_tables_select, which is present only when that subquery is. Then come Z's table
      // rowid and ruleset name.
      int paramIndex = 1;
      if (hasExactRules || hasFuzzyRules) {
        ps.setString(paramIndex++, boTableRowid);
      }
      ps.setString(paramIndex++, boTableRowid);
      ps.setString(paramIndex, inRuleSetName);
      ps.executeUpdate();
    }
    // Commits at once. On Oracle a direct-path insert must be committed before the same session
    // can query that table, which the count below does.
    conn.commit();
    loginfo("commit after insert /* append */");

    // Counts over the whole match table, so rows that were there before this run are counted too.
    // AUTOMERGE_IND 1 counts as automerge and 0 as manual.
    sql_statement =
      " SELECT "
        + "  SUM( CASE AUTOMERGE_IND WHEN 1 THEN 1 ELSE 0 END )  "
        + " ,SUM( CASE AUTOMERGE_IND WHEN 0 THEN  1 ELSE 0 END ) "
        + " from "
        + mtch_table;

    loginfo(sql_statement);
    // SUM over no rows gives NULL, which getInt returns as 0, so an empty table yields zero
    // counts.
    try (ResultSet rs = stmt.executeQuery(sql_statement)){
     rs.next();
     total_Auto_Matches = rs.getInt(1);
     total_Manual_Matches = rs.getInt(2);
    }

    // Replaces the total set by the fuzzy pass with the count taken from the table itself.
    total_matches = (total_Auto_Matches + total_Manual_Matches);

    loginfo(total_Auto_Matches + " records queued for automerge (new) ");
    loginfo(total_Manual_Matches + " records queued for manual merge (new) ");

    // Writes four job metrics against the job control row. Their return codes land in err_ret_code
    // and error_message.
    set_metric_value(rowidJobCtl, CmxmaBase.cmxld_MATCHED_RECORDS, total_matches, err_ret_code, error_message);
    set_metric_value(rowidJobCtl, CmxmaBase.cmxld_RECORDS_STRIPPED, strip_count[0], err_ret_code, error_message);
    set_metric_value(rowidJobCtl, CmxmaBase.cmxld_AUTO_MATCHES, total_Auto_Matches, err_ret_code, error_message);
    set_metric_value(rowidJobCtl, CmxmaBase.cmxld_MANUAL_MATCHES, total_Manual_Matches, err_ret_code, error_message);
  }

  /**
   * This handles the exact match portion of the external match.
   * <p>
   * External Match loops over each exact match rule and runs a query that
   * joins the external table to the base object data and
   * inserts the qualifying records into a temp table (temp_exact_match_table)
   * that is later combined with the fuzzy match results and written to _MTCH.
   * @return the name of the temp exact match table
   */
  private String doExactMatch(
    String in_rowid_table,
    String base_object_name,
    String externalTable,
    String inRuleSetName)
        throws SQLException, SipException {

    String tempExactMatchTable = null;
    String temp_table_suffix = null;
    // A null property means no custom suffix, so a random one keeps concurrent runs from sharing a
    // table name.
    if (CUSTOM_TEMP_TABLE_SUFFIX == null) {
      temp_table_suffix = getRandomString(25);
    } else {
      temp_table_suffix = CUSTOM_TEMP_TABLE_SUFFIX + "_exact";
      temp_table_suffix = temp_table_suffix.toUpperCase();
      loginfo("Custom temp table suffix configured: " + temp_table_suffix);
    }

    loginfo("Proceeding with exact match rules.");
    // Dropped first in case a table with the same name remains, which can happen with a fixed
    // custom suffix.
    tempExactMatchTable = TEMP_EXACT_MATCH_TABLE_PREFIX + temp_table_suffix;
    drop_table(tempExactMatchTable);
    // The 1 = 0 filter copies only the column layout of the base object's _MTCH table, so the temp
    // table starts empty with matching column types.
    createTemporaryTable(tempExactMatchTable, temp_space_name, createTableExtras(false, temp_space_name, data_space_name, parallel_degree),  " SELECT  ROWID_OBJECT ,ROWID_OBJECT_MATCHED ,MATCH_SCORE ,ROWID_MATCH_RULE ,AUTOMERGE_IND FROM " + base_object_name + "_MTCH where 1 = 0 ");
    alterTableToNoparallel(tempExactMatchTable, parallel_degree);
    match_temp_tables.push(tempExactMatchTable);

    // Loads the match metadata and the ruleset for the base object. Rules are numbered from 1,
    // hence the loop bounds below.
    SSAMeta mmeta = SSAMeta.getSSAMetaByRowid(dbConnect, in_rowid_table);
    RuleSet ruleSet = RuleSet.getRuleSetByRowid(dbConnect, in_rowid_table, inRuleSetName, mmeta,false,0);

    //go through all the exact rules now and add the results to the temp table
    int numberOfRules = ruleSet.getNumberOfRules();

    for (int i=1;i<=numberOfRules;i++) {
      Rule rule = ruleSet.getRule(i);
      // Only exact rules run here. The ruleset's fuzzy rules are handled in doFuzzyMatch.
      if (rule.isExact()) {
        // There still is the possibility that the insert out of process_asymetrical_rule is empty - but this is decided there.
        processAsymetricalRule(rule, mmeta, base_object_name, externalTable, tempExactMatchTable);
      }
    }
    return tempExactMatchTable;
  }

  /**
   * Runs one exact rule as SQL. It walks the rule's column nodes table by table, turning segment
   * columns into row filters and other columns into join predicates with null handling. It copies
   * the filtered external rows into a left table, then inserts each matching pair with score 100
   * into the temp exact table. It stops the run with SIP-16058 if the insert takes longer than the
   * base object's limit.
   */
  private void processAsymetricalRule(
    Rule rule,
    SSAMeta mmeta,
    String base_object_name,
    String externalTable,
    String temp_exact_match_table) throws SQLException, SipException {

    String left_match_table ="";
    int temp_auto_merge_ind = 0;
    // Sentinel put in place of NULL so that NULL columns can take part in = and != comparisons,
    // which NULL would otherwise make unknown.
    String non_data_matching_value = "~!#*+";
    // Set to 1 while a segment column has several values, so the operator stays IN. It is reset
    // after each column.
    int segment_multi_value_ind = 0;
    log.debug(rule);

    log.debug("This rule is Asymetrical we will process with a normal select join clause");

    // have to build where clause for first table in. if there's a segment value
    String leftTableSegmentFilter = "";
    String rightTableSegmentFilter = "";

    // Add All Exact Match Rules
    ExactMatchDetails exDets = mmeta.getDetailsForRule(rule);
    ExactMatchTable[] exactArr = exDets.getTableArray();
    String rightSegWhereORAnd = " WHERE ";
    String leftSegWhereORAnd = " WHERE ";
    int non_equal_match_ind = 0;
    String combined_match_clause = "";
    loginfo("rule_no: " + rule.getRuleNumber());
    //Insert into equal rule list only for the first non equal column,
    // for additional non equal columns we should not include them int NOT_EQUAL_RULE_LIST.
    String non_equal_rule_list = " ";
    char ne_comma_or_blank = ' ';
    int matchColumnCount = 0;

    // Visits every column node of every table in the rule. matchColumnCount counts all nodes,
    // segment nodes included.
    for (int i = 0; i < exDets.getNumberOfTables(); i++) {
      Set entries = exactArr[i].getRuleNodeMap().entrySet();
      Iterator ruleIt = entries.iterator();
      while (ruleIt.hasNext()) {
        Map.Entry entry = (Map.Entry) ruleIt.next();
        RuleNode rNode = (RuleNode) entry.getValue();
        matchColumnCount++;

        String cur_match_column_name = rNode.getMatchColumnName();
        loginfo("In match column loop: " + matchColumnCount + ", Column: " + cur_match_column_name);

        if (non_equal_match_ind == 0 ) {
          if (rNode.getAntiMatchInd()) {
            non_equal_rule_list = non_equal_rule_list + ne_comma_or_blank + "'" + rule.getRuleRowID() + "'";
            ne_comma_or_blank = ',';
            non_equal_match_ind = 1;
          }
        }
        // Assume column match for ordinary exact rules from B_Tables
        String match_operator ;
        if (rNode.getAntiMatchInd()) {
          match_operator = " != ";
        } else {
          match_operator = " = ";
        }
        // B1 is the left copy of the external rows and B2 the base-object select, as named in the
        // final insert.
        String match_source = "B1." + cur_match_column_name;
        String match_target ;

        if (rNode.getNumberofSegments() > 0) {
          loginfo("This column (" + rNode.getMatchColumnName() + ") is segment match");
          loginfo("Must check segment values for multiple values");
          // Null matching cannot be combined with a segment column, so such a rule is rejected
          // with SIP-16056.
          if (rNode.getNullMatchInd() == 1 ) {
            throw new SipException("SIP-16056", match_source, null, null);
          }
          String target_segment_value = "";
          String spaceOrComma = "";
          String[] segValue = rNode.getMatchSegmentValues();
          // Example: values A and B give ('A','B') with operator IN. A single value A gives 'A'
          // and keeps the column's = or !=.
          if (rNode.getNumberofSegments() > 1) {
            target_segment_value = "(";
            for (int k = 0; k < rNode.getNumberofSegments(); k++) {
              target_segment_value = target_segment_value + spaceOrComma + "'" + segValue[k] + "'";
              spaceOrComma = ",";
            }
            target_segment_value = target_segment_value + ")";
            segment_multi_value_ind = 1;
            match_operator = " in ";
          } else {
            target_segment_value = "'" + segValue[0] + "'";
            segment_multi_value_ind = 0;
          }
          loginfo("Target segment value: " + target_segment_value);
          // If the segment value has multiple values - no sence to just discard all from one table - only from the one we use in the join.
          match_target = target_segment_value;
          // Filters are qualified by table name: the external table for the left copy, and the
          // node's own table for the right select.
          leftTableSegmentFilter= leftTableSegmentFilter  + leftSegWhereORAnd + externalTable + "." + cur_match_column_name + match_operator + match_target + " ";
          leftSegWhereORAnd = " AND ";
          if (!rNode.isSegMatchFull()) {
            rightTableSegmentFilter = rightTableSegmentFilter + rightSegWhereORAnd + exactArr[i].getTableName() + "." + cur_match_column_name + match_operator + match_target + " ";
            rightSegWhereORAnd = " AND ";
          }
        } else {
          // An ordinary column compares the left and right columns of the same name.
          match_target = "B2." + cur_match_column_name;
        }

        // Handle match_source and match_target
        loginfo("About to check for null match...");

        // this is link to key point null = null
        if (rNode.getNullMatchInd() == 1 ) {
          loginfo("This column (" + rNode.getMatchColumnName() + ") is null match");
          match_source = nvl() + "(B1." + cur_match_column_name + ", '" + non_data_matching_value + "') ";
          match_target = nvl() + "(B2." + cur_match_column_name + ", '" + non_data_matching_value + "') ";
        }

        // anti match: nulls are replaced by different values on each side
        else if (rNode.getNullMatchInd() == 0 && rNode.getAntiMatchInd()) {
          loginfo("This column (" + rNode.getMatchColumnName() + ") is anti match");
          String source_ndmv = "S" + non_data_matching_value;
          String target_ndmv = "T" + non_data_matching_value;
          match_source = nvl()  + "(" + match_source + ", '" + source_ndmv + "') ";
          match_target = nvl()  + "(" + match_target + ", '" + target_ndmv + "') ";
        }
        // this null = not null and not null = null
        else if (rNode.getNullMatchInd() == 2 && !rNode.getAntiMatchInd()) {
          loginfo("This column (" + rNode.getMatchColumnName() + ") is null matches non-null");
          String source_ndmv = "S" + non_data_matching_value;
          String target_ndmv = "T" + non_data_matching_value;
          String save_match_source = match_source;
          match_source = "coalesce(" + match_source + ", coalesce(" + match_target + ", '" + source_ndmv + "')) ";
          match_target = "coalesce(" + match_target + ", coalesce(" + save_match_source + ", '" + target_ndmv + "')) ";
        }

        // So - assume = then check for anti
        if (!rNode.getAntiMatchInd()) {
          if (segment_multi_value_ind == 1 ) {
            match_operator = " in ";
          } else {
            match_operator = " = ";
          }
        } else {
          match_operator = " != ";
        }
        // Only non-segment columns join, and they are ANDed together.
        if (rNode.getNumberofSegments() == 0) {
          if (combined_match_clause.length() > 0) {
            combined_match_clause = combined_match_clause + " and ";
          }
          combined_match_clause = combined_match_clause + match_source + match_operator + match_target + " ";
        }
        segment_multi_value_ind = 0;
      }
    }

    if (rule.isAutoMerge()) {
      temp_auto_merge_ind = 1;
    } else {
      temp_auto_merge_ind = 0;
    }

    // A rule with no column nodes cannot build a query, so it fails with SIP-16057.
    if (matchColumnCount == 0) {
      throw new SipException("SIP-16057", String.valueOf(rule.getRuleNumber()), null, null);
    }

    String dgttTempTableSpace = null;
    // Both branches give one left-table name per base object: the prefix plus the base-object name
    // without its first two characters. Every rule reuses that name, and only DB2 also looks up a
    // temp table space.
    if (isDb2) {
      left_match_table = TEMP_LEFT_MATCH_TABLE_PREFIX + base_object_name.substring(2);
      dgttTempTableSpace = getTempTableSpace(base_object_name);
    } else {
      left_match_table = TEMP_LEFT_MATCH_TABLE_PREFIX + base_object_name.substring(2);
    }

    // Dropped and rebuilt for each rule, because the segment filters differ from rule to rule.
    drop_table(left_match_table);
    loginfo("Creating Left match table");
    // Returns the number of rows copied. If no external row passes the segment filters, the rule
    // cannot match anything and the method returns early.
    int rowCount = createTemporaryTable(left_match_table, dgttTempTableSpace, createTableExtras(false, temp_space_name, data_space_name, parallel_degree), " select  b1.*   FROM (SELECT * FROM " + externalTable + leftTableSegmentFilter + ") b1");
    alterTableToNoparallel(left_match_table, parallel_degree);
    loginfo("Left match table has " + rowCount + " rows ");
    if (rowCount == 0) {
      loginfo("Nothing in Left match table - early exit ");
      return;
    }

    // Registered for dropping only after the early-exit check.
    match_temp_tables.push(left_match_table);
    analyzeTable(left_match_table, 1);

    // With no join columns the clause stays empty, and every filtered left row pairs with every
    // filtered right row.
    if (combined_match_clause.length() > 0) {
      combined_match_clause = " WHERE " + combined_match_clause;
      if (isMSSQL) {
         // On SQL Server the join-order hint must end the statement, and this clause is the last
         // part of it.
         combined_match_clause = combined_match_clause + " OPTION (FORCE ORDER)  ";
      }
    }

    // DISTINCT removes pairs the join repeats. Each pair gets score 100, the rule's rowid as a
    // literal and the automerge indicator. ROWID_OBJECT holds the external row id and
    // ROWID_OBJECT_MATCHED the base object's.
    sql_statement =
      "insert /*+ APPEND */ into " + temp_exact_match_table +
      " (ROWID_OBJECT, ROWID_OBJECT_MATCHED, MATCH_SCORE, ROWID_MATCH_RULE, AUTOMERGE_IND) " +
      " SELECT /*+ USE_HASH (B1, B2) */  DISTINCT  B1.EXTERNAL_ROWID_OBJECT ROWID_OBJECT, B2.ROWID_OBJECT" +
      " , 100" +
      " , '" +
      rule.getRuleRowID() +
      "' ," +
      " " +
      temp_auto_merge_ind +
      " " +
      "from " + left_match_table + " B1, (" +exDets.getSelectStmt() + rightTableSegmentFilter + ") B2 " +
      combined_match_clause;

    loginfo("Combined match clause:" + combined_match_clause);
    loginfo(sql_statement);
    long before_time = System.currentTimeMillis();
    rowCount = stmt.executeUpdate(sql_statement);
    loginfo("Matched " + rowCount + " records for rule " + rule.getRuleNumber());
    long after_time = System.currentTimeMillis();
    // Whole minutes, truncated: 179,999 ms gives 2.
    int elapsed_minutes = (int) (((after_time - before_time) / 1000 / 60));

    loginfo("Elapsed minutes for all 100% match rule (" + rule.getRuleNumber() + ") is: " + elapsed_minutes);
    loginfo("Max elapsed match minutes is: " + max_elapsed_match_minutes);

    // commit inserts from regular (exact) match
    conn.commit();
    loginfo("commit after insert /* append */");

    // Checked after the commit, so a rule that ran too long keeps its rows in the temp table. The
    // run then stops with SIP-16058, carrying the limit, the rule number and the elapsed minutes.
    if(elapsed_minutes > max_elapsed_match_minutes) {
      loginfo("About to abort due to excessive regular match time ");
      String [] errs = {String.valueOf(max_elapsed_match_minutes), String.valueOf(rule.getRuleNumber()), String.valueOf(elapsed_minutes)};
      throw new SipException("SIP-16058", errs, null, null);
    }

  }

  /**
   * Runs the fuzzy rules through worker threads over the external table and returns the temp table
   * holding their pairs, which stays empty in analyze mode. It also sets the candidate, match and
   * hold counters on the instance.
   */
  private String doFuzzyMatch(
    String bo_table,
    String boTableRowid,
    String externalTable,
    String inRuleSetName,
    String inUserName,
    String rowidJobCtl,
    boolean matchAnalyze,
    int serverThreadCount
    ) throws SQLException, SipException {

    long timer = System.currentTimeMillis();
    long total_greater = 0;
    long total_ssa = 0;
    long  total_ranges_created = 0;
    long  total_ranges_processed = 0;
    String loadFileName = null;

    String tempFuzzyMatchTable = null;
    String temp_table_suffix = null;
    if (CUSTOM_TEMP_TABLE_SUFFIX == null) {
      temp_table_suffix = getRandomString(25);
    } else {
      temp_table_suffix = CUSTOM_TEMP_TABLE_SUFFIX + "_fuzzy";
      temp_table_suffix = temp_table_suffix.toUpperCase();
      loginfo("Custom temp table suffix configured: " + temp_table_suffix);
    }

    loginfo("Proceeding with fuzzy match rules.");
    String dgttTempTableSpace = null;

    // On DB2 the table lives in the SESSION schema, with a table space looked up for the base
    // object. Elsewhere it is a plain table.
    if (isDb2) {
      tempFuzzyMatchTable = "SESSION." + TEMP_EXACT_MATCH_TABLE_PREFIX + temp_table_suffix;
      dgttTempTableSpace = getTempTableSpace(bo_table);
    } else {
      tempFuzzyMatchTable = TEMP_EXACT_MATCH_TABLE_PREFIX + temp_table_suffix;
    }

    drop_table(tempFuzzyMatchTable);
    // Same empty copy of the _MTCH column layout as the exact temp table.
    createTemporaryTable(tempFuzzyMatchTable, dgttTempTableSpace, createTableExtras(false, temp_space_name, data_space_name, parallel_degree),  " SELECT  ROWID_OBJECT ,ROWID_OBJECT_MATCHED ,MATCH_SCORE ,ROWID_MATCH_RULE ,AUTOMERGE_IND FROM " + bo_table + "_MTCH where 1 = 0 ");
    alterTableToNoparallel(tempFuzzyMatchTable, parallel_degree);
    match_temp_tables.push(tempFuzzyMatchTable);

    MatchGatherer matchGatherer = null;
    MoveToHoldProcessor moveToHoldProcessor = null;

    // Work files for the gatherer and the sorter are named after the temp base file's path.
    String baseLoaderFilename = tempBaseFile.getPath() + "-matchf";
    String baseSorterFilename = tempBaseFile.getPath() + "-RS";

    // always direct load
    int directLoadInd = 1;
    // Direct load (1) is passed to the helper, and the helper's field separator is copied to
    // FLD_SEP for the workers.
    DbUploaderHelper dbL = new DbUploaderHelperImpl(dbConnect, directLoadInd);
    FLD_SEP = dbL.getFieldSeperator();

    // Get match parameters
    int threads = serverThreadCount;

    // Limits come from MatchProperties. The per-node limit, the hold threshold and the sample size
    // are looked up per database and base object.
    int maxMatchRecords = MatchProperties.getMaxMatchRecords();
    int maxRangerRecords = MatchProperties.getMaxRangerRecords();

    int maxRecordsPerRangerNode = MatchProperties.getMaxRecordsPerRangerNode(cdata.getDatabaseId(), bo_table);
    int thresholdToMove = MatchProperties.getThresholdToMoveRangeToHold(cdata.getDatabaseId(), bo_table);
    int ssaDataSampleSize = MatchProperties.matchAnalyzeSampleSize(cdata.getDatabaseId(), bo_table);

    SSAMeta mmeta = SSAMeta.getSSAMetaByRowid(dbConnect, boTableRowid);

    // These checks run before any thread starts. Their error codes become rc 1 in execute.
    if (!mmeta.isRuleSetActive()) {
      log.error("No Active Ruleset for matching no need to match");
      throw new SipException("SIP-16026", boTableRowid, null, null);
    }
    if (!mmeta.areThereAnyRules()) {
      log.error("No Rules for matching");
      throw new SipException("SIP-16036", null, null, null);
    }

    // The ruleset's own time limit bounds the thread monitor. This is separate from the base
    // object's limit used for exact rules.
    int maxElapsedMatchMinutes = mmeta.getMaxElapsedMatchMinutes();

    int i = 0;
    // One worker per server thread. The producer reads the external table with the same thread
    // count.
    RangerWorker rworker[] = new RangerWorker[threads];
    ExternalMatchProducer externalProducer = new ExternalMatchProducer(dbConnect, externalTable, mmeta, serverThreadCount);

    // Only one of the two consumers is built, according to matchAnalyze. The other stays null, and
    // every worker receives both references.
    if (matchAnalyze) {
       moveToHoldProcessor = new MoveToHoldProcessor(bo_table, threads, dbConnect, boTableRowid, rowidJobCtl);
    } else {
        matchGatherer = new MatchGatherer(baseLoaderFilename, threads, "MatchGatherer", maxMatchRecords, true);
    }

    RangeSorter rSorter = new RangeSorter(threads,
            "RangeSorter", baseSorterFilename,
            maxRangerRecords,
            maxRecordsPerRangerNode,
            cdata, bo_table);

    // Load spec giving the name, type and length of each field in the gatherer's file, in file
    // order.
    String LoadColumns[][] = {
      {"ROWID_OBJECT", "char", "14"},
      {"ROWID_OBJECT_MATCHED", "char", "14"},
      {"ROWID_MATCH_RULE", "char", "14"},
      {"MATCH_SCORE", "int", "0"},
      {"AUTOMERGE_IND", "int", "0"}};

    ThreadMonitor rMonitor = new ThreadMonitor("RangerManger", maxElapsedMatchMinutes );
    // Each worker is created and started before the producer. A creation failure becomes SIP-16021
    // wrapping the cause, while the workers already started keep running.
    for ( i = 0; i < threads; i++) {
        try {
          rworker[i] = new RangerWorker(bo_table, boTableRowid, inRuleSetName, i, externalProducer, rSorter, matchGatherer, moveToHoldProcessor, dbConnect, FLD_SEP, mmeta, matchAnalyze, thresholdToMove, -1, -1, searchRangesMap, tempFuzzyMatchTable, ssaDataSampleSize);
        } catch (SipException e) {
          log.error("Failed to create worker");
          e.printStackTrace();
          throw new SipException("SIP-16021", e.getLocalizedMessage(), null, e);
        }
        rMonitor.add(rworker[i]);
        rworker[i].start();
    }
    // The monitor watches the workers, the producer, the chosen consumer and the sorter.
    rMonitor.add(externalProducer);
    if (matchAnalyze) {
      rMonitor.add(moveToHoldProcessor);
    } else {
      rMonitor.add(matchGatherer);
    }
    rMonitor.add(rSorter);
    // Start order: producer, monitor, sorter, then the consumer.
    externalProducer.start();

    rMonitor.start();
    rSorter.start();

    if (matchAnalyze) {
      moveToHoldProcessor.start();
    } else {
      matchGatherer.start();
    }
    // Wait for Rangers to finish
    try {
      // Waits for the sorter, the producer, the consumer and each worker in turn. The producer's
      // candidate count is read once it has finished.
      rSorter.join();
      externalProducer.join();
      total_Match_Candidates = externalProducer.getMatchCandidates();

      if (matchAnalyze) {
        moveToHoldProcessor.join();
      } else {
        matchGatherer.join();
      }
      for ( i = 0; i < threads; i++) {
        rworker[i].join();
      }
      // All monitored threads are done, so the monitor is interrupted to end it and joined before
      // its failure state is read.
      rMonitor.interrupt();
      rMonitor.join();
      // A recorded exception is reported ahead of a recorded error. Either way the run stops with
      // SIP-16034 before anything is loaded.
      if (rMonitor.getFailedInd()) {
        Exception problemException = rMonitor.getFailureException();
        if (problemException != null) {
            log.error("At least one thread had an Exception and the job was shut down, check logs for further details");
            String[] err = {"ExternalMatch", problemException.getLocalizedMessage()};
            throw new SipException("SIP-16034", err, null, null);
        }
        Error problemError = rMonitor.getFailureError();
        if (problemError != null) {
            log.error("At least one thread had an Error and the job was shut down, check logs for further details");
            String[] err = {"ExternalMatch", problemError.getLocalizedMessage()};
            throw new SipException("SIP-16034", err, null, null);
        }
      }
    } catch (InterruptedException e) {
        // An interrupted wait becomes SIP-16024, with the interrupt as its cause.
        log.error("Could not join " + e.getLocalizedMessage());
        String[] err = {"ExternalMatch", e.getLocalizedMessage()};
        throw new SipException("SIP-16024", err, null, e);
    }

    // Totals come from the gatherer in normal mode and from the hold processor in analyze mode.
    if (!matchAnalyze) {
      loadFileName = matchGatherer.getFilename();
    }

    if (matchAnalyze) {
      recordsMovedToHold = moveToHoldProcessor.getRecordsMovedToHold();
    } else {
      total_matches = matchGatherer.getMatches();
      total_Auto_Matches = matchGatherer.getAutoMatches();
      total_Manual_Matches = matchGatherer.getManualMatches();
    }

    // Per-worker counts are summed. total_Candidates and matchesMovedToHold add to the values they
    // already hold.
    for (i = 0; i < threads; i ++) {
      total_Candidates += rworker[i].getCandidates();
      total_greater += rworker[i].getGreater();
      total_ssa += rworker[i].getSSA();

      total_ranges_processed += rworker[i].getRangesProcessed();
      total_ranges_created += rworker[i].getRangesCreated();
      matchesMovedToHold += rworker[i].getMatchesMovedToHold();
    }

    //Now stick in to temp table
    if (total_matches > 0 && !matchAnalyze) {
      // append to the temp fuzzy match table without truncating it
      dbL.setTruncateFlag(false).loadIntoDatabase(tempFuzzyMatchTable, LoadColumns, loadFileName, 1);
    }

    timer = System.currentTimeMillis() - timer;

    if (matchAnalyze) {
      log.info("**********************************************");
      log.info("*   External Match Analysis Run Only         *");
      log.info("**********************************************");
      log.info("Total Matches moved to hold :" + matchesMovedToHold);
      log.info("Total Records moved to hold :" + recordsMovedToHold);
    }
    log.info("Total Records to Match      :" + total_Match_Candidates);
    log.info("Total Possible Matches      :" + total_Candidates);
    log.info("Total Greater               :" + total_greater);
    log.info("Total SSA                   :" + total_ssa);
    log.info("Total Matches               :" + total_matches);
    log.info("Total Auto Matches          :" + total_Auto_Matches);
    log.info("Total Manual Matches        :" + total_Manual_Matches);
    log.info("Total Ranges Created        :" + total_ranges_created);
    log.info("Total Ranges Processed      :" + total_ranges_processed);
    log.info("Total time used " + (timer / 1000) + " secs");

    return tempFuzzyMatchTable;
  }

  /**
   * This method gathers counts of the different type of rules needed later to determine
   * what kind of match is to be created, how multiple rules affect the _MTCH table, etc.
   */
  private void gatherRuleCounts(String rowid_table, String inRuleSetName) throws SQLException{

    // -1 marks a count not read yet.
    int exact_rule_count = -1;
    int fuzzy_rule_count = -1;
    sql_statement =
      "select  SUM( CASE R.EXACT_RULE_IND WHEN 1 THEN 1 ELSE 0 END ) EXACT_RULE_COUNT"
        + " ,SUM( CASE R.EXACT_RULE_IND WHEN 0 THEN 1 ELSE 0 END ) FUZZY_RULE_COUNT "
        + " FROM C_REPOS_MATCH_RULE R, C_REPOS_MATCH_SET S "
        + " WHERE R.MATCH_FOR_ROWID_TABLE = ?"
        + " AND R.ROWID_MATCH_SET = S.ROWID_MATCH_SET "
        + "  AND S.MATCH_SET_NAME = ?";

    loginfo(sql_statement);

    try (PreparedStatement ps = conn.prepareStatement(sql_statement)) {
      ps.setString(1, rowid_table);
      ps.setString(2, inRuleSetName);
      try (ResultSet rs = ps.executeQuery()){
        // An aggregate without GROUP BY returns exactly one row, even when no rule matches. Its
        // NULL sums then read as 0, and both flags stay false.
        rs.next();
        exact_rule_count = rs.getInt(1);
        fuzzy_rule_count = rs.getInt(2);
      }
    }
    loginfo("Exact rule count: " + exact_rule_count + ", " + "Fuzzy rule count: " + fuzzy_rule_count);

    // Flags are only ever set to true here, never cleared.
    if (exact_rule_count > 0 ) {
      hasExactRules = true;
    }

    if (fuzzy_rule_count > 0) {
      hasFuzzyRules = true;
    }
  }

  /**
   * Returns the ruleset name that was passed down, or the default ruleset
   * of the table if it's null.
   */
  private String checkRuleSetNameAndFilter(String rowid_table, String inRuleSetName) throws SipException, SQLException {

    if (inRuleSetName == null) {
      sql_statement =
        " SELECT MATCH_SET_NAME FROM C_REPOS_MATCH_SET WHERE ROWID_TABLE = ?  AND DEFAULT_IND = 1";
      loginfo(sql_statement);

      String ruleSetName = null;
      try (PreparedStatement ps = conn.prepareStatement(sql_statement)) {
        ps.setString(1, rowid_table);
        try(ResultSet rs = ps.executeQuery()) {
            // Takes the first default ruleset row. If there is none, the run fails with SIP-16147.
            if (rs.next()) ruleSetName = rs.getString(1);
            else
             throw new SipException("SIP-16147", rowid_table, null, null);
        }
      }

      loginfo("Using default ruleset:" + ruleSetName);
      return ruleSetName;
    }
    loginfo("Using ruleset:" + inRuleSetName);
    return inRuleSetName;
  }

  /**
   * Doubles single quotes so the user name can sit inside a SQL string literal. A null value
   * becomes the text null through String.valueOf.
   */
  private static String escapeLiteral(String value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Runs the strip check only for a base object that is not exact-match and has fuzzy rules, and
   * turns a nonzero return code into SIP-16062. When the check is skipped, analyze mode is
   * rejected with SIP-16063. The base_object_name parameter holds the table that execute passes
   * in.
   */
  private void CallVerifyNeedToStripIfRequired(String base_object_name, String in_rowid_table, String in_user_name, int[] strip_count, String rowid_job_ctl)
          throws SQLException, SipException   {
    String[] out_error_msg = new String[1];
    int[] rc = new int[1];

    //set for stripping if verify_need_to_strip is run below
    if (!exact_match_object && hasFuzzyRules) {
      loginfo("Before matching, call verify_need_to_strip for " + base_object_name);

      VerifyNeedToStrip verifyneedtostrip =
                new VerifyNeedToStrip(
                  dbConnect,
                  conn,
                  tempBaseFile,
                  serverURL,
                  serverThreadCount,
                  isJavaOnly());
      // Passes on this run's caller type (local or task).
      verifyneedtostrip.setCallerType(getCallerType()); //local or task

      verifyneedtostrip.execute(
        base_object_name,
        in_rowid_table,
        in_user_name,
        rowid_job_ctl,
        strip_count,
        out_error_msg,
        rc);

      // Closed before rc is checked, so a reported failure still releases the checker.
      verifyneedtostrip.close();

      if (rc[0] != 0) {
        // The message carries the checker's return code and text.
        throw new SipException("SIP-16062", new String[] {String.valueOf(rc[0]), out_error_msg[0]}, base_object_name + " " + base_object_name + " " + rowid_job_ctl, null);
      }
      loginfo("Match - Done verify_need_to_strip with " + strip_count[0] + " records stripped.");
    } else {
      loginfo("No verify_need_to_strip since this is an exact_match base object or no fuzzy rules");
      if (matchAnalyze) {
        loginfo("ERROR - Match Analyze is invalid on exact match BO or where no fuzzy rules");
        throw new SipException("SIP-16063", base_object_name, null, null);
      }
    }
  }
}

/*
 * Runs one batch match job for a base object and reports its outcome through
 * register_batch_status. execute registers the job, resolves the rule set and its row filter,
 * counts exact and fuzzy rules, and runs the strip check and the user exits. It then either hands
 * off to Ranger for an analyze run, or queues records with flagBORecordsForMatch and calls
 * performMatch. performMatch gathers fuzzy pairs from DistMatch and exact pairs from per-rule SQL
 * into temporary tables, collapses them per pair and lets processNewMatches split them into
 * automerge, manual and pending rows for the base object's _MTCH table before queued rows are set
 * to CONSOLIDATION_IND 2. All steps share instance fields filled in execute and push the temporary
 * tables they create onto match_temp_tables, which execute's finally block hands to
 * drop_temp_tables.
 */
package com.quanotro.mrm.match.cmxma;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposDatabaseVersionDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.constraint.ReposKeyConstraint;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.torsanor.util.AppProperties;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.I18N;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.dba.deala.RowsLocker;
import com.valmeto.mdm.userexit.PostMatchUserExit;
import com.valmeto.mdm.userexit.PreMatchUserExit;
import com.valmeto.mdm.userexit.UserExitContext;
import com.valmeto.mdm.userexit.UserExitManager;
import com.valmeto.mdm.util.DatabaseConstraintUtils;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.common.db.DBUtil;
import com.quanotro.common.util.StringUtil;
import com.quanotro.mrm.match.ExactMatchDetails;
import com.quanotro.mrm.match.ExactMatchTable;
import com.quanotro.mrm.match.MatchProperties;
import com.quanotro.mrm.match.Ranger;
import com.quanotro.mrm.match.Rule;
import com.quanotro.mrm.match.RuleNode;
import com.quanotro.mrm.match.RuleSet;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.match.distributed.DistMatch;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.util.LockUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Each execute call fills the instance fields below, and later steps read those fields instead of
 * taking parameters. hasExactRules and hasFuzzyRules are only ever set to true in this class, so a
 * second execute on the same instance keeps the values from the first.
 */
public class Match extends CmxmaBase
{
    /**
     * Read once when the class loads, from property cmx.server.match_case, with an empty default.
     * The value is appended after both operands of every non-segment exact-match comparison and
     * after each GROUP BY column, so with the default it adds only spaces.
     */
    private static final String MATCH_CASE = AppProperties.getInstance().getProperty("cmx.server.match_case", "");
    /**
     * Placeholder that NVL or COALESCE puts in place of NULL in exact-match comparisons.
     * Null-match columns use it bare on both sides, so two NULLs compare equal. Anti-match and
     * null-matches-non-null columns prefix it with 'S' on the source side and 'T' on the target
     * side, so two NULLs never compare equal.
     */
    private static final String NON_DATA_MATCHING_VALUE = "~!#*+";
    /**
     * Value put in rc[0] when the caught SipException carries code SIP-16053, which execute raises
     * when job registration returns -1.
     */
    private static final int ERROR_CODE = 16053;
    /**
     * Set by gatherRuleCounts from the rule set's EXACT_RULE_IND counts. Together the two flags
     * decide whether stripping and fuzzy matching run and which temporary tables performMatch
     * unions.
     */
    private boolean hasFuzzyRules = false;
    private boolean hasExactRules = false;
    /**
     * Result of checkDistinctSystem for the base object. When true, each temporary match table is
     * passed through removeDistinctSystemViolators before its rows are used.
     */
    private boolean hasDistinctSystem = false;
    /**
     * Shared buffer for the most recent SQL text. execute, gatherRuleCounts,
     * flagBORecordsForMatch, processNewMatches, MatchTables and both rule processors all overwrite
     * it, so it only describes the statement built just before it is logged or run.
     */
    private String sql_statement = null;
    /**
     * Copied from the base object's exact-match setting. When true, stripping and fuzzy matching
     * are skipped even if fuzzy rules exist.
     */
    private boolean exact_match_object = false;
    private boolean matchAnalyze = false;
    /**
     * Defaults to true but is overwritten from the base object in execute. When true, automerge
     * pairs go through BuildMatchGroups and pending rows count toward the matched-records metric.
     */
    boolean hasBmgOnMatch = true;
    /**
     * When true, flagBORecordsForMatch also queues rows with HUB_STATE_IND 0, and MatchTables
     * moves pairs that touch such rows into a separate pending table.
     */
    boolean isMatchPendingEnabled = false;
    /**
     * Storage settings are read from the base object in execute and passed to every
     * createTableExtras call, so all temporary tables share one tablespace and parallel degree.
     * parallel_degree also feeds the Oracle PARALLEL hints.
     */
    private String temp_space_name;
    private String data_space_name;
    private int parallel_degree;
    private boolean select_for_update;
    /**
     * Physical name of the base object. Temporary table names are built from it without its first
     * two characters, and its _MTCH table receives the final matches.
     */
    private String baseObjectName;
    /**
     * Repository rowid of the base object table. It is set first thing in execute and used in
     * every C_REPOS_MATCH_RULE and C_REPOS_MATCH_SET lookup.
     */
    private String baseObjectRowid;
    /**
     * Job control rowid returned by execute. updateConsolidationInd also uses it as the starting
     * lock group.
     */
    private String rowidJobCtrl = null;
    /**
     * Set when fuzzy or exact matching produced any automerge pair; performMatch combines the two
     * into someAutoMatches.
     */
    boolean someAutoFuzzyMatches = false;
    boolean someAutoExactMatches = false;
    boolean someAutoMatches = false;
    /**
     * Stays -1 until flagBORecordsForMatch sets it to the number of queued rows. DistMatch and
     * updateConsolidationInd read it, and analyze runs never change it.
     */
    private int recordsToMatch = -1;
    /**
     * Names of the temporary tables to drop when execute finishes. The stack is created in execute
     * after the pre-match user exit, so it is still null if execute fails before that point.
     */
    private Stack<String> match_temp_tables = null;
    /**
     * One-element out-parameter holders for the base-class registration, metric and drop calls.
     * They are reused, so each call overwrites the value left by the previous one.
     */
    private int[] err_ret_code = new int[1];
    private String[] error_message = new String[1];
    /**
     * Row filter of the chosen rule set, taken from SSAMeta. flagBORecordsForMatch adds it to its
     * WHERE clauses only when it is not null.
     */
    private String ruleSetFilter = null;
    /**
     * Upper-cased physical names of the current rule's Unicode string columns, refilled for each
     * exact rule on Oracle. getLiteralForColumn reads the set to decide whether a literal needs
     * the N prefix.
     */
    private Set<String> columnsWithUnicodeData = new HashSet<>();
    /**
     * Severity passed to register_batch_status in execute's finally block: 0 after a completed
     * run, 1 when nothing is queued or the rule set is inactive or empty, and 3 for other
     * failures.
     */
    private int error_level = 0;
    /**
     * Per-rule time limit from the base object. An exact rule whose measured insert time exceeds
     * it aborts the run with SIP-16058, after that rule's rows have been committed.
     */
    private int max_elapsed_match_minutes;
    /**
     * Text appended after each segment column and after each segment literal. It is empty unless
     * the database is SQL Server or DB2, where it concatenates a colon, so both sides of the
     * comparison carry it.
     */
    private String concatColon;

    /**
     * Sets up logging and the segment suffix. With a concatenation operator of '+', concatColon
     * becomes " + ':'", so a segment literal 'A' is written as 'A' + ':' and the column beside it
     * as TABLE.COL + ':'. On other databases both stay unchanged.
     */
    public Match(ConnectionData connectionData, File tempfile, String serverURL, int serverThreadCount,
            boolean javaOnly) throws SipException {
        super(connectionData, tempfile, serverURL, serverThreadCount);
        setJavaOnly(javaOnly);
        setDebugLogModuleName("MATCH", "Match");
        if (!isMSSQL && !isDb2) {
            concatColon = "";
        } else {
            String concatOperator = ((AbstractConnectionData) connectionData).getQueryBuilderAdapter()
                    .getConcatOperator();
            concatColon = ' ' + concatOperator + " ':'";
        }
    }

    /**
     * Runs the whole job and returns the job control rowid, or null when a failure is caught.
     * rc[0] reports the outcome: 0 after a full run, 2 when no record is queued, 1 when the rule
     * set is inactive or has no rules, the negated vendor code for SQL errors, 16053 when
     * registration fails and -99 for other failures. A database user exit may also leave its own
     * non-negative code there. out_error_msg[0] carries the matching message.
     */
    public String execute(String in_rowid_table, 
                          String inRuleSetName, 
                          String in_user_name, 
                          String[] out_error_msg,
                          int[] rc, 
                          String in_validate_table_name, 
                          boolean analyzeMatch, 
                          String in_job_grp_ctrl,
                          String in_job_grp_item) {
        String[] rowid_job_ctl = new String[1];
        String matchAction = null;
        String module_name = "Match";
        // rc[0] starts at 0 and is checked after flagging; a value of 2 there skips performMatch,
        // the post-match exit and the completion steps.
        rc[0] = 0;
        matchAnalyze = analyzeMatch;
        baseObjectRowid = in_rowid_table;
        try
        {
            changeDateFormat();
            // matchAction stays null when a validate table name is passed. The job is then
            // registered without an action, and the status-message update below is skipped.
            if (in_validate_table_name == null) {
                if (!matchAnalyze) {
                    loginfo("************* Start of Match *************");
                    matchAction = cmxld_MATCH;
                } else {
                    loginfo("************** Start of Match Analyze **************");
                    matchAction = cmxld_MATCH_ANALYZE;
                }
            }

            // Base object settings are copied into fields before registration, because later steps
            // read them from the fields rather than from parameters.
            ReposBaseObject baseObject = getBaseObject(in_rowid_table);
            baseObjectName = baseObject.getPhysicalName();
            exact_match_object = baseObject.isExactMatch();
            max_elapsed_match_minutes = baseObject.getMaxElapsedMatchMinutes();
            parallel_degree = baseObject.getParallelDegree();
            temp_space_name = baseObject.getTempSpaceName();
            data_space_name = baseObject.getDataSpaceName();
            hasBmgOnMatch = baseObject.isBmgOnMatch();
            isMatchPendingEnabled = baseObject.isMatchPendingEnabled();

            // register_start_batch fills rowid_job_ctl[0]. The string -1 signals failure and
            // becomes SIP-16053, and for that value the finally block skips register_batch_status.
            register_start_batch(in_rowid_table, matchAction, sysdate(), in_job_grp_ctrl, in_job_grp_item,
                    rowid_job_ctl, err_ret_code, error_message);
            loginfo("rowid_job_ctl for this job is: " + rowid_job_ctl[0]);
            if (rowid_job_ctl[0].trim().equals("-1")) {
                String[] errs = { baseObjectName, error_message[0] };
                throw new SipException("SIP-16053", errs, null, null);
            }

            // A null rule set name is replaced by the base object's default set;
            // checkRuleSetNameAndFilter throws SIP-16147 when there is none.
            inRuleSetName = checkRuleSetNameAndFilter(inRuleSetName);

            slog.info(String.format("start batch matching on %s using match rule set %s",
                    baseObjectName,
                    inRuleSetName));

            String executingRuleMsg;

            // Raises SIP-16026 for an inactive set or SIP-16036 for a set without rules. The
            // SipException handler turns these into rc 1 and error level 1 instead of an error.
            ruleSetFilter = getRuleSetFilter(inRuleSetName);

            if (cmxld_MATCH.equals(matchAction)) {
                executingRuleMsg = I18N.getFormattedString(I18N.string("executing_on_match_ruleset"),
                        new Object[] {inRuleSetName});
                // Single quotes are doubled because the message is placed inside a SQL string
                // literal; a message containing it's becomes it''s.
                executingRuleMsg = StringUtil.replace(executingRuleMsg, "'", "''");
                sql_statement = "UPDATE C_REPOS_JOB_CONTROL "
                        + " SET STATUS_MESSAGE = '" + executingRuleMsg + "'"
                        + " WHERE ROWID_JOB = '" + rowid_job_ctl[0] + "'";
                loginfo(sql_statement);
                int rowCount = stmt.executeUpdate(sql_statement);
                loginfo("Updated " + rowCount + " job status record");
                // Committed at once, so the status message is stored before the long-running steps
                // start.
                conn.commit();
            }

            rowidJobCtrl = rowid_job_ctl[0];

            // Runs before the temporary table stack exists and before the rule counts are read, so
            // a failing user exit leaves no tables to drop.
            processPreMatchUserExit(inRuleSetName, rowid_job_ctl, out_error_msg, rc);

            match_temp_tables = new Stack<>();
            // Must run before the strip check and before the fuzzy and exact steps, which all read
            // hasFuzzyRules and hasExactRules.
            gatherRuleCounts(inRuleSetName);
            int strip_count[] = new int[1];
            strip_count[0] = 0;

            // strip_count[0] receives the stripped-record count reported by VerifyNeedToStrip and
            // stays 0 when the strip step is skipped.
            CallVerifyNeedToStripIfRequired(in_user_name, strip_count, rowid_job_ctl[0]);

            // Analyze runs skip the distinct-system check, record flagging and matching, and
            // produce only metrics. They reach this point only when the strip step ran, because
            // CallVerifyNeedToStripIfRequired rejects analyze runs otherwise.
            if (matchAnalyze) {
                performAnalyze(rowid_job_ctl, strip_count);
            } else {
               hasDistinctSystem = checkDistinctSystem(in_rowid_table);
               // A rule set with neither kind of rule fails here with SIP-16054, so performMatch
               // can rely on at least one of the two flags being set.
               if (!hasFuzzyRules && !hasExactRules) {
                   throw new SipException("SIP-16054",
                           baseObjectName, null, null);
               }
               // Builds the match queue table. When the queue is empty, rc[0] becomes 2, and both
               // matching and the post-match exit are skipped, while the job status is still
               // recorded in finally.
               flagBORecordsForMatch(baseObjectName, baseObject, rc, out_error_msg);
               if (rc[0] != 2) {
                   performMatch(inRuleSetName, in_user_name, baseObject,
                           rowid_job_ctl, out_error_msg, rc, strip_count);
               }
            }
           if (rc[0] != 2)
            {
               // The post-match user exit runs only after matching has finished and before the
               // final commit.
               processPostMatchUserExit(inRuleSetName, rowid_job_ctl, out_error_msg, rc);
               // Replaces any message a database user exit wrote into out_error_msg[0]; rc[0]
               // keeps any non-negative code that exit returned.
               out_error_msg[0] = I18N.getFormattedString(I18N.string("match_on_ruleset_successfully_completed"), 
                       new Object[] {baseObjectName, inRuleSetName});
               loginfo(out_error_msg[0]);
               error_level = 0;
               conn.commit();
               loginfo("************** Completed Match **************");
            }
            // Also returned when rc[0] is 2, so callers must read rc, not a null return, to tell
            // an empty run from a completed one.
            return rowidJobCtrl;
        } catch (SQLException sqle) {
            // SQL failures roll back uncommitted work. Steps that committed explicitly, such as
            // each exact rule's inserts or the job status message, are not undone.
            loginfo("Error when executing SQL");
            sqle.printStackTrace();
            String sql_text;
            try {
                conn.rollback();
            } catch (SQLException f) {
                loginfo("Could Not Perform Rollback :" + f);
                log.error("Could Not Perform Rollback :" + f);
            }

            loginfo(sqle.getSQLState());
            sql_text = sqle.getMessage();
            loginfo("Error was : " + sql_text);
            // Vendor SQL error codes are reported as negative numbers: 942 becomes -942. A code
            // of 0 becomes -1, so that the failure does not read as success.
            rc[0] = sqle.getErrorCode();
            if (rc[0] > 0) {
                rc[0] *= -1;
            } else if (rc[0] == 0) {
                rc[0] = -1;
            }
            out_error_msg[0] = sql_text;
            loginfo("rc=" + rc[0] + " " + out_error_msg[0]);
            error_level = 3;
            loginfo("Out return code from match is: " + rc[0]);
            return null;
        } catch (SipException e) {
            // Application failures commit instead of rolling back, so work done before the failure
            // is kept. The rc mapping below gives 16053 for a registration failure, 1 for an
            // inactive or rule-less set and -99 otherwise.
            loginfo("Error was " + e);
            e.printStackTrace();
            try {
                conn.commit();
            } catch (SQLException f) {
                loginfo("Could Not Perform Rollback :" + f);
                log.error("Could Not Perform Rollback :" + f);
            }
            rc[0] = -99;
            out_error_msg[0] = e.getMessage();
            if (e.getErrorCode().equals("SIP-16053")) {
                rc[0] = ERROR_CODE;
            }
            if (e.getErrorCode().equals("SIP-16026")
                    || e.getErrorCode().equals("SIP-16036")) {
                error_level = 1;
                rc[0] = 1;
            } else {
                error_level = 3;
            }
            return null;
        } catch (Exception e) {
            // Any other exception yields rc -99 and a localized message that embeds its toString;
            // no rollback or commit is issued here.
            loginfo("Exception was " + e);
            e.printStackTrace();
            out_error_msg[0] = I18N.getFormattedString(I18N.string("exception_during_match"),
                    new Object[] {e.toString()});
            rc[0] = -99;
            error_level = 3;
            return null;
        } catch (Error e) {
            // Errors such as OutOfMemoryError are caught too, so the job status is still recorded
            // and the temporary tables are still handed off in finally.
            loginfo("Error was " + e);
            e.printStackTrace();
            out_error_msg[0] = I18N.getFormattedString(I18N.string("error_during_match"),
                    new Object[] {e.toString()});
            rc[0] = -99;
            error_level = 3;
            return null;
        } finally {
            // Runs on every exit path. The final status is recorded only when a real job rowid was
            // registered, and the temporary tables collected so far are passed to
            // drop_temp_tables.
            if (rowid_job_ctl[0] == null || rowid_job_ctl[0].equals("-1")) {
                loginfo("Register job failed!");
                log.error("Register job failed!");
            } else {
                register_batch_status(rowid_job_ctl[0], error_level, rc[0], out_error_msg[0], err_ret_code,
                    error_message);
            }

            drop_temp_tables(match_temp_tables);
        }
    }

    /**
     * Adds the trimmed, upper-cased physical names of the table's non-system string columns whose
     * data type name starts with N, such as an Oracle NVARCHAR2 column. Literals compared with
     * these columns can then be written as N'...'.
     */
    private void fillColumnsWithUnicodedate(ExactMatchTable table) throws SQLException, SipException {
        ReposTable reposTable = getTableByName(table.getTableName());
        List<ReposColumn> columns = reposTable.getColumns();
        for (ReposColumn column : columns) {
            if (!column.isSystemColumn()
                    && column.isStringType()
                    && column.getDataType().toString().toUpperCase().startsWith("N")) {
                columnsWithUnicodeData.add(column.getPhysicalName().trim().toUpperCase());
            }
        }
    }

    /**
     * Only Oracle uses the set. It is cleared first so that columns from the previous rule's
     * tables do not carry over, and null slots in the table array are skipped.
     */
    private void fillColumnsWithUnicodedate(ExactMatchDetails exDets) throws SipException, SQLException {
        if (!isOracle) {
            return;
        }
        columnsWithUnicodeData.clear();
        for (ExactMatchTable table : exDets.getTableArray()) {
            if (table != null) {
                fillColumnsWithUnicodedate(table);
            }
        }
    }

    private boolean isColumnWithUnicode(String columnName) {
        return columnsWithUnicodeData.contains(columnName);
    }

    /**
     * Doubles single quotes so a value can sit inside a SQL literal: ab'c becomes ab''c. Null
     * passes through unchanged.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : StringUtil.replace(value, "'", "''");
    }

    /**
     * Normalizes the column name the same way the set entries were stored, so ' name ' and 'NAME'
     * both match. On Oracle a listed column gets an N-prefixed literal, so value X becomes " N'X'
     * "; any other column gets " 'X' ".
     */
    private String getLiteralForColumn(String literal, String columnName) {
        if (isOracle && isColumnWithUnicode(columnName.trim().toUpperCase())) {
            return " N'" + literal + "' ";
        } else {
            return " '" + literal + "' ";
        }
    }

    /**
     * Both flags are read once when the class loads. A true value takes effect only on Oracle,
     * where the cmxue stored procedures replace the Java user exit.
     */
    private static final boolean DB_PRE_MATCH_UE = AppProperties.getInstance().getBooleanProperty("cmx.server.dbuserexit.PreMatchUserExit", false);

    private static final boolean DB_POST_MATCH_UE = AppProperties.getInstance().getBooleanProperty("cmx.server.dbuserexit.PostMatchUserExit", false);

    /**
     * Chooses one of two exits: the database procedure when the flag is set and the database is
     * Oracle, otherwise the configured Java PreMatchUserExit if the manager reports one can run.
     * The Java path leaves rc and outErrorMsg untouched, while the procedure overwrites both. The
     * context uses the rowidJobCtrl field, which execute sets just before this call.
     */
    private void processPreMatchUserExit(String ruleSetName, String[] rowidJobCtl, String[] outErrorMsg, int[] rc) throws Exception {
        if (DB_PRE_MATCH_UE && DatabaseType.ORACLE.equals(dbConnect.getDatabaseType())) {
            processDbPreMatchUserExit(ruleSetName, rowidJobCtl, outErrorMsg, rc);
        } else {
            UserExitManager<PreMatchUserExit> userPreMatchExitManager = new UserExitManager<>(
                    dbConnect.getDatabaseId(), PreMatchUserExit.class);
            if (userPreMatchExitManager.canProcessUserExit()) {
                PreMatchUserExit preMatchUserExit = userPreMatchExitManager.getUserExit();
                UserExitContext userExitContext = new UserExitContext(
                        rowidJobCtrl, baseObjectName, conn);
                preMatchUserExit.processUserExit(userExitContext, ruleSetName);
            }
        }
    }

    /**
     * Calls cmxue.pre_match with the job rowid, the base object name and the rule set name, and
     * reads a message and a code back from parameters 4 and 5. The statement is closed before the
     * code is checked. A negative code raises SIP-16061 carrying code and message; a zero or
     * positive code is left in rc[0] for execute.
     */
    private void processDbPreMatchUserExit(String ruleSetName, String[] rowidJobCtl, String[] outErrorMsg, int[] rc)
            throws SipException, SQLException {
        loginfo("************** NOW call pre_match **************");
        CallableStatement pstmt = conn.prepareCall("{call cmxue.pre_match (?,?,?,?,?)}");
        try {
            pstmt.setString(1, rowidJobCtl[0]);
            pstmt.setString(2, baseObjectName);
            pstmt.setString(3, ruleSetName);
            pstmt.registerOutParameter(4, Types.VARCHAR);
            pstmt.registerOutParameter(5, Types.INTEGER);
            pstmt.executeUpdate();

            outErrorMsg[0] = pstmt.getString(4);
            rc[0] = pstmt.getInt(5);
        } finally {
            pstmt.close();
        }

        if (rc[0] < 0) {
            String[] errs = { String.valueOf(rc[0]), outErrorMsg[0] };
            throw new SipException("SIP-16061", errs, null, null);
        }

        loginfo("************** finished pre_match **************");
    }

    /**
     * Mirrors processPreMatchUserExit for the post-match hook. execute calls it only when rc[0] is
     * not 2, after matching and before the final commit.
     */
    private void processPostMatchUserExit(String ruleSetName, String[] rowidJobCtl, String[] outErrorMsg, int[] rc) throws Exception {
        if (DB_POST_MATCH_UE && DatabaseType.ORACLE.equals(dbConnect.getDatabaseType())) {
            processDbPostMatchUserExit(ruleSetName, rowidJobCtl, outErrorMsg, rc);
        } else {
            UserExitManager<PostMatchUserExit> userPostMatchExitManager = new UserExitManager<>(
                    dbConnect.getDatabaseId(), PostMatchUserExit.class);
            if (userPostMatchExitManager.canProcessUserExit()) {
                PostMatchUserExit postMatchUserExit = userPostMatchExitManager.getUserExit();
                UserExitContext userExitContext = new UserExitContext(
                        rowidJobCtrl, baseObjectName, conn);
                postMatchUserExit.processUserExit(userExitContext, ruleSetName);
            }
        }
    }
    /**
     * Same contract as processDbPreMatchUserExit, but calls cmxue.post_match. A negative returned
     * code becomes SIP-16061; any other code and the message stay in rc[0] and outErrorMsg[0].
     */
    private void processDbPostMatchUserExit(String ruleSetName, String[] rowidJobCtl, String[] outErrorMsg, int[] rc)
            throws SipException, SQLException {
        loginfo("************** NOW call post_match **************");
        CallableStatement pstmt = conn.prepareCall("{call cmxue.post_match (?,?,?,?,?)}");
        try {
            pstmt.setString(1, rowidJobCtl[0]);
            pstmt.setString(2, baseObjectName);
            pstmt.setString(3, ruleSetName);
            pstmt.registerOutParameter(4, Types.VARCHAR);
            pstmt.registerOutParameter(5, Types.INTEGER);
            pstmt.executeUpdate();

            outErrorMsg[0] = pstmt.getString(4);
            rc[0] = pstmt.getInt(5);
        } finally {
            pstmt.close();
        }

        if (rc[0] < 0) {
            String[] errs = { String.valueOf(rc[0]), outErrorMsg[0] };
            throw new SipException("SIP-16061", errs, null, null);
        }

        loginfo("************** exit from post_match **************");
    }

    /**
     * Analyze mode commits first, since Ranger receives dbConnect rather than this open
     * connection. It then runs Ranger with analyze set and copies its counters into four job
     * metrics; this class writes no match rows on this path.
     */
    private void performAnalyze(String[] rowid_job_ctl, int strip_count[]) throws SipException, SQLException {

        loginfo("About to call doRanger for Fuzzy match Analysis, after commit");
        conn.commit();
        Ranger match = new Ranger(dbConnect, tempBaseFile, isJavaOnly());
        match.doRanger(baseObjectName,
                baseObjectRowid,
                null,
                null,
                matchAnalyze,
                null,
                serverThreadCount,
                -1,
                -1,
                rowid_job_ctl[0]
        );
        loginfo("...Back from doRanger for match Analysis.");

        // recordsToMatch below is a local long that hides the field of the same name; the field
        // stays at -1 in analyze runs.
        long matchesMovedToHold = match.getMatchesMovedToHold();
        long recordsMovedToHold = match.getRecordsMovedToHold();
        long recordsToMatch = match.getTotalMatched();
        long matchesRequiredToBePerformed = match.getTotalPossibleMatches();

        loginfo("After analysis: Records to be Matched:"
                + recordsToMatch + " Matches moved to hold:" + matchesMovedToHold
                + " Records moved to hold:" + recordsMovedToHold
                + " Matches Required to be performed:" + matchesRequiredToBePerformed);

        loginfo("About to set match metrics for rowid_job_ctl: " + rowid_job_ctl[0]);
        // cmxld_RECORDS_STRIPPED receives the strip count in both analyze and match runs.
        set_metric_value(rowid_job_ctl[0], cmxld_RECORDS_STRIPPED, strip_count[0], err_ret_code, error_message);
        set_metric_value(rowid_job_ctl[0], cmxld_MOVED_TO_HOLD,
                recordsMovedToHold, err_ret_code, error_message);
        set_metric_value(rowid_job_ctl[0], cmxld_RECORDS_TO_MATCH,
                recordsToMatch, err_ret_code, error_message);
        set_metric_value(rowid_job_ctl[0], cmxld_NUMBER_OF_MATCH_COMPARISONS,
                matchesRequiredToBePerformed, err_ret_code, error_message);

    }

    /**
     * Runs BuildMatchGroups against fixed source and target table names with a starting count of
     * 400000, then logs the final count the builder reports. The builder is closed in finally even
     * when it throws.
     */
    private void doBMG(String in_rowid_table, 
                      String in_user_name,
                      ReposBaseObject baseObject, 
                      String in_validate_table_name, 
                      String[] rowid_job_ctl, 
                      String[] out_error_msg, 
                      int[] rc,
                      int[] strip_count) throws SipException, SQLException {
        loginfo("About to call build_match_group ");

        int fullCount = 400000;
        String temp_full_match_table = "c_customer_mtch_pre_bmg";
        String myTable = "c_customer_mat_bmg";

        BuildMatchGroups bmgResult = null;
        try {
            bmgResult = new BuildMatchGroups(dbConnect, conn, tempBaseFile, false);
            bmgResult.setCallerType(getCallerType());
            bmgResult.execute(in_rowid_table, temp_full_match_table,
                    rowid_job_ctl[0], myTable, fullCount);
            fullCount = bmgResult.getFinalCount();
        } finally {
            if (bmgResult != null) {
                bmgResult.close();
            }
        }
        loginfo("Build_match_group generated " + fullCount + " matches");
    }

    /**
     * The fuzzy step runs before the exact step, and both must finish before their tables are
     * merged into one full match table named after the base object. This method needs the queue
     * table and recordsToMatch from flagBORecordsForMatch and the rule flags from
     * gatherRuleCounts. After insertion it marks the queued records and writes the match metrics.
     */
    private void performMatch(
            String inRuleSetName,
            String in_user_name,
            ReposBaseObject baseObject,
            String[] rowid_job_ctl,
            String[] out_error_msg,
            int[] rc,
            int[] strip_count) throws SipException, SQLException {
        String temp_fuzzy_mtch_table = "";
        String temp_exact_match_table = "";
        String temp_full_match_table = null;
        String match_table_name;
        String match_tables_select = null;
        long totalRecordsMatched = 0;
        int auto_count = 0;
        int manual_count = 0;
        String sql_body = null;
        long fullCount = 0;
        int directDSVOnlyInd = 0;
        loginfo("Match BO - " + baseObjectName);
        loginfo("Exact Match Object Ind: " + exact_match_object);

        // Returns an empty name when fuzzy matching is skipped, while callExactMatchIfRequired
        // returns null when there are no exact rules. Each branch below reads only the tables
        // whose kind of rule exists.
        temp_fuzzy_mtch_table = callFuzzyMatchIfRequired(baseObjectName, baseObjectRowid, inRuleSetName, rowid_job_ctl);

        temp_exact_match_table = callExactMatchIfRequired(baseObjectRowid, baseObjectName, inRuleSetName);
        if (someAutoFuzzyMatches || someAutoExactMatches) {
            someAutoMatches = true;
        }

        String temp_match_data = null;
        // The source is chosen by rule kind: exact only, fuzzy only, or both joined with UNION
        // ALL. The case with neither cannot reach this point, because execute throws SIP-16054
        // first. Statistics are gathered on the source tables before the large grouping query
        // runs.
        if (hasExactRules && !hasFuzzyRules) {
            loginfo("Match from exact rules only.");
            temp_match_data = " ( "
                    + " SELECT   ROWID_OBJECT "
                    + "  ,ROWID_OBJECT_MATCHED "
                    + "  ,ORIG_ROWID_OBJECT_MATCHED "
                    + "  ,MATCH_REVERSE_IND "
                    + "  ,ROWID_MATCH_RULE "
                    + "  ,MATCH_SCORE "
                    + "  ,AUTOMERGE_IND "
                    + " FROM " + temp_exact_match_table + " ) ";
            loginfo("About to analyze " + temp_exact_match_table);
            analyzeTable(temp_exact_match_table, 3);
        } else if (!hasExactRules && hasFuzzyRules) {
            loginfo("Match from fuzzy rules only.");
            temp_match_data = " ( "
                    + " SELECT   ROWID_OBJECT "
                    + "  ,ROWID_OBJECT_MATCHED "
                    + "  ,ORIG_ROWID_OBJECT_MATCHED "
                    + "  ,MATCH_REVERSE_IND "
                    + "  ,ROWID_MATCH_RULE "
                    + "  ,MATCH_SCORE "
                    + "  ,AUTOMERGE_IND "
                    + " FROM " + temp_fuzzy_mtch_table + " ) ";
            loginfo("About to analyze " + temp_fuzzy_mtch_table);
            analyzeTable(temp_fuzzy_mtch_table, 3);
        } else if (hasExactRules && hasFuzzyRules) {
            loginfo("Match from both exact and fuzzy rules.");
            temp_match_data = " ( "
                    + " SELECT   ROWID_OBJECT "
                    + "  ,ROWID_OBJECT_MATCHED "
                    + "  ,ORIG_ROWID_OBJECT_MATCHED "
                    + "  ,MATCH_REVERSE_IND "
                    + "  ,ROWID_MATCH_RULE "
                    + "  ,MATCH_SCORE "
                    + "  ,AUTOMERGE_IND "
                    + " FROM " + temp_fuzzy_mtch_table + " UNION ALL "
                    + " SELECT   ROWID_OBJECT "
                    + "  ,ROWID_OBJECT_MATCHED "
                    + "  ,ORIG_ROWID_OBJECT_MATCHED "
                    + "  ,MATCH_REVERSE_IND "
                    + "  ,ROWID_MATCH_RULE "
                    + "  ,MATCH_SCORE "
                    + "  ,AUTOMERGE_IND "
                    + " FROM " + temp_exact_match_table + " ) ";
            loginfo("About to analyze " + temp_fuzzy_mtch_table
                    + " and " + temp_exact_match_table);
            analyzeTable(temp_exact_match_table, 3);
            analyzeTable(temp_fuzzy_mtch_table, 3);
        }

        // Violators are removed from each source table before the merge, so the full table built
        // below never contains them. directDSVOnlyInd is 0 on every call in this method.
        if (hasDistinctSystem) {
            loginfo("About to remove distinct system match violators ");
            if (hasFuzzyRules) {
                removeDistinctSystemViolators(baseObjectRowid, baseObjectName,
                        temp_fuzzy_mtch_table, directDSVOnlyInd, createTableExtras(false,
                                temp_space_name, data_space_name, parallel_degree),
                        out_error_msg, rc);
            }
            if (hasExactRules) {
                removeDistinctSystemViolators(baseObjectRowid, baseObjectName,
                        temp_exact_match_table, directDSVOnlyInd, createTableExtras(false,
                                temp_space_name, data_space_name, parallel_degree),
                        out_error_msg, rc);
            }
        }

        // Joins each candidate pair to its rule row to attach RULE_NO, restricted to rules defined
        // for this base object.
        match_tables_select = " SELECT  M.ROWID_OBJECT, ROWID_OBJECT_MATCHED "
                + " ,ORIG_ROWID_OBJECT_MATCHED "
                + " ,MATCH_REVERSE_IND "
                + " ,M.ROWID_MATCH_RULE "
                + " ,M.MATCH_SCORE "
                + " ,M.AUTOMERGE_IND "
                + " ,R.RULE_NO "
                + " from " + temp_match_data + " M, C_REPOS_MATCH_RULE R "
                + " WHERE R.MATCH_FOR_ROWID_TABLE =  '"
                + baseObjectRowid + "'" + " AND R.ROWID_MATCH_RULE = M.ROWID_MATCH_RULE";

        // Groups by pair and score, so pairs found by several rules at the same score collapse to
        // the lowest rule number. For example, (A,B) from rule 2 at 100 and from rule 5 at 100
        // give one row with RULE_NO 2, while a rule 5 score of 90 would leave a second row. Z maps
        // that rule number back to a rule id within the chosen rule set, and AUTOMERGE_IND is
        // taken from that rule rather than from the candidate row.
        sql_body = "SELECT  BEST.ROWID_OBJECT "
                + ",BEST.ROWID_OBJECT_MATCHED "
                + ",BEST.ORIG_ROWID_OBJECT_MATCHED "
                + ",BEST.MATCH_REVERSE_IND "
                + ",BEST.MATCH_SCORE "
                + ",Z.ROWID_MATCH_RULE "
                + ",Z.AUTOMERGE_IND "
                + ", "
                + getDBDate()
                + " CREATE_DATE,'"
                + escapeQuotes(in_user_name) + "' CREATOR "
                + " FROM ( "
                        + "SELECT  ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, "
                        + " MAX(MATCH_SCORE) MATCH_SCORE, MIN(RULE_NO) RULE_NO  FROM  " + " ("
                        + match_tables_select + " "
                        + " ) A  "
                        + "GROUP BY ROWID_OBJECT, ROWID_OBJECT_MATCHED,ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, MATCH_SCORE ) BEST "
                        + " ,( "
                        + " SELECT DISTINCT R.ROWID_MATCH_RULE, R.RULE_NO, R.AUTOMERGE_IND, R.MATCH_FOR_ROWID_TABLE "
                        + " FROM C_REPOS_MATCH_RULE R, C_REPOS_MATCH_SET S "
                        + " WHERE R.MATCH_FOR_ROWID_TABLE = " + "'" + baseObjectRowid + "' "
                        + " AND R.ROWID_MATCH_SET = S.ROWID_MATCH_SET "
                        + " AND S.MATCH_SET_NAME = '" + escapeQuotes(inRuleSetName) + "'"
                        + " ) Z "
                        + " WHERE Z.RULE_NO = BEST.RULE_NO ";

        
        // The full table name is the prefix plus the base object name without its first two
        // characters, so base object C_PARTY gives the prefix followed by PARTY.
        temp_full_match_table = TEMP_FULL_MATCH_TABLE_PREFIX
                + baseObjectName.substring(2);
        err_ret_code[0] = drop_table(temp_full_match_table);

        loginfo("Match about to create full_temp_match table from sql_body: " + sql_body);

        // The value returned by createTemporaryTable is used as the new table's row count. Zero
        // means no pair survived, and processNewMatches is skipped.
        fullCount = createTemporaryTable(temp_full_match_table,
                temp_space_name,
                createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                sql_body);
        alterTableToNoparallel(temp_full_match_table, parallel_degree);

        // Pushed right after creation, so execute's finally block drops the table even if a later
        // step fails.
        match_temp_tables.push(temp_full_match_table);

        loginfo("Row count for temp_full_match_table is: " + fullCount);

        if (fullCount == 0) {
            auto_count = 0;
            manual_count = 0;
            loginfo(auto_count + " records queued for automerge (new) ");
            loginfo(manual_count + " records queued for manual merge (new) ");
        } else {
            MatchTables mT;
            // The _MTCH name uses the full base object name, unlike the temporary names, which
            // drop its first two characters.
            match_table_name = baseObjectName + "_MTCH";
            mT = processNewMatches(temp_full_match_table, match_table_name, in_user_name, out_error_msg, rc, rowid_job_ctl);
            // Sums automerge and manual counts, plus pending rows only when BMG on match is set;
            // casting to long first keeps the sum from overflowing int. With 3 auto, 4 manual and
            // 2 pending rows and BMG on, the total is 9.
            totalRecordsMatched = (long) mT.autoCount + mT.manualCount + (hasBmgOnMatch ? mT.pendingCount : 0);
            auto_count = mT.autoCount;
            manual_count = mT.manualCount;
            loginfo("About to analyze match table");
            analyzeTable(match_table_name, 3);
        }

        loginfo("Matched " + totalRecordsMatched + " new records for all rules ");

        // Runs even when no pair was found. Every row listed in the queue table is set to
        // CONSOLIDATION_IND 2, which takes it out of the 3 and 4 states that flagBORecordsForMatch
        // selects, so the next run takes other records.
        int updCount = updateConsolidationInd(in_user_name, recordsToMatch);
        loginfo("Updated " + updCount + " " + baseObjectName
                + " records to consolidated (2)");

        // Committed before the metrics are written, so a later failure cannot undo the
        // consolidation update.
        conn.commit();

        loginfo("About to set match metrics for rowid_job_ctl: "
                + rowid_job_ctl[0]);
        // The auto and manual figures are the counts after grouping and distinct-system removal;
        // the stripped figure comes from the earlier strip step.
        set_metric_value(rowid_job_ctl[0], cmxld_MATCHED_RECORDS, totalRecordsMatched, err_ret_code,
                error_message);
        set_metric_value(rowid_job_ctl[0], cmxld_RECORDS_STRIPPED, strip_count[0], err_ret_code,
                error_message);
        set_metric_value(rowid_job_ctl[0], cmxld_AUTO_MATCHES, auto_count, err_ret_code,
                error_message);
        set_metric_value(rowid_job_ctl[0], cmxld_MANUAL_MATCHES, manual_count, err_ret_code,
                error_message);

        conn.commit();

    }

    /**
     * Holds the automerge, manual and pending counts and the current table of new matches for one
     * processNewMatches call. As an inner class, it reads and writes the outer instance's
     * statement and fields directly.
     */
    private class MatchTables {

        /**
         * True only when the pending split produced rows.
         */
        boolean areAnyMatchesPending = false;
        /**
         * Counts are read from the table given to the constructor. processNewMatches later
         * replaces autoCount and manualCount with the rows actually written to its BMG and manual
         * tables.
         */
        int autoCount = 0;
        int manualCount = 0;
        int pendingCount = 0;

        /**
         * Starts as the full match table. After a split with pending rows it names the non-pending
         * table instead, and getMatchTable returns whichever is current.
         */
        String matchTable;
        String pendingMatchTable = null;

        /**
         * Counts are read from the full table before any split and are not recounted afterwards,
         * so they still include rows the split copies into the pending table.
         */
        private MatchTables(String currentMatchTable) throws SQLException, SipException {
            updateCounts(currentMatchTable);
            loginfo(autoCount + " records queued for automerge in table "
                    + currentMatchTable);
            loginfo(manualCount + " records queued for manual merge int table "
                    + currentMatchTable);
            matchTable = currentMatchTable;
            if (isMatchPendingEnabled) {
                areAnyMatchesPending = splitMatchTable();
            }
        }

        /**
         * Builds the pending table from pairs where either side's base object row has
         * HUB_STATE_IND 0, forcing AUTOMERGE_IND to 2. DISTINCT removes the duplicates the OR join
         * produces, and NOT EXISTS keeps one row of each mirrored pair: of (A,B) and (B,A) with B
         * greater than A, only (B,A) survives. Returns false with matchTable unchanged when no
         * pending row exists.
         */
        private boolean splitMatchTable() throws SipException, SQLException {
            loginfo("Create pending match table ");
            pendingMatchTable = CmxmaBase.TEMP_PENDING_MATCH_TABLE_PREFIX
                    + baseObjectName.substring(2);
            String sqlStmt = " SELECT DISTINCT  M.ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, "
                    + " ROWID_MATCH_RULE, MATCH_SCORE, 2 AUTOMERGE_IND "
                    + " FROM " + getMatchTable() + " M "
                    + " ," + baseObjectName + " BO1 "
                    + " WHERE "
                    + " ( "
                    + " ( "
                    + " (BO1.ROWID_OBJECT = M.ROWID_OBJECT) "
                    + " OR "
                    + " (BO1.ROWID_OBJECT = M.ROWID_OBJECT_MATCHED) "
                    + " ) "
                    + " AND BO1.HUB_STATE_IND = 0 "
                    + " ) "
                    + " AND NOT EXISTS "
                    + " ( "
                    + " SELECT 1 FROM " + getMatchTable() + " M2 "
                    + " WHERE M2.ROWID_OBJECT = M.ROWID_OBJECT_MATCHED "
                    + " AND M2.ROWID_OBJECT_MATCHED = M.ROWID_OBJECT "
                    + " AND M2.ROWID_OBJECT > M.ROWID_OBJECT "
                    + " ) ";

            // Row count of the pending table; processNewMatches adds these rows to the final
            // insert whenever the count is above zero.
            pendingCount = createTemporaryTable(pendingMatchTable, temp_space_name,
                    createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                    sqlStmt);

            alterTableToNoparallel(pendingMatchTable, parallel_degree);
            loginfo("Temp pending match table has " + pendingCount + " rows ");
            match_temp_tables.push(pendingMatchTable);
            if (pendingCount > 0) {
                // Distinct-system violators are removed from the pending table using local
                // out-parameter arrays, so any code they report is not passed back to the caller.
                if (hasDistinctSystem) {
                    String[] out_error_msg = new String[1];
                    int[] rc = new int[1];
                    removeDistinctSystemViolators(baseObjectRowid, baseObjectName,
                            pendingMatchTable, 0, createTableExtras(false, temp_space_name,
                                    data_space_name, parallel_degree), out_error_msg, rc);
                }
            } else {
                return false;
            }
            loginfo("Create match table with all pending removed");
            // The non-pending table keeps only pairs whose two base object rows both have
            // HUB_STATE_IND 1. Unlike the pending query, it does not collapse mirrored pairs.
            String nonPendingMatchTable = TEMP_NON_PENDING_MATCH_TABLE_PREFIX
                    + baseObjectName.substring(2);
            sqlStmt = " select   m.ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND,  "
                    + " ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND  "
                    + " from "
                    + getMatchTable()
                    + " m "
                    + " ,"
                    + baseObjectName
                    + " bo1 "
                    + " ,"
                    + baseObjectName
                    + " bo2 "
                    + " where (bo1.ROWID_OBJECT = m.ROWID_OBJECT AND bo1.HUB_STATE_IND = 1) "
                    + " AND (bo2.ROWID_OBJECT = m.ROWID_OBJECT_MATCHED AND bo2.HUB_STATE_IND = 1) ";

            int nonPendingCount = createTemporaryTable(nonPendingMatchTable, temp_space_name,
                    createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                    sqlStmt);
            alterTableToNoparallel(nonPendingMatchTable, parallel_degree);
            loginfo("Temp non pending match table has "
                    + nonPendingCount + " rows ");
            match_temp_tables.push(nonPendingMatchTable);
            // From here on getMatchTable returns the non-pending table, so the BMG and manual
            // selection in processNewMatches never see pending pairs.
            matchTable = nonPendingMatchTable;
            if (pendingCount > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Counts rows with AUTOMERGE_IND 1 and rows with AUTOMERGE_IND 0 in one pass. On an empty
         * table both sums are SQL NULL, which getInt reads as 0. Rows with any other indicator,
         * such as 2, count in neither.
         */
        public void updateCounts(String currentMatchTable) throws SQLException {
            sql_statement = " SELECT   SUM( CASE AUTOMERGE_IND WHEN 1 THEN 1 ELSE 0 END ) "
                    + "  ,SUM( CASE AUTOMERGE_IND WHEN 0 THEN  1 ELSE 0 END ) "
                    + " FROM " + currentMatchTable;
            loginfo(sql_statement);
            try (ResultSet rs = stmt.executeQuery(sql_statement)) {
                rs.next();
                autoCount = rs.getInt(1);
                manualCount = rs.getInt(2);
            }

        }

        public String getMatchTable() {
            return matchTable;
        }

    }

    /**
     * Turns the full match table into rows of the real _MTCH table and returns the MatchTables
     * holding the final counts. With BMG on match, automerge rows come from the BuildMatchGroups
     * output and manual rows from a filtered copy. Without it, the full table, or the pending plus
     * non-pending rows, is inserted as it stands.
     */
    private MatchTables processNewMatches(
            String temp_full_match_table,
            String match_table_name,
            String in_user_name,
            String[] out_error_msg,
            int[] rc,
            String[] rowid_job_ctl) throws SipException, SQLException {
        String auto_match_select = null;
        String manual_match_select = null;
        String optional_union_all = " ";
        int rowCount = 0;
        String temp_manual_match_table = null;
        String temp_bmg_table = null;
        String tempFinalMatchTableSQL = null;
        long totalRecordsMatched = 0;
        int directDSVOnlyInd = 0;
        boolean recreate_match_indexes = false;
        // Reads the counts and, when pending is enabled, splits off pending pairs before any other
        // step. Later selects therefore read mT.getMatchTable() rather than the full table.
        MatchTables mT = new MatchTables(temp_full_match_table);
        if (hasBmgOnMatch) {
            if (mT.autoCount > 0) {
                // Runs only when automerge pairs exist. An empty clone of the match table receives
                // the BuildMatchGroups output, and autoCount is replaced by the builder's final
                // count. When autoCount is 0, this path inserts no automerge row at all.
                temp_bmg_table = TEMP_BMG_TABLE_PREFIX + baseObjectName.substring(2);
                drop_table(temp_bmg_table);

                loginfo("About to call java build_match_group ");

                // The 1 = 0 predicate copies the column layout without any rows.
                createTableAs(temp_bmg_table, createTableExtras(false,
                        temp_space_name, data_space_name, parallel_degree),
                        " select  ROWID_OBJECT ,ROWID_OBJECT_MATCHED ,ORIG_ROWID_OBJECT_MATCHED "
                        + ",MATCH_REVERSE_IND,ROWID_MATCH_RULE ,MATCH_SCORE ,AUTOMERGE_IND "
                        + "from " + mT.getMatchTable() + " where 1 = 0 ");
                alterTableToNoparallel(temp_bmg_table, parallel_degree);
                match_temp_tables.push(temp_bmg_table);

                BuildMatchGroups bmgResult = null;
                try {
                    bmgResult = new BuildMatchGroups(dbConnect, conn, tempBaseFile, isJavaOnly());
                    bmgResult.setCallerType(getCallerType());
                    bmgResult.execute(baseObjectRowid, mT.getMatchTable(),
                            rowid_job_ctl[0], temp_bmg_table, mT.autoCount);
                    mT.autoCount = bmgResult.getFinalCount();
                } finally {
                    if (bmgResult != null) {
                        bmgResult.close();
                    }
                }
                loginfo("Build_match_group generated " + mT.autoCount + " AutoMerge matches");

                if (hasDistinctSystem) {
                    loginfo("After calling java BMG, remove distinct system violators from " + temp_bmg_table);
                    // The value returned by removeDistinctSystemViolators is subtracted from
                    // autoCount, so 120 grouped pairs and a returned 5 leave 115.
                    mT.autoCount = (int) (mT.autoCount - removeDistinctSystemViolators(baseObjectRowid, baseObjectName,
                            temp_bmg_table, directDSVOnlyInd, createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                            out_error_msg, rc));
                }

                auto_match_select = " sELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED, "
                        + "ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND   "
                        + "from " + temp_bmg_table + " ";
            }

            // Manual rows keep AUTOMERGE_IND 0 and drop one row of each mirrored manual pair,
            // using the same larger-ROWID_OBJECT rule as the pending split. When BMG produced
            // automerge rows, any pair already present there as an automerge row, in either
            // direction, is also dropped.
            if (mT.manualCount > 0) {
                loginfo("There are some manual matches, so creating manual match table");
              temp_manual_match_table = TEMP_MANUAL_MATCH_TABLE_PREFIX + baseObjectName.substring(2);

              String sqlStmt = " select    ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, "
                + " ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND  from " + mT.getMatchTable() + " m"
                + " where AUTOMERGE_IND = 0 " + " and not exists " + " ( " + "     select 1 from "
                + mT.getMatchTable() + " m2" + "     where m2.ROWID_OBJECT = m.ROWID_OBJECT_MATCHED"
                + "     and m2.ROWID_OBJECT_MATCHED = m.ROWID_OBJECT"
                + "     and m2.ROWID_OBJECT > m.ROWID_OBJECT" + "     and m2.AUTOMERGE_IND = 0 " + " ) ";
              if(auto_match_select != null)
              {
                sqlStmt += " and not exists "
                     + " ( "
                     + "     select 1 from "
                     + temp_bmg_table + " b1"
                     + "     where b1.AUTOMERGE_IND = 1 "
                     + "       and ((b1.ROWID_OBJECT = m.ROWID_OBJECT and b1.ROWID_OBJECT_MATCHED = m.ROWID_OBJECT_MATCHED)"
                     + "             or "
                     + "            (b1.ROWID_OBJECT = m.ROWID_OBJECT_MATCHED and b1.ROWID_OBJECT_MATCHED = m.ROWID_OBJECT)"
                     + "           ) "
                     + " ) ";
               }

               // manualCount becomes the number of rows actually copied, then shrinks by the value
               // the distinct-system removal returns.
               mT.manualCount = createTemporaryTable(temp_manual_match_table, temp_space_name, createTableExtras(false, temp_space_name,
                     data_space_name, parallel_degree), sqlStmt);

               alterTableToNoparallel(temp_manual_match_table, parallel_degree);
               loginfo("Temp manual match table has " + mT.manualCount + " rows ");
               match_temp_tables.push(temp_manual_match_table);
               if (hasDistinctSystem) {
                 mT.manualCount = (int) (mT.manualCount - removeDistinctSystemViolators(baseObjectRowid, baseObjectName,
                        temp_manual_match_table, directDSVOnlyInd, createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                      out_error_msg, rc));
               }
               manual_match_select = " SELECT    ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, "
                + " ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND  " + " from " + temp_manual_match_table;
            }

            // Assembles a parenthesized UNION ALL of the parts that exist, in the order manual,
            // automerge, pending. With only manual and pending rows it reads ( manual union all
            // pending ) x. With no part at all it is exactly " (  ) x ", which the check before
            // the insert recognizes, so the insert is skipped.
            tempFinalMatchTableSQL = " ( ";
            if (manual_match_select != null) {
              tempFinalMatchTableSQL += manual_match_select;
            }

            if (auto_match_select != null) {
              if (manual_match_select != null) {
                tempFinalMatchTableSQL += "  union all ";
              }
              tempFinalMatchTableSQL += auto_match_select;
            }
            if (mT.pendingCount > 0) {
              String pendingMatchSelect = " SELECT    ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND  "
                    + " FROM " + mT.pendingMatchTable;
              if (manual_match_select != null || auto_match_select != null) {
                tempFinalMatchTableSQL += "  union all ";
              }
              tempFinalMatchTableSQL += pendingMatchSelect;
            }

           tempFinalMatchTableSQL += " ) x ";
        } else {
            // Without BMG, pending rows are unioned with the current match table, which is the
            // non-pending table after a split. With no pending rows, the full temporary table is
            // selected from directly.
            if (mT.pendingCount > 0)
                tempFinalMatchTableSQL = " (  SELECT    ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, "
                        + "ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND  FROM "
                        + mT.pendingMatchTable
                        + " union all  SELECT    ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, "
                        + "ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND  FROM "
                        + mT.getMatchTable() + " ) x ";
            else
               tempFinalMatchTableSQL = temp_full_match_table;
        }

        loginfo("Temp match table SQL is : " + tempFinalMatchTableSQL);

        loginfo(mT.autoCount + " records queued for automerge (new) ");
        loginfo(mT.manualCount + " records queued for manual merge (new) ");


        // Above 50000 new rows, constraints on _MTCH are disabled before the insert and
        // regenerated after its commit; at exactly 50000 they stay enabled.
        if (mT.autoCount + mT.manualCount > 50000) {
            recreate_match_indexes = true;
            disableContraints(match_table_name, "ALL", out_error_msg, rc);
        }

        loginfo("About to insert into real match table ...");

        // The repository's global no-logging indicator decides whether the insert carries an
        // APPEND hint.
        DataAccessManager dataAccessManager = new DataAccessManager(dbConnect);
        ReposDatabaseVersionDataObject databaseVersionDataObject = dataAccessManager
                .loadDataObject(DataObjectType.DATABASE_VERSION);
        boolean globalNoLoggingIndicator = databaseVersionDataObject.getGlobalNoLoggingIndicator();

        sql_statement = "insert "
                + (globalNoLoggingIndicator ? " /*+ APPEND */ " : "")
                + " into " + match_table_name + "("
                + "ROWID_OBJECT, ROWID_OBJECT_MATCHED, "
                + "ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, ROWID_MATCH_RULE, MATCH_SCORE, "
                + "AUTOMERGE_IND, CREATE_DATE, CREATOR) "
                + " SELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED, "
                + " ORIG_ROWID_OBJECT_MATCHED, MATCH_REVERSE_IND, ROWID_MATCH_RULE, MATCH_SCORE, "
                + "AUTOMERGE_IND , "
                + getDBDate()
                + " CREATE_DATE,'"
                + escapeQuotes(in_user_name) + "' CREATOR "
                + " from " + tempFinalMatchTableSQL;

        loginfo(sql_statement);
        if (!tempFinalMatchTableSQL.equals(" (  ) x ")) {
            rowCount = stmt.executeUpdate(sql_statement);
            loginfo("inserted " + rowCount + " records into " + match_table_name);
        }
        // Committed before the constraints are regenerated, so the inserted rows are stored first.
        conn.commit();

        if (recreate_match_indexes) {
            generateContraints(match_table_name, "ALL", out_error_msg, rc);
            db2commit();
        }
        return mT;
    }

    /**
     * Two paths. With javaOnly set, the options string is not used and DatabaseConstraintUtils
     * runs with ConstraintScope.ALL, leaving out_error_msg untouched. Otherwise the
     * disable_constraints procedure receives the table and the options, with parameters 3 and 8
     * fixed at 0, and returns counts, a message and a code. Either way rc[0] is overwritten.
     */
    protected void disableContraints(String tableName, String options, String[] out_error_msg,
                                     int[] rc) throws SQLException,
            ReposException {
        int dropIndexCount = 0;
        int failedCount = 0;
        loginfo("About to disable constraints for table " + tableName + " Options:" + options);
        if (isJavaOnly()) {
            MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);
            DatabaseConstraintUtils.GenerateConstraintsInput input = new DatabaseConstraintUtils.GenerateConstraintsInput(
                    tableName, DatabaseConstraintUtils.ConstraintScope.ALL, false);
            DatabaseConstraintUtils.ProcessResult result = DatabaseConstraintUtils
                    .disableConstraints(dbConnect, repos, input);
            dropIndexCount = result.getProcessedCount();
            failedCount = result.getFailedCount();
            rc[0] = result.getCode();
        } else {
            CallableStatement pstmt = conn.prepareCall("{call " + procName
                    + ".disable_constraints (?,?,?,?,?,?,?,?)}");
            try {
                pstmt.setString(1, tableName);
                pstmt.setString(2, options);
                pstmt.setInt(3, 0);
                pstmt.registerOutParameter(4, Types.INTEGER);
                pstmt.registerOutParameter(5, Types.INTEGER);
                pstmt.registerOutParameter(6, Types.VARCHAR);
                pstmt.registerOutParameter(7, Types.INTEGER);
                pstmt.setInt(8, 0);

                pstmt.executeUpdate();

                dropIndexCount = pstmt.getInt(4);
                failedCount = pstmt.getInt(5);
                out_error_msg[0] = pstmt.getString(6);
                rc[0] = pstmt.getInt(7);
            } finally {
                pstmt.close();
            }
        }

        loginfo("Dropped " + dropIndexCount + " indexes/constraints for table "
                + tableName + "failed on " + failedCount);
    }

    /**
     * With no name given, the base object's default rule set (DEFAULT_IND = 1) is used, taking the
     * first row returned if several qualify; if none exists, SIP-16147 is raised. A given name is
     * returned unchanged and only drives the LWM logging.
     */
    private String checkRuleSetNameAndFilter(String inRuleSetName) throws SipException, SQLException {

        if (inRuleSetName == null) {
            sql_statement = " SELECT MATCH_SET_NAME FROM C_REPOS_MATCH_SET WHERE ROWID_TABLE = '"
                    + baseObjectRowid + "' " + " AND DEFAULT_IND = 1";
            loginfo(sql_statement);
            try (ResultSet rs = stmt.executeQuery(sql_statement)) {
                if (rs.next()) {
                    String ruleSetName = rs.getString(1);
                    loginfo("Using default ruleset:" + ruleSetName);
                    return ruleSetName;
                } else {
                    throw new SipException("SIP-16147",
                            baseObjectRowid, null, null);
                }
            }
        } else {
            loginfo("Using ruleset:" + inRuleSetName);
            loginfo("LWM: " + MatchProperties.isLwmEnabled());
            if (MatchProperties.isLwmEnabled()) {
                loginfo("LWM parameter: " + MatchProperties.getLwmParameter());
            }
            return inRuleSetName;
        }
    }

    /**
     * Validates the rule set before any work is done: an inactive set raises SIP-16026 and a set
     * without rules raises SIP-16036. Both checks run before any temporary table exists.
     */
    private String getRuleSetFilter(String inRuleSetName) throws SipException, SQLException {
        String ruleSetFilter;
        SSAMeta mmeta = SSAMeta.getSSAMetaByRowid(dbConnect, baseObjectRowid);

        if (!mmeta.isRuleSetActive(inRuleSetName)) {
            log.error("No Active Ruleset for matching no need to match");
            throw new SipException("SIP-16026",
                    baseObjectRowid, null, null);
        }

        if (!mmeta.areThereAnyRules(inRuleSetName)) {
            log.error("No Rules for matching");
            throw new SipException("SIP-16036",
                    null, null, null);
        }

        ruleSetFilter = mmeta.getRuleSetFilter(inRuleSetName);

        loginfo("Using ruleSetFilter :" + ruleSetFilter);

        return ruleSetFilter;
    }

    /**
     * Counts the exact (EXACT_RULE_IND 1) and fuzzy (EXACT_RULE_IND 0) rules of the named set for
     * this base object in one query. An unknown set gives NULL sums, which getInt reads as 0. Both
     * flags then stay false, and execute rejects that case with SIP-16054 on the match path.
     */
    private void gatherRuleCounts(String inRuleSetName) throws SQLException {
        int exact_rule_count = -1;
        int fuzzy_rule_count = -1;
        sql_statement = "SELECT "
                + " SUM( "
                + "  CASE R.EXACT_RULE_IND"
                + "   WHEN 1 "
                + "    THEN 1 "
                + "   ELSE 0 "
                + "  END "
                + ") EXACT_RULE_COUNT "
                + ",SUM( "
                + "  CASE R.EXACT_RULE_IND "
                + "   WHEN 0 "
                + "    THEN 1 "
                + "   ELSE 0 "
                + "  END "
                + ") FUZZY_RULE_COUNT "
                + " FROM C_REPOS_MATCH_RULE R, C_REPOS_MATCH_SET S "
                + " WHERE R.MATCH_FOR_ROWID_TABLE = " + "'" + baseObjectRowid + "' "
                + " AND R.ROWID_MATCH_SET = S.ROWID_MATCH_SET "
                + " AND S.MATCH_SET_NAME = '" + escapeQuotes(inRuleSetName) + "'";
        loginfo(sql_statement);
        try (ResultSet rs = stmt.executeQuery(sql_statement)) {
            rs.next();
            exact_rule_count = rs.getInt(1);
            fuzzy_rule_count = rs.getInt(2);
        }

        loginfo("Exact rule count: " + exact_rule_count + ", Fuzzy rule count: "
                + fuzzy_rule_count);

        if (exact_rule_count > 0) {
            hasExactRules = true;
        }
        if (fuzzy_rule_count > 0) {
            hasFuzzyRules = true;
        }
    }

    /**
     * Stripping runs only for objects that are not exact-match and have fuzzy rules, the same
     * condition that gates fuzzy matching. A non-zero code from VerifyNeedToStrip raises SIP-16062
     * carrying the code and the message. When the strip step is skipped, analyze runs are rejected
     * with SIP-16063.
     */
    private void CallVerifyNeedToStripIfRequired(String in_user_name, int[] strip_count, String rowid_job_ctl)
            throws SQLException, SipException {
        String[] out_error_msg = new String[1];
        int[] rc = new int[1];

        if (!exact_match_object && hasFuzzyRules) {
            loginfo("Before matching, call verify_need_to_strip for " + baseObjectName);
            VerifyNeedToStrip verifyneedtostrip = new VerifyNeedToStrip(
                    dbConnect, conn, tempBaseFile, serverURL, serverThreadCount, isJavaOnly());
            try {
                verifyneedtostrip.setCallerType(getCallerType());
                verifyneedtostrip.execute(baseObjectName,
                        baseObjectRowid, in_user_name, rowid_job_ctl,
                        strip_count, out_error_msg, rc);
            } finally {
                // Closed in finally, so the helper is released even when execute throws.
                verifyneedtostrip.close();
            }

            if (rc[0] != 0) {
                String[] errs = { String.valueOf(rc[0]), out_error_msg[0] };
                throw new SipException("SIP-16062", errs, null, null);
            }
            loginfo("Match - Done verify_need_to_strip with "
                    + strip_count[0] + " records stripped.");
        } else {
            loginfo("No verify_need_to_strip since this is an exact_match base object or no fuzzy rules");
            if (matchAnalyze) {
                loginfo("ERROR - Match Analyze is invalid on exact match BO or where no fuzzy rules");
                throw new SipException("SIP-16063",
                        baseObjectName, null, null);
            }
        }
    }

    /**
     * Sets CONSOLIDATION_IND 2 on the base object rows listed in the match queue table and returns
     * the number updated. Large batches first drop the indexes that cover CONSOLIDATION_IND. With
     * a threshold of 10000 and 25000 records they are dropped; with 5000 records, or a threshold
     * of 0, they are not. They are also never dropped when API batch interoperability is on.
     */
    private int updateConsolidationInd(String inUserName, int recordsToChange) throws SQLException, SipException {
        int rowsUpdated = 0;

        boolean enableConstraint = false;
        int disableThreshold = MatchProperties.getBOConstraintThreshold();
        String lockGroup = rowidJobCtrl;
        ArrayList<ReposKeyConstraint> indexesToDrop = null;

        try {
            loginfo("Testing condition whether to disable constrains...");
            if (disableThreshold != 0 && recordsToChange > disableThreshold
                    && !LockUtil.getApiBatchIterop(dbConnect, conn)) {
                loginfo("ENTERING block of constraints disabling,because <disableThreshold="
                        + disableThreshold + ">,<recordsToChange=" + recordsToChange + ">");
                indexesToDrop = getIndexesWithConsolidationInd(baseObjectRowid);
                dropIndexes(indexesToDrop);
                enableConstraint = true;
                loginfo("END of disabling constraints block!");
            } else {
                loginfo("Constraints will NOT be disabled,because: <disableThreshold="
                        + disableThreshold + ">,<recordsToChange=" + recordsToChange
                        + ">!");
            }
            String matchQueueTable = CmxmaBase.TEMP_MATCH_QUEUE_TABLE_PREFIX
                    + baseObjectName.substring(2);
            String whereClause = String.format(
                    "ROWID_OBJECT IN (SELECT ROWID_OBJECT FROM %s)",
                    matchQueueTable);
            StringBuilder dml = new StringBuilder();
            dml.append("UPDATE ");

            // On Oracle a PARALLEL hint is added, plus NOINDEX when the indexes were dropped
            // above.
            if (isOracle) {
                dml.append("/*+ ");
                dml.append(" PARALLEL (" + baseObjectName + ", " + parallel_degree
                        + ")  ");
                if (enableConstraint) {
                    dml.append("NOINDEX(").append(baseObjectName).append(") ");
                }
                dml.append("*/ ");
            }

            dml.append(baseObjectName).append(" ");
            dml.append("SET CONSOLIDATION_IND = 2, ");
            dml.append("LAST_UPDATE_DATE = CURRENT_TIMESTAMP, ");
            dml.append("UPDATED_BY = '").append(escapeQuotes(inUserName)).append("' ");
            dml.append("WHERE ").append(whereClause);

            sql_statement = dml.toString();

            // With API batch interoperability on, the target rows are locked through LockUtil
            // before the update. The lock group it returns replaces the job rowid and is used to
            // remove the locks afterwards.
            if (LockUtil.getApiBatchIterop(dbConnect, conn)) {
                RowsLocker rowsLocker = new RowsLocker(conn, baseObjectName);
                rowsLocker.setFilter(whereClause);
                rowsLocker.setHint("/*+ PARALLEL (" + baseObjectName + ", "
                        + parallel_degree + ") */");
                Object[] applyLock = LockUtil.applyLock(dbConnect, baseObjectRowid, BooleanUtil.I_FALSE, "B",
                        "Match", -1L, rowsLocker, lockGroup, BooleanUtil.I_TRUE);
                lockGroup = (String) applyLock[0];
            }

            loginfo(sql_statement);
            rowsUpdated = stmt.executeUpdate(sql_statement);

            if (LockUtil.getApiBatchIterop(dbConnect, conn)) {
                LockUtil.removeLocks(dbConnect, lockGroup, BooleanUtil.I_TRUE);
            }

        } catch (ReposException e) {
            // ReposException is logged and rethrown, and the finally block still commits and
            // recreates any dropped indexes.
            log.error(" Timeout Exception in updateConsolidationInd processing ",
                    e);
            throw e;
        } finally {
            // Commit and index recreation run on success and failure alike, so dropped indexes are
            // restored before an exception reaches execute.
            conn.commit();
            if (enableConstraint) {
                createIndexes(baseObjectRowid, baseObjectName, indexesToDrop);
            }
        }
        return rowsUpdated;
    }

    /**
     * Builds the match queue table from base object rows. Rows at CONSOLIDATION_IND 3 take
     * priority: when any exist, only they are queued; otherwise the rows at 4 that pass the rule
     * set filter are queued. Sets recordsToMatch to the queued count. On zero it sets rc[0] to 2,
     * error_level to 1 and a localized message instead of throwing.
     */
    private void flagBORecordsForMatch(
            String baseObjectName,
            ReposBaseObject baseObject,
            int[] rc,
            String[] out_error_msg) throws SQLException, SipException {
        String hsiFilter;
        String ruleFilter = "";
        // With pending enabled, rows at HUB_STATE_IND 0 are queued as well; otherwise only rows at
        // state 1 are.
        if (isMatchPendingEnabled) {
            hsiFilter = " AND HUB_STATE_IND IN (0,1) ";
        } else {
            hsiFilter = " AND HUB_STATE_IND = 1 ";
        }
        if (ruleSetFilter != null) {
            ruleFilter = " AND (" + ruleSetFilter + ") ";
        }

        // The first query counts candidates at 3 and at 4 in one scan. Here the rule set filter
        // applies only to the 4 count, but in the queue query below it applies to both states.
        StringBuilder select = new StringBuilder();
        select.append("SELECT ");
            if (isOracle) {
                select.append("/*+ PARALLEL (").append(baseObjectName).append(", ");
                select.append(parallel_degree).append(") */ ");
            }
            select.append("COUNT (CASE WHEN CONSOLIDATION_IND = 3 THEN 1 END) AS THREE_CNT, ");
            select.append("COUNT (CASE WHEN CONSOLIDATION_IND = 4 THEN 1 END) AS FOUR_CNT ");
            select.append("FROM ").append(baseObjectName).append(" ");
            select.append("WHERE ((CONSOLIDATION_IND = 3) ");
            select.append("OR (CONSOLIDATION_IND = 4 ").append(ruleFilter).append(" )) ");
            select.append(hsiFilter);

            if (isMSSQL) {
                select.append("OPTION (MAXDOP ").append(baseObject.getParallelDegree()).append(") ");
            }

        sql_statement = select.toString();
        loginfo(sql_statement);
        int threeState;
        int fourState;
        boolean alreadyHasQueuedRecords;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(sql_statement);
            rs.next();
            threeState = rs.getInt(1);
            fourState = rs.getInt(2);
            rs.close();
        } finally {
            DBUtil.closeQuietly(rs);
        }

        loginfo("There are " + threeState + " records at consolidation_ind 3");
        loginfo("There are " + fourState + " records at consolidation_ind 4");
        alreadyHasQueuedRecords = (threeState > 0);
        recordsToMatch = 0;
        int batchSize;
        int consolidationInd;

        // A batch size of zero or less means no limit. A positive size becomes ROWNUM on Oracle,
        // FETCH FIRST on DB2 and TOP on SQL Server.
        batchSize = baseObject.getMatchBatchSize();
        if (alreadyHasQueuedRecords) {
            consolidationInd = 3;
        } else {
            consolidationInd = 4;
        }
        select = new StringBuilder();
        select.append("SELECT ");
            if (isOracle) {
                select.append("/*+ PARALLEL (").append(baseObjectName).append(", ");
                select.append(parallel_degree).append(") */ ");
            }
            if (batchSize > 0 && isMSSQL) {
                select.append("TOP ").append(batchSize).append(" ");
            }
            select.append("ROWID_OBJECT ");
            select.append("FROM ").append(baseObjectName).append(" ");
            select.append("WHERE CONSOLIDATION_IND = ").append(consolidationInd).append(" ");
            select.append(hsiFilter);
            select.append(ruleFilter);

            if (batchSize > 0) {
                if (isOracle) {
                    select.append("AND ROWNUM <= ").append(batchSize).append(" ");
                } else if (isDb2) {
                    select.append("FETCH FIRST ").append(batchSize).append(" ROWS ONLY ");
                }
            }
            if (isMSSQL) {
                select.append(" OPTION (MAXDOP ").append(baseObject.getParallelDegree()).append(") ");
            }

        String ctas = select.toString();
        String matchQueueTable = CmxmaBase.TEMP_MATCH_QUEUE_TABLE_PREFIX
                + baseObjectName.substring(2);
        String tableExtra = createTableExtras(false, temp_space_name, data_space_name, parallel_degree);

        drop_table(matchQueueTable);

        recordsToMatch = createTemporaryTable(matchQueueTable,
                temp_space_name,
                tableExtra,
                ctas);

        match_temp_tables.push(matchQueueTable);

        // When state 3 rows are queued, every one of them must land in the queue, or SIP-16162 is
        // raised with both counts and the query. For example, 30 rows at 3 with a batch size of 20
        // queue only 20 and fail; rows at 3 that the rule set filter excludes fail the same way.
        if (alreadyHasQueuedRecords && threeState != recordsToMatch) {
            String[] errs = { String.valueOf(threeState), String.valueOf(recordsToMatch), ctas };
            throw new SipException("SIP-16162", errs, null, null);
        }

       // rc 2 is the signal execute uses to skip matching. The empty queue table is already on the
       // stack and is dropped in finally.
       if (recordsToMatch == 0) {
           error_level = 1;
           rc[0] = 2;
           String localizeMsg = I18N.string("no_more_records_to_match");
           out_error_msg[0] = I18N.getFormattedString(localizeMsg, new Object[] { baseObjectName });
       } else {
            // A non-empty queue gets an index on ROWID_OBJECT and statistics, since
            // updateConsolidationInd filters the base object by ROWID_OBJECT IN this table.
            String matchQueueIndex = matchQueueTable + "_I";
            String indexSpaceName = baseObject.getIndexSpaceName();
            createIndex(matchQueueTable, matchQueueIndex, "ROWID_OBJECT", indexSpaceName, parallel_degree);
            analyzeTable(matchQueueTable, 3);
            loginfo(recordsToMatch + " records flagged for match");
        }

    }
    /**
     * Fuzzy matching runs only for objects that are not exact-match and have fuzzy rules;
     * otherwise an empty name is returned. It creates an empty result table for each DistMatch
     * server plus a combined one, commits, runs DistMatch over the queued records, and returns the
     * name of the table that holds all fuzzy pairs.
     */
    private String callFuzzyMatchIfRequired(String baseObjectName, String in_rowid_table, String inRuleSetName, String[] rowid_job_ctl)
            throws SQLException, SipException {
        long totalRecordsMatched = 0;
        String temp_fuzzy_mtch_table = "";
        if (!exact_match_object && hasFuzzyRules) {

          temp_fuzzy_mtch_table = TEMP_FUZZY_MATCH_TABLE_PREFIX + baseObjectName.substring(2);
          drop_table(temp_fuzzy_mtch_table);
          // Result tables copy the _MTCH column layout with no rows. Each per-server name inserts
          // the server index, giving names like the prefix plus 0_PARTY and the prefix plus
          // 1_PARTY.
          createTableAs(temp_fuzzy_mtch_table, createTableExtras(false, temp_space_name,
                data_space_name, parallel_degree),
              " SELECT  ROWID_OBJECT ,ROWID_OBJECT_MATCHED ,ORIG_ROWID_OBJECT_MATCHED "
                + ",MATCH_REVERSE_IND ,ROWID_MATCH_RULE ,MATCH_SCORE ,AUTOMERGE_IND "
                + "FROM " + baseObjectName + "_MTCH where 1 = 0 ");
          alterTableToNoparallel(temp_fuzzy_mtch_table, parallel_degree);
          match_temp_tables.push(temp_fuzzy_mtch_table);
          DistMatch match = new DistMatch(dbConnect, tempBaseFile, serverURL, isJavaOnly());
          for (int i = 0; i < match.getNumberOfServers(); i++) {
             String temp_fuzzy_mtch_table_N = TEMP_FUZZY_MATCH_TABLE_N_PREFIX + i + "_" + baseObjectName.substring(2);

             drop_table(temp_fuzzy_mtch_table_N);

             createTableAs(temp_fuzzy_mtch_table_N, createTableExtras(false, temp_space_name,
                   data_space_name, parallel_degree),
                 " SELECT  ROWID_OBJECT ,ROWID_OBJECT_MATCHED ,ORIG_ROWID_OBJECT_MATCHED "
                   + ",MATCH_REVERSE_IND ,ROWID_MATCH_RULE ,MATCH_SCORE ,AUTOMERGE_IND "
                   + "FROM " + baseObjectName + "_MTCH WHERE 1 = 0 ");
              alterTableToNoparallel(temp_fuzzy_mtch_table_N, parallel_degree);
             match_temp_tables.push(temp_fuzzy_mtch_table_N);
             loginfo("Created empty temp table " + temp_fuzzy_mtch_table_N + " to hold fuzzy match results ");
           }

            loginfo("About to call Distributed Fuzzy match logic (after commit).");
            // The commit comes before DistMatch runs, because DistMatch receives dbConnect rather
            // than this open connection.
            conn.commit();

            match.doDistMatch(baseObjectName, in_rowid_table, inRuleSetName,
                    recordsToMatch, serverThreadCount, rowid_job_ctl[0]);

            // With one server, that server's table is used directly, and the empty combined table
            // is kept only so it can be dropped. With more servers, the combined table is rebuilt
            // as a UNION ALL copy; for three servers it selects from the tables with indexes 0, 1
            // and 2 in turn.
            if (match.getNumberOfServers() == 1) {
                temp_fuzzy_mtch_table = TEMP_FUZZY_MATCH_TABLE_N_PREFIX
                        + "0_" + baseObjectName.substring(2);
            } else {
                temp_fuzzy_mtch_table = TEMP_FUZZY_MATCH_TABLE_PREFIX
                        + baseObjectName.substring(2);
                drop_table(temp_fuzzy_mtch_table);
                StringBuilder concatSelectBuilder = new StringBuilder();
                for(int i = 0; i < match.getNumberOfServers(); i++)
                {
                    if(i > 0) {
                        concatSelectBuilder.append(" UNION ALL ");
                    }
                    concatSelectBuilder
                       .append(" SELECT * FROM ")
                       .append(TEMP_FUZZY_MATCH_TABLE_N_PREFIX)
                       .append(i)
                       .append("_")
                       .append(baseObjectName.substring(2));
                }
                String concatSelect = concatSelectBuilder.toString();
                loginfo("Created concatenated fuzzy temp table " + temp_fuzzy_mtch_table
                    + " to hold fuzzy match results, sql:" + concatSelect);
                createTableAs(temp_fuzzy_mtch_table, createTableExtras(false,
                          temp_space_name, data_space_name, parallel_degree),
                          concatSelect);
                alterTableToNoparallel(temp_fuzzy_mtch_table, parallel_degree);
                loginfo("Done creating concatenated fuzzy temp table " + temp_fuzzy_mtch_table);
                match_temp_tables.push(temp_fuzzy_mtch_table);
            }
            loginfo("...Back from Fuzzy Match Logic.");
            totalRecordsMatched = match.getTotalMatches();
            long auto_count = match.getAutoMatches();
            // Any automerge pair from DistMatch sets someAutoFuzzyMatches. The manual figure
            // logged is the total minus the automerge count.
            if (auto_count > 0) {
                someAutoFuzzyMatches = true;
            }
            loginfo("After external fuzzy match with auto matches: " + auto_count
                    + ", and manual matches: "
                    + (totalRecordsMatched - auto_count));

            // rebuild_invalid_indexes is called on _MTCH after fuzzy matching, before any exact
            // rule runs.
            rebuild_invalid_indexes(baseObjectName + "_MTCH", parallel_degree);
        }
        return temp_fuzzy_mtch_table;
    }

    /**
     * Returns null rather than an empty name when there are no exact rules; performMatch reads the
     * name only when hasExactRules is true.
     */
    private String callExactMatchIfRequired(String in_rowid_table, String baseObjectName, String inRuleSetName)
            throws SQLException, SipException {
        if (hasExactRules) {
            return callExactMatch(in_rowid_table, baseObjectName, inRuleSetName);
        } else {
            return null;
        } 
    }
    /**
     * Handles symmetric automerge exact rules by grouping. The left table holds one row per
     * distinct combination of match columns, keyed by GROUP_ID. Each right-side record equal on
     * all compared columns is inserted as a pair, with GROUP_ID as ROWID_OBJECT, score 100 and the
     * rule's automerge flag. The SQL pieces are built per match column first, then the left table,
     * then the insert.
     */
    private void processGroupRule(Rule rule, SSAMeta mmeta, 
                                  String baseObjectName, 
                                  String temp_exact_match_table) 
                                  throws SQLException, SipException {
        String left_match_table = "";
        String tempExactMatchHOLDTable = null;
        String notNullCheck = "";
        int temp_auto_merge_ind = 0;

        log.debug(rule);
        log.debug("This rule will be processed with a group by clause");

        ExactMatchDetails exDets = mmeta.getDetailsForRule(rule);
        ExactMatchTable[] exactArr = exDets.getTableArray();


        left_match_table = TEMP_LEFT_MATCH_TABLE_PREFIX
                + baseObjectName.substring(2);

        drop_table(left_match_table);

        int non_equal_match_ind = 0;

        String leftTableSegmentFilter = "";
        String rightTableSegmentFilter = "";
        String rightSegWhereORAnd = " WHERE ";
        String leftSegWhereORAnd = " WHERE ";
        String combined_match_clause = "";
        
        loginfo("rule_no: " + rule.getRuleNumber());
       
        String non_equal_rule_list = " ";
        char ne_comma_or_blank = ' ';
        int matchColumnCount = 0;

        String blankOrComma = " ";
        String regularColList = "";
        
        // Refreshes the Unicode column set for this rule's tables before any literal is written.
        fillColumnsWithUnicodedate(exDets);
        for (int i = 0; i < exDets.getNumberOfTables(); i++) {
            Set entries = exactArr[i].getRuleNodeMap().entrySet();
            Iterator ruleIt = entries.iterator();
            while (ruleIt.hasNext()) {
                Map.Entry entry = (Map.Entry) ruleIt.next();
                RuleNode rNode = (RuleNode) entry.getValue();
                String columnName = rNode.getMatchColumnName();
                // Placeholders are built for every column, but only the anti-match and
                // null-matches-non-null branches below use them.
                String source_ndmv = getLiteralForColumn('S' + NON_DATA_MATCHING_VALUE, columnName);
                String target_ndmv = getLiteralForColumn('T' + NON_DATA_MATCHING_VALUE, columnName);

                matchColumnCount++;
                String cur_match_column_name = rNode.getMatchColumnName()
                        .toUpperCase();
                loginfo("In match column loop: " + matchColumnCount + ", Column: "
                        + cur_match_column_name);

               // GROUP BY list: every match column of every rule table, table-qualified, comma
               // separated and followed by MATCH_CASE. With an empty MATCH_CASE and columns NAME
               // and CITY it reads T.NAME , T.CITY.
               regularColList += blankOrComma + exactArr[i].getTableName()
                    + "." + cur_match_column_name + " " + MATCH_CASE + " ";
               blankOrComma =  " , ";

                

                if (non_equal_match_ind == 0 && rNode.getAntiMatchInd()) {
                    non_equal_rule_list = non_equal_rule_list
                            + ne_comma_or_blank + "'" + rule.getRuleRowID() + "'";
                    ne_comma_or_blank = ',';
                    non_equal_match_ind = 1;
                }

                String match_operator;
                if (rNode.getAntiMatchInd()) {
                    match_operator = " != ";
                } else {
                    match_operator = " = ";
                }

                String match_source = "B1." + cur_match_column_name;
                String match_target;
                int segment_multi_value_ind = 0;

                // Segment columns are compared with fixed values instead of with the other record.
                // One value gives = 'A' and several give in ('A','B'), each value followed by
                // concatColon. These comparisons filter both sides rather than joining them, and a
                // null-match setting on such a column raises SIP-16056.
                if (rNode.getNumberofSegments() > 0) {
                    loginfo("This column (" + rNode.getMatchColumnName()
                            + ") is segment match");
                    loginfo("Must check segment values for multiple values");

                    if (rNode.getNullMatchInd() == 1) {
                        throw new SipException("SIP-16056",
                                match_source, null, null);
                    }
                    StringBuilder target_segment_value_builder = new StringBuilder();
                    String spaceOrComma = "";
                    String[] segValue = rNode.getMatchSegmentValues();
                    if (rNode.getNumberofSegments() > 1) {
                        target_segment_value_builder.append("(");
                        for (int k = 0; k < rNode.getNumberofSegments(); k++) {
                            target_segment_value_builder.append(spaceOrComma).append("'")
                                .append(segValue[k]).append("'");
                            target_segment_value_builder.append(concatColon);
                            spaceOrComma = ",";
                        }
                        target_segment_value_builder.append(")");
                        segment_multi_value_ind = 1;
                        match_operator = " in ";
                    } else {
                        target_segment_value_builder.append("'")
                            .append(segValue[0]).append("'");
                        target_segment_value_builder.append(concatColon);
                        segment_multi_value_ind = 0;
                    }

                    String target_segment_value = target_segment_value_builder.toString();

                    loginfo("Target segment value: " + target_segment_value);
                    match_target = target_segment_value;
                    // The left filter is always prefixed with AND and is appended directly after
                    // the group consolidation statement. The right filter starts with WHERE for
                    // the first segment and AND after it, and is added only when the segment match
                    // is not full.
                    leftSegWhereORAnd = " AND ";

                    leftTableSegmentFilter += leftSegWhereORAnd
                            + exactArr[i].getTableName() + "."
                            + cur_match_column_name;
                    leftTableSegmentFilter += concatColon;
                    leftTableSegmentFilter += match_operator
                            + match_target + " ";

                    if (!rNode.isSegMatchFull()) {
                        rightTableSegmentFilter += rightSegWhereORAnd
                                + exactArr[i].getTableName() + "."
                                + cur_match_column_name;
                        rightTableSegmentFilter += concatColon;
                        rightTableSegmentFilter += match_operator
                                + match_target + " ";
                        rightSegWhereORAnd = " AND ";
                    }

                } else {
                    match_target = "B2." + cur_match_column_name;
                }
                loginfo("About to check for null match...");
                // Null match: both sides are wrapped in NVL with the same bare placeholder, so
                // NULL on both sides compares equal.
                if (rNode.getNullMatchInd() == 1) {
                    loginfo("This column (" + rNode.getMatchColumnName()
                            + ") is null match");

                    match_source = nvl() + "(B1." + cur_match_column_name + ", '"
                            + NON_DATA_MATCHING_VALUE + "') ";
                    match_target = nvl() + "(B2." + cur_match_column_name + ", '"
                            + NON_DATA_MATCHING_VALUE + "') ";

                } else if (rNode.getNullMatchInd() == 0
                        && rNode.getAntiMatchInd()) {
                    // Anti-match without null match: NVL uses the side-specific placeholders, so a
                    // pair where both values are NULL satisfies != and counts as different.
                    loginfo("This column (" + columnName + ") is anti match");

                    match_source = nvl() + "(" + match_source + ", " + source_ndmv
                            + ") ";
                    match_target = nvl() + "(" + match_target + ", " + target_ndmv
                            + ") ";

                } else if (rNode.getNullMatchInd() == 2
                        && !rNode.getAntiMatchInd()) {
                    // Null matches non-null: each side falls back to the other side's value, then
                    // to its own placeholder. B1 NULL and B2 'X' both become 'X' and match; two
                    // NULLs become different placeholders and do not.
                    loginfo("This column (" + columnName
                            + ") is null matches non-null");
                    String save_match_source = match_source;
                    match_source = "coalesce(" + match_source
                            + ", coalesce(" + match_target + ", "
                            + source_ndmv + ")) ";
                    match_target = "coalesce(" + match_target
                            + ", coalesce(" + save_match_source + ", "
                            + target_ndmv + ")) ";

                } else if (rNode.getNullMatchInd() == 0) {
                    // Plain equality columns collect IS NOT NULL predicates, which are applied
                    // only when the non-Oracle hold table is filled.
                    if (notNullCheck.equals("")) {
                        notNullCheck = exactArr[i].getTableName() + "."
                                + cur_match_column_name + " is not null";
                    } else {
                        notNullCheck += " and " + exactArr[i].getTableName()
                                + "." + cur_match_column_name
                                + " is not null";
                    }
                }

                if (!rNode.getAntiMatchInd()) {
                    match_operator = " = ";
                } else {
                    match_operator = " != ";
                }

               // Only non-segment columns join B1 to B2, because segment columns were already
               // applied as filters.
               if (rNode.getNumberofSegments() == 0) {
                  combined_match_clause += " AND " + match_source + " " + MATCH_CASE
                        + " " + match_operator + " " + match_target + " " + MATCH_CASE + " ";
               }

            }

        }


        if (rule.isAutoMerge()) {
            temp_auto_merge_ind = 1;
        } else {
            temp_auto_merge_ind = 0;
        }



        // A rule with no match columns raises SIP-16057 with its rule number before any table is
        // built.
        if (matchColumnCount == 0) {
            throw new SipException("SIP-16057",
                    String.valueOf(rule.getRuleNumber()), null, null);
        }

        loginfo("Creating only left match tables since this is normal match");

        // Left table: the grouped consolidation rows, restricted by the left segment filter, one
        // row per distinct column combination.
        int rowCount = createTemporaryTable(left_match_table,
                temp_space_name,
                createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                exDets.getGroupConsolidationStmt() + leftTableSegmentFilter + "GROUP BY " + regularColList);

        alterTableToNoparallel(left_match_table, parallel_degree);

        loginfo("Left match table has " + rowCount + " rows ");

        // An empty left table ends this rule without an insert, and the commit and time check
        // below are skipped.
        if (rowCount == 0) {
            loginfo("Nothing in Left match table - early exit ");
            return;
        }
        match_temp_tables.push(left_match_table);
        analyzeTable(left_match_table, 3);
        loginfo("Combined match clause: " + combined_match_clause);

        int elapsed_minutes = 0;
        loginfo("Combined match clause:" + combined_match_clause);

        // Oracle inserts straight from the join of the left table with the right select, and
        // NO_MERGE keeps B2 as a separate inline view. The elapsed time covers only this insert.
        if (isOracle) {
            sql_statement = "insert /*+ APPEND */ "
                    + "into "
                    + temp_exact_match_table
                    + " (ROWID_OBJECT, ROWID_OBJECT_MATCHED, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND) "
                    + " SELECT /*+ NO_MERGE(B2)  */ " + " B1.GROUP_ID, B2.ROWID_OBJECT,  "
                    + "'" + rule.getRuleRowID() + "' , 100 , "
                    + temp_auto_merge_ind + " " + "from "
                    + left_match_table + " B1, ( "
                    + exDets.getSelectStmt() + rightTableSegmentFilter + ") B2 "
                    + " WHERE B1.GROUP_ID != B2.ROWID_OBJECT "
                    + combined_match_clause;

            loginfo("(grouped records check) " + sql_statement);

            long before_time = System.currentTimeMillis();

            rowCount = stmt.executeUpdate(sql_statement);
           if (temp_auto_merge_ind == 1 && rowCount > 0) {
              someAutoExactMatches = true;
           }
            long after_time = System.currentTimeMillis();
            // Minutes are whole numbers from integer division: 119 seconds gives 1 and 59 seconds
            // gives 0.
            elapsed_minutes = (int) ((after_time - before_time) / 1000 / 60);

            loginfo("Final Elapsed minutes for all 100% match rule ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);
        } else {
            // Other databases first copy the right side into a hold table with a random
            // 25-character suffix, then join the left table to that table.
            String temp_table_suffix = getRandomString(25);

            tempExactMatchHOLDTable = TEMP_EXACT_MATCH_TEMP_PREFIX + temp_table_suffix;

            err_ret_code[0] = drop_table(tempExactMatchHOLDTable);
            createTemporaryTable(tempExactMatchHOLDTable,
                    temp_space_name,
                    createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                    exDets.getSelectStmt() + " where 1 = 0 ");

            match_temp_tables.push(tempExactMatchHOLDTable);
            alterTableToNoparallel(tempExactMatchHOLDTable, parallel_degree);

            int startPos = exDets.getSelectStmt().indexOf(" ",
                           exDets.getSelectStmt().indexOf("SELECT"));
            if (startPos == -1) {
                startPos = exDets.getSelectStmt().indexOf(" ",
                           exDets.getSelectStmt().indexOf("select"));
                if (startPos == -1) {
                    startPos = exDets.getSelectStmt().indexOf(" ",
                               exDets.getSelectStmt().indexOf("Select"));
                }
            }
            int endPos  = exDets.getSelectStmt().indexOf("FROM");
            if(endPos == -1)
            {
                endPos = exDets.getSelectStmt().indexOf("From");
                if(endPos == -1)
                {
                    endPos = exDets.getSelectStmt().indexOf("from");
                }
            }
            // Column list for the hold insert: ROWID_OBJECT, followed by each rule-node map key of
            // each non-null table in the order the maps iterate.
            StringBuilder tempCol = new StringBuilder();
            for (ExactMatchTable exMatch : exDets.getTableArray()) {
                if (exMatch != null) {
                    if (tempCol.length() == 0) {
                        tempCol.append("ROWID_OBJECT");
                    }
                    HashMap colMap = exMatch.getRuleNodeMap();
                    Set colNames = colMap.keySet();
                    
                     Iterator exMatchColumn = colNames.iterator();
                     while (exMatchColumn.hasNext()) {
                         tempCol.append(" , ");
                         tempCol.append(exMatchColumn.next());
                     } 
                }
            }
                         
            sql_statement = "insert /*+ APPEND */ into " + tempExactMatchHOLDTable
                    + " ( " + tempCol.toString() + " ) "
                    + exDets.getSelectStmt()
                    + " "+ rightTableSegmentFilter ;
            startPos = -1;
            // The not-null predicates are joined with Where or with and, depending on whether the
            // word where appears anywhere in the lower-cased statement, including inside the
            // select statement or the segment filter.
            startPos = sql_statement.toLowerCase(Locale.ENGLISH).indexOf("where");  
            if (!"".equals(notNullCheck)) {
               if (startPos == -1) {
                 notNullCheck = " Where " + notNullCheck;
               } else {
                 notNullCheck = " and " + notNullCheck;
               }
            sql_statement +=  notNullCheck;
            }

            // On DB2 the read runs with uncommitted-read isolation, and the hold table is locked
            // and set to not logged before the insert.
            if (isDb2) {
                sql_statement += " with ur ";
            }

            loginfo(sql_statement);

            long before_time = System.currentTimeMillis();

            if (isDb2) {
                loginfo("Performing table level lock on "
                        + tempExactMatchHOLDTable);
                dbConnect.getDatabaseAdapter().lockTable(tempExactMatchHOLDTable, conn);
                alterTableNotLoggedForDB2(tempExactMatchHOLDTable);
            }

            rowCount = stmt.executeUpdate(sql_statement);
            long after_time = System.currentTimeMillis();
            elapsed_minutes = (int) ((after_time - before_time) / 1000 / 60);

            loginfo("Time taken to create Hold Match table for rule :  ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);

            before_time = System.currentTimeMillis();

            // Joins the left table with the hold table; GROUP_ID != B2.ROWID_OBJECT keeps a record
            // from pairing with its own group row.
            sql_statement = "insert /*+ APPEND */ into "
                    + temp_exact_match_table
                    + " (ROWID_OBJECT, ROWID_OBJECT_MATCHED, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND) "
                    + " SELECT /*+ NO_MERGE(B2)  */ " + " B1.GROUP_ID, B2.ROWID_OBJECT,  "
                    + "'" + rule.getRuleRowID() + "' , 100 , "
                    + temp_auto_merge_ind + " " 
                    + "from " + left_match_table + " B1," 
                    + tempExactMatchHOLDTable + " B2 "
                    + " WHERE B1.GROUP_ID != B2.ROWID_OBJECT " + combined_match_clause;

            loginfo(sql_statement);

            alterTableNotLoggedForDB2(temp_exact_match_table);

            rowCount = stmt.executeUpdate(sql_statement);

            loginfo("Inserted " + rowCount + " records for rule "
                    + rule.getRuleNumber());

            after_time = System.currentTimeMillis();
            loginfo("Final Elapsed minutes for all 100% match rule ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);
        }

        loginfo("Max elapsed match minutes is: " + max_elapsed_match_minutes);
        // The commit comes before the time check, so a rule that exceeds the limit keeps its
        // inserted rows, and SIP-16058 then reports the limit, the rule number and the minutes.
        conn.commit();
        if (elapsed_minutes > max_elapsed_match_minutes) {
            loginfo("About to abort due to excessive regular match time ");
            String[] errs = { String.valueOf(max_elapsed_match_minutes), String.valueOf(rule.getRuleNumber()),
                              String.valueOf(elapsed_minutes) };
            throw new SipException("SIP-16058",
                    errs, null, null);
        }


    }

    /**
     * Handles asymmetric rules and rules without automerge. The left table holds one consolidation
     * row per record, and each pair of different records equal on all non-segment columns is
     * inserted once through DISTINCT at score 100. Column handling follows processGroupRule,
     * except that no GROUP BY list is built.
     */
    private void processNonGroupRule(Rule rule, SSAMeta mmeta, String baseObjectName, String temp_exact_match_table) 
                                                                             throws SQLException, SipException {
        String left_match_table = "";

        String tempExactMatchHOLDTable = "";

        String notNullCheck = "";
        int temp_auto_merge_ind = 0;

        
        log.debug(rule);
        
        log.debug("This rule will be processed with a normal select join clause");


        String leftTableSegmentFilter = "";
        String rightTableSegmentFilter = "";
        ExactMatchDetails exDets = mmeta.getDetailsForRule(rule);
        ExactMatchTable[] exactArr = exDets.getTableArray();

        String rightSegWhereORAnd = " WHERE ";
        String leftSegWhereORAnd = " WHERE ";

        int non_equal_match_ind = 0;
        boolean match_rule_using_xref = false;
        String combined_match_clause = "";
        
        loginfo("rule_no: " + rule.getRuleNumber());
       

        String non_equal_rule_list = " ";
        char ne_comma_or_blank = ' ';
        int matchColumnCount = 0;

        fillColumnsWithUnicodedate(exDets);

        for (int i = 0; i < exDets.getNumberOfTables(); i++) {
            Set entries = exactArr[i].getRuleNodeMap().entrySet();
            Iterator ruleIt = entries.iterator();
            while (ruleIt.hasNext()) {
                int segment_multi_value_ind = 0;
                Map.Entry entry = (Map.Entry) ruleIt.next();
                RuleNode rNode = (RuleNode) entry.getValue();
                String columnName = rNode.getMatchColumnName();
                String source_ndmv = getLiteralForColumn('S' + NON_DATA_MATCHING_VALUE, columnName);
                String target_ndmv = getLiteralForColumn('T' + NON_DATA_MATCHING_VALUE, columnName);

                matchColumnCount++;

                String cur_match_column_name = rNode.getMatchColumnName();
                cur_match_column_name = cur_match_column_name.toUpperCase();
                loginfo("In match column loop: " + matchColumnCount + ", Column: "
                        + cur_match_column_name);

                if (non_equal_match_ind == 0 && rNode.getAntiMatchInd()) {
                    non_equal_rule_list = non_equal_rule_list
                            + ne_comma_or_blank + "'" + rule.getRuleRowID() + "'";
                    ne_comma_or_blank = ',';
                    non_equal_match_ind = 1;
                }

                String match_operator;
                if (rNode.getAntiMatchInd()) {
                    match_operator = " != ";
                } else {
                    match_operator = " = ";
                }

                String match_source = "B1." + cur_match_column_name;
                String match_target;

                // Segment values are built as in processGroupRule and are used only as filters on
                // the left and right selects.
                if (rNode.getNumberofSegments() > 0)
                {
                    loginfo("This column (" + rNode.getMatchColumnName()
                            + ") is segment match");
                    loginfo("Must check segment values for multiple values");

                    if (rNode.getNullMatchInd() == 1) {
                        throw new SipException("SIP-16056",
                                match_source, null, null);
                    }
                    StringBuilder target_segment_value_builder = new StringBuilder();
                    String spaceOrComma = "";
                    String[] segValue = rNode.getMatchSegmentValues();
                    if (rNode.getNumberofSegments() > 1) {
                        target_segment_value_builder.append("(");
                        for (int k = 0; k < rNode.getNumberofSegments(); k++) {
                            target_segment_value_builder.append(spaceOrComma).append("'")
                                .append(segValue[k]).append("'");
                            target_segment_value_builder.append(concatColon);
                            spaceOrComma = ",";
                        }
                        target_segment_value_builder.append(")");
                        segment_multi_value_ind = 1;
                        match_operator = " in ";
                    } else {
                        target_segment_value_builder.append("'")
                            .append(segValue[0]).append("'");
                        target_segment_value_builder.append(concatColon);
                        segment_multi_value_ind = 0;
                    }

                    String target_segment_value = target_segment_value_builder.toString();

                    loginfo("Target segment value: " + target_segment_value);
                    match_target = target_segment_value;
                    leftSegWhereORAnd = " AND ";

                    leftTableSegmentFilter += leftSegWhereORAnd
                            + exactArr[i].getTableName() + "."
                            + cur_match_column_name;
                    leftTableSegmentFilter += concatColon;
                    leftTableSegmentFilter += match_operator
                            + match_target + " ";

                    if (!rNode.isSegMatchFull()) {
                        rightTableSegmentFilter += rightSegWhereORAnd
                                + exactArr[i].getTableName() + "."
                                + cur_match_column_name;
                        rightTableSegmentFilter += concatColon;
                        rightTableSegmentFilter += match_operator
                                + match_target + " ";
                        rightSegWhereORAnd = " AND ";
                    }

                } else {
                    match_target = "B2." + cur_match_column_name;
                }
                loginfo("About to check for null match...");
                if (rNode.getNullMatchInd() == 1) {
                    loginfo("This column (" + columnName + ") is null match");

                    match_source = nvl() + "(B1." + cur_match_column_name + ", '"
                            + NON_DATA_MATCHING_VALUE + "') ";
                    match_target = nvl() + "(B2." + cur_match_column_name + ", '"
                            + NON_DATA_MATCHING_VALUE + "') ";

                } else if (rNode.getNullMatchInd() == 0
                        && rNode.getAntiMatchInd()) {
                    loginfo("This column (" + columnName + ") is anti match");

                    match_source = nvl() + "(" + match_source + ", " + source_ndmv
                            + ") ";
                    match_target = nvl() + "(" + match_target + ", " + target_ndmv
                            + ") ";

                } else if (rNode.getNullMatchInd() == 2
                        && !rNode.getAntiMatchInd()) {
                    loginfo("This column (" + columnName
                            + ") is null matches non-null");

                    String save_match_source = match_source;
                    match_source = "coalesce(" + match_source
                            + ", coalesce(" + match_target + ", "
                            + source_ndmv + ")) ";
                    match_target = "coalesce(" + match_target
                            + ", coalesce(" + save_match_source + ", "
                            + target_ndmv + ")) ";

                } else if (rNode.getNullMatchInd() == 0) {
                    // Not-null checks are joined with AND here and are applied only when the
                    // non-Oracle hold table is filled.
                    if (notNullCheck.equals("")) {
                        notNullCheck = exactArr[i].getTableName() + "."
                                + cur_match_column_name + " is not null";
                    } else {
                        notNullCheck += " AND " + exactArr[i].getTableName()
                                + "." + cur_match_column_name
                                + " is not null";
                    }
                }

                if (!rNode.getAntiMatchInd()) {
                    if (segment_multi_value_ind == 1) {
                        match_operator = " in ";
                    } else {
                        match_operator = " = ";
                    }
                } else {
                    match_operator = " != ";
                }

                if (rNode.getNumberofSegments() == 0) {
                    combined_match_clause += " AND " + match_source + " " + MATCH_CASE
                            + " " + match_operator + " " + match_target + " " + MATCH_CASE + " ";
                }
            }
        }


        if (rule.isAutoMerge()) {
            temp_auto_merge_ind = 1;
        } else {
            temp_auto_merge_ind = 0;
        }



        if (matchColumnCount == 0) {
            throw new SipException("SIP-16057",
                    String.valueOf(rule.getRuleNumber()), null, null);
        }

        left_match_table = TEMP_LEFT_MATCH_TABLE_PREFIX
                + baseObjectName.substring(2);

        drop_table(left_match_table);

        loginfo("Creating Left match table");

        // Left table: the consolidation statement restricted by the left segment filter, without
        // grouping.
        int rowCount = createTemporaryTable(left_match_table,
                temp_space_name,
                createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                exDets.getConsolidationStmt() + leftTableSegmentFilter);

        alterTableToNoparallel(left_match_table, parallel_degree);

        loginfo("Left match table has " + rowCount + " rows ");

        if (rowCount == 0) {
            loginfo("Nothing in Left match table - early exit ");
            return;
        }
        match_temp_tables.push(left_match_table);
        analyzeTable(left_match_table, 3);
        loginfo("Combined match clause:" + combined_match_clause);

        int elapsed_minutes = 0;
        if (isOracle) {
            // Oracle path: one insert with PARALLEL hints naming the base object and degree, and a
            // hash join; B1.ROWID_OBJECT != B2.ROWID_OBJECT keeps a record from matching itself.
            sql_statement = "insert /*+ APPEND PARALLEL(" + baseObjectName + " "
                    + parallel_degree + ") */ "
                    + " into " + temp_exact_match_table
                    + " (ROWID_OBJECT, ROWID_OBJECT_MATCHED, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND) "
                    + " SELECT /*+ USE_HASH (B1, B2) PARALLEL(" + baseObjectName
                    + " " + parallel_degree + ") */  DISTINCT  B1.ROWID_OBJECT, B2.ROWID_OBJECT  , "
                    + "'" + rule.getRuleRowID() + "' , 100 , "
                    + temp_auto_merge_ind + " " + "from "
                    + left_match_table + " B1, ("
                    + exDets.getSelectStmt() + rightTableSegmentFilter + ") B2 "
                    + " WHERE B1.ROWID_OBJECT != B2.ROWID_OBJECT "
                    + combined_match_clause;

            loginfo(sql_statement);

            long before_time = System.currentTimeMillis();
            rowCount = stmt.executeUpdate(sql_statement);
            loginfo("Matched " + rowCount + " records for rule "
                    + rule.getRuleNumber());
            long after_time = System.currentTimeMillis();
            if (temp_auto_merge_ind == 1 && rowCount > 0) {
                someAutoExactMatches = true;
            }
            elapsed_minutes = (int) ((after_time - before_time) / 1000 / 60);

            loginfo("Final Elapsed minutes for all 100% match rule ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);
            loginfo("Elapsed minutes for all 100% match rule ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);

            loginfo("Max elapsed match minutes is: " + max_elapsed_match_minutes);
        } else {
            // Non-Oracle path: fill a randomly named hold table from the right select, then join
            // it to the left table. On DB2 the hold table is locked and read with uncommitted-read
            // isolation.
            String temp_table_suffix = getRandomString(25);
            tempExactMatchHOLDTable = TEMP_EXACT_MATCH_TEMP_PREFIX
                    + temp_table_suffix;

            err_ret_code[0] = drop_table(tempExactMatchHOLDTable);
            createTemporaryTable(tempExactMatchHOLDTable,
                    temp_space_name,
                    createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                    exDets.getSelectStmt() + " where 1 = 0 ");

            match_temp_tables.push(tempExactMatchHOLDTable);
            alterTableToNoparallel(tempExactMatchHOLDTable, parallel_degree);

            int startPos = exDets.getSelectStmt().indexOf(" ",
            exDets.getSelectStmt().indexOf("SELECT"));
            if (startPos == -1) {
                startPos = exDets.getSelectStmt().indexOf(" ",
                        exDets.getSelectStmt().indexOf("select"));
                if (startPos == -1) {
                    startPos = exDets.getSelectStmt().indexOf(" ",
                            exDets.getSelectStmt().indexOf("Select"));
                }
            }
            int endPos  = exDets.getSelectStmt().indexOf("FROM");
            if(endPos == -1)
            {
                endPos = exDets.getSelectStmt().indexOf("From");
                if(endPos == -1)
                {
                    endPos = exDets.getSelectStmt().indexOf("from");
                }
            }
            StringBuilder tempCol = new StringBuilder();
            for (ExactMatchTable exMatch : exDets.getTableArray()) {
                if (exMatch != null) {
                    if (tempCol.length() == 0) {
                        tempCol.append("ROWID_OBJECT");
                    }
                    HashMap colMap = exMatch.getRuleNodeMap();
                    Set colNames = colMap.keySet();
                    Iterator exMatchColumn = colNames.iterator();
                    while (exMatchColumn.hasNext()) {
                        tempCol.append(" , ");
                        tempCol.append(exMatchColumn.next());
                    }
                }
            }

            sql_statement = "insert /*+ APPEND */ into " + tempExactMatchHOLDTable
                + " ( " + tempCol.toString() +" ) "
                + exDets.getSelectStmt() + " " + rightTableSegmentFilter;
            startPos = -1;
            // Same where test as in processGroupRule: any occurrence of where decides between
            // Where and and.
            startPos = sql_statement.toLowerCase(Locale.ENGLISH).indexOf("where");  
            if (!"".equals(notNullCheck)) {
                if (startPos == -1) {
                    notNullCheck = " Where " + notNullCheck;
                } else {
                    notNullCheck = " and " + notNullCheck;
                }
                sql_statement +=  notNullCheck;
                }

            if (isDb2) {
                sql_statement += " with  ur ";
            }

            loginfo(sql_statement);

            long before_time = System.currentTimeMillis();

            if (isDb2) {
                loginfo("Performing table level lock on "
                        + tempExactMatchHOLDTable);
                dbConnect.getDatabaseAdapter().lockTable(tempExactMatchHOLDTable, conn);
            }

            rowCount = stmt.executeUpdate(sql_statement);

            loginfo("Inserted " + rowCount);

            long after_time = System.currentTimeMillis();

            elapsed_minutes = (int) ((after_time - before_time) / 1000 / 60);

            loginfo("Time to execute Match Hold table Creation " + " for rule : ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);

            before_time = System.currentTimeMillis();

            // DISTINCT removes duplicate pairs the join produces. A record pairs with any other
            // record whose compared columns satisfy every clause.
            sql_statement = "insert /*+ APPEND */ into " + temp_exact_match_table
                    + " (ROWID_OBJECT, ROWID_OBJECT_MATCHED, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND) "
                    + " SELECT /*+ USE_HASH (B1, B2) */ " + " DISTINCT  B1.ROWID_OBJECT, B2.ROWID_OBJECT  , "
                    + "'" + rule.getRuleRowID() + "' , 100 , "
                    + temp_auto_merge_ind + " " + "from "
                    + left_match_table + " B1 , "
                    + tempExactMatchHOLDTable + " B2 "
                    + " WHERE   B1.ROWID_OBJECT != B2.ROWID_OBJECT"
                    + combined_match_clause;

            loginfo(sql_statement);

            rowCount = stmt.executeUpdate(sql_statement);

            loginfo("Inserted " + rowCount + " records for rule "
                    + rule.getRuleNumber());
            if (temp_auto_merge_ind == 1 && rowCount > 0) {
                someAutoExactMatches = true;
            }

            after_time = System.currentTimeMillis();
            loginfo("Final Elapsed minutes for all 100% match rule ("
                    + rule.getRuleNumber() + ") is: " + elapsed_minutes);
        }
        // Committed before the time check, so an over-limit rule still keeps its rows.
        conn.commit();
        if (elapsed_minutes > max_elapsed_match_minutes) {
            loginfo("About to abort due to excessive regular match time ");
            String[] errs = { String.valueOf(max_elapsed_match_minutes), String.valueOf(rule.getRuleNumber()),
                              String.valueOf(elapsed_minutes) };
            throw new SipException("SIP-16058", errs, null, null);
        }

    }

    /**
     * Creates one empty exact-match table, named with a random 25-character suffix and laid out
     * like _MTCH, and returns its name. Every exact rule of the set appends its pairs to that
     * table, in rule order.
     */
    private String callExactMatch(String in_rowid_table, String baseObjectName, String inRuleSetName)
            throws SQLException, SipException {
        String tempExactMatchTable = null;
        String temp_table_suffix = getRandomString(25);
        String tempExactMatchHOLDTable = null;

        loginfo("Proceeding with exact match rules.");

        tempExactMatchTable = TEMP_EXACT_MATCH_TABLE_PREFIX + temp_table_suffix;
        tempExactMatchHOLDTable = TEMP_EXACT_MATCH_TEMP_PREFIX
                + temp_table_suffix;

        err_ret_code[0] = drop_table(tempExactMatchTable);
        // The hold name shares the suffix and is dropped here but not created; the rule processors
        // create their own randomly named hold tables.
        err_ret_code[0] = drop_table(tempExactMatchHOLDTable);

        createTemporaryTable(tempExactMatchTable,
                temp_space_name,
                createTableExtras(false, temp_space_name, data_space_name, parallel_degree),
                " SELECT  ROWID_OBJECT ,ROWID_OBJECT_MATCHED ,ORIG_ROWID_OBJECT_MATCHED "
                        + ",MATCH_REVERSE_IND ,ROWID_MATCH_RULE ,MATCH_SCORE ,AUTOMERGE_IND "
                        + "FROM " + baseObjectName + "_MTCH where 1 = 0 ");
        alterTableToNoparallel(tempExactMatchTable, parallel_degree);
        match_temp_tables.push(tempExactMatchTable);

        SSAMeta mmeta = SSAMeta.getSSAMetaByRowid(dbConnect, in_rowid_table);
        // The rule set is loaded together with its SSAMeta for this base object. getRule is
        // 1-based, so the loop runs from 1 to getNumberOfRules.
        RuleSet ruleSet = RuleSet.getRuleSetByRowid(dbConnect, in_rowid_table,
                inRuleSetName, mmeta, false, 0);
        int numberOfRules = ruleSet.getNumberOfRules();

        for (int i = 1; i <= numberOfRules; i++) {
            Rule rule = ruleSet.getRule(i);
            if (rule.isExact()) {
                // Asymmetric rules, and symmetric rules without automerge, go row by row;
                // symmetric automerge rules use the grouped form. Fuzzy rules in the set are
                // skipped here.
                if (rule.isAsymetrical()
                        || (!rule.isAsymetrical() && !rule.isAutoMerge())) {
                    processNonGroupRule(rule,
                            mmeta,
                            baseObjectName,
                            tempExactMatchTable);
                } else {
                    processGroupRule(rule,
                            mmeta,
                            baseObjectName,
                            tempExactMatchTable);
                }                      
            }
        }
        return tempExactMatchTable;
    }
}

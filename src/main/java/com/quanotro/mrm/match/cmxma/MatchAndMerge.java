/*
 * Consolidates one base object table by alternating a match run and an automerge run in a loop,
 * under one parent job that is registered when execute starts. After each round, the metrics of
 * the child match and merge jobs are added to running totals, and those totals are written back to
 * the parent job. The javaOnly flag decides two things: whether automerge runs through a stored
 * procedure or through Automerge in Java, and whether child job ids are taken from the calls or
 * looked up in C_REPOS_JOB_CONTROL. Rounds repeat only while the merge succeeds and the count of
 * rows with CONSOLIDATION_IND = 2 stays below the table's MANUAL_MERGE_QUEUE_SIZE. The connection
 * and statement are shared with the base class, and each round commits its own work.
 */
package com.quanotro.mrm.match.cmxma;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.DataLayerUtil;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.util.I18N;
import com.valmeto.mdm.datasource.DatabaseAdapter;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.common.db.DBUtil;
import com.quanotro.mrm.automerge.Automerge;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.util.LockUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * MatchAndMerge class
 *
 * This class executes the logic to consolidate base objects. It repeatedly executes
 * the matching logic and then the automerge logic on the records identified as duplicate matches.
 * The user can set a limit for the size of the manual merge queue; once the queue reaches
 * that limit, no further match and merge rounds are run.
 */
public class MatchAndMerge extends CmxmaBase {

    /**
     * Thread count handed to Automerge.execute; only the Java automerge path reads it.
     */
    private int automergeThreadNum;
    /**
     * Running total of rows set from CONSOLIDATION_IND 2 to 1 by setNonMatchedRecordsAsUnique; it
     * accumulates over the life of this instance and is never reset.
     */
    private int acceptedAsUnique  = 0;
    /**
     * Block size handed to Automerge.execute; like the thread count, only the Java automerge path
     * reads it.
     */
    private int automergeBlockSize;

    /**
     * Server settings go to the base class; the automerge settings and the javaOnly flag are kept
     * for execute, which reads the flag on every round.
     */
    public MatchAndMerge(ConnectionData dbConnect, File tempBaseFile, String serverURL, int serverThreadCount, int automergeThreadNum, int automergeBlockSize, boolean javaOnly) throws SipException {
        super(dbConnect, tempBaseFile, serverURL, serverThreadCount);
        setDebugLogModuleName("MATCH_AND_MERGE", "MatchAndMerge");
        this.automergeThreadNum = automergeThreadNum;
        this.automergeBlockSize = automergeBlockSize;
        setJavaOnly(javaOnly);
    }
    /**
     * Returns the newest job row for the given table and function type that started at or after
     * start_run with RUN_STATUS 0. Throws SIP-16033 when no such row exists, so a missing child
     * job ends the whole run through execute's SipException handler.
     */
    private String get_job_rowid(String rowid_table, String func_type, Timestamp start_run) throws SQLException, SipException {
        String             temp_sql;
        String             job_rowid = null;
        
        loginfo("About to get rowid_job from job control for rowid_table " + rowid_table + "and function_type:" + func_type + " Date:" + start_run);

        // Sorting by START_RUN_DATE and then ROWID_JOB, both descending, means the first row read
        // is the most recent job. The start_run lower bound keeps out jobs from before this match
        // and merge run.
        temp_sql = " SELECT ROWID_JOB FROM C_REPOS_JOB_CONTROL " +
                   " WHERE ROWID_TABLE = CAST(? AS CHAR(14)) " +
                   "  AND OBJECT_FUNCTION_TYPE_CODE = ? " +
                   "  AND START_RUN_DATE >= ? " +
                   "  AND RUN_STATUS = 0  " +
                   "  ORDER BY START_RUN_DATE DESC, ROWID_JOB DESC" ;
        loginfo(temp_sql);
        try(PreparedStatement job_statement = this.conn.prepareStatement(temp_sql);) {
            job_statement.setString(1, rowid_table);
            job_statement.setString(2, func_type);
            job_statement.setTimestamp(3, start_run );

            try (ResultSet rs = job_statement.executeQuery()) {
                if (rs.next()) {
                    job_rowid	= rs.getString(1);
                } else {
                    /* Error Here - Could not find Job Id*/
                    log.error("No job found for table:" + rowid_table);
                    throw( new SipException("SIP-16033", rowid_table, null, (Throwable) null));
                }
            }
            loginfo("Job retrieved is:" + job_rowid);
        }
        return job_rowid;
    }
    
    /**
     * Reads one metric of a job. If there is no row, it returns 0 when noDataOKFlag is true and
     * throws SIP-16032 when it is false. If several rows match, only the first is used.
     */
    private int get_metric_value(String rowid_object, int metric_id, boolean noDataOKFlag) throws SQLException, SipException {
        String          temp_sql;
        int             i_metric_value = 0;

        temp_sql =  "SELECT METRIC_VALUE " +
                    "FROM C_REPOS_JOB_METRIC " +
                    " WHERE ROWID_JOB = CAST(? AS CHAR(14)) " +
                    "  AND METRIC_TYPE_CODE = ?";
        
        loginfo(temp_sql);
        
        try(PreparedStatement metric_statement = this.conn.prepareStatement(temp_sql);) {
            metric_statement.setString(1, rowid_object);
            metric_statement.setInt(2, metric_id);

            try (ResultSet rs = metric_statement.executeQuery()) {
                if (rs.next()) {
                    i_metric_value = rs.getInt(1);
                } else if (!noDataOKFlag) {
                    log.error("Could not gather metric for " + rowid_object + " type:" + metric_id);
                    String[] err = {rowid_object, Integer.toString(metric_id)};
                    throw (new SipException("SIP-16032", err,null, (Throwable) null));
                } else {
                    i_metric_value = 0;
                }
            }
        }
        return i_metric_value;
    }

    /**
     * Results go back through rc[0] and out_error_msg[0] instead of exceptions: SQL and Sip
     * failures are caught here and turned into a return code plus a final job status.
     */
    public void execute(String in_rowid_table, 
                        String in_user_name, 
                        String inRuleSetName, 
                        String[] out_error_msg, 
                        int[] rc, 
                        String in_job_grp_ctrl, 
                        String in_job_grp_item) {

        Match     match; 
        int       regValue = 0;
        String    sql_statement = null;
        String    last_match_rowid_job = null;
        String	last_merge_rowid_job = null;
        Timestamp start_run_date;
        String[]  rowid_job_ctl = new String[1];
        String    base_object_name = null;
        int       manual_merge_queue_size = 0;
        int       merge_queue_exceed_ind = 0;
        int       total_records_matched = 0;
        int       total_strip_count     = 0;
        int       current_strip_count   = 0;
        int       auto_count            = 0;
        int       manual_count          = 0;
        int       total_records_automerged = 0;
        int       total_records_unique     = 0;
        int       i_metric_value           = 0;
        int       current_queue_size = 0;
        int       current_records_matched = 0;
        int       loop_count = 0;
        int       merge_rc;
        int[]     match_rc = new int[1];
        int[]     err_ret_code = new int[1];
        String[]  error_message = new String[1];
        String    error_replace_param = null;
        String    module_name = null;
        
        try {
            module_name = "Match_and_merge";
            loginfo("************** Start of Match and Merge **************");
            
            changeDateFormat();
            // Holds a failure value until one of the outcome branches or catch blocks sets the
            // real code.
            rc[0] = -1;

            // This JVM-based date is used only to register the parent job. It is replaced below by
            // the database's own date, which then serves as the lower bound when child jobs are
            // looked up.
            start_run_date = sysdate();

            loginfo("start_run_date= " + start_run_date);
            
            // Fills rowid_job_ctl[0] with the parent job id; the value "-1" signals that
            // registration failed and is checked next.
            register_start_batch(in_rowid_table,
                                 cmxld_MATCH_AND_MERGE, start_run_date,
                                 in_job_grp_ctrl, in_job_grp_item,
                                 rowid_job_ctl, err_ret_code, error_message);

            /* Check to Ensure that there are no errors registering job*/
            if (rowid_job_ctl[0].trim().equals("-1")) {
                /* Error Here - Could not register job. */
                conn.rollback();
                throw(new SipException("SIP-16085", in_rowid_table, error_message[0], (Throwable)null));
            }
            try {
                    // One row supplies three values: the database date, the physical base object
                    // table name used in the queue count, and the queue limit that ends the loop.
                    sql_statement =	"select " + getDBDate() + ", TABLE_NAME, MANUAL_MERGE_QUEUE_SIZE " +
                                    "FROM C_REPOS_TABLE " +
                                    "WHERE ROWID_TABLE = CAST(? AS CHAR(14))";
                    try(PreparedStatement tableStatement = this.conn.prepareStatement(sql_statement)) {
                        tableStatement.setString(1, in_rowid_table);
                        try(ResultSet rs = tableStatement.executeQuery()){
                            rs.next();
                            start_run_date = rs.getTimestamp(1);
                            base_object_name = rs.getString(2);
                            manual_merge_queue_size = rs.getInt(3);
                        }
                    }
            } catch (SQLException e) {
                    /* Error Here - Could not read the repository table information */
                    conn.rollback();
                    // base_object_name is still null in this message if the query failed before
                    // the name was read.
                    throw(new SipException("SIP-16087", base_object_name, null, e));
            }

            // Each round begins with a commit so that earlier work is persisted before a new match
            // starts.
            do {
                db2commit();

                /************************************************/
                /*                                              */
                /*   Perform the Match                          */
                /*                                              */
                /************************************************/
                match_rc[0] = 0;
                merge_rc = 0;
                match = null;
                
                try {
                	// A fresh Match is built for each round and closed in finally, even on
                	// failure. A SipException is turned into match_rc -99 and its message, so the
                	// round ends with a failed status instead of escaping.
                	match = new Match(this.dbConnect, this.tempBaseFile, this.serverURL, this.serverThreadCount, this.isJavaOnly());
                    match.setCallerType(this.getCallerType());
                	last_match_rowid_job = match.execute(in_rowid_table, inRuleSetName, in_user_name, 
                                                         out_error_msg, match_rc, null, false, in_job_grp_ctrl, in_job_grp_item);
                }
                catch(SipException e) {
                	match_rc[0] = -99;
                	out_error_msg[0] = e.getLocalizedMessage();
                } finally {
                	if(match != null) {
                		match.close();
                	}
                }
                
                loginfo("Completed match in match_and_merge. match_rc is " + match_rc[0]);  

                // Return code 2 marks still-queued rows that have no match rows as unique. The
                // round then reaches the status block with match_rc 2 and merge_rc 0, and neither
                // is negative, so the run is recorded as successful. Any other nonzero code is
                // forced to -99 and recorded as a failure.
                if (match_rc[0] != 0) {
                    if (match_rc[0] == 2) {
                    	ReposBaseObject baseObject = getBaseObject(in_rowid_table);
                        setNonMatchedRecordsAsUnique(baseObject, in_user_name);
                    } else {
                        match_rc[0] = -99;
                    }
                }else {
                    /************************************************/
                    /*                                              */
                    /*   Set Metrics after Match                    */
                    /*                                              */
                    /************************************************/
                    loginfo("About to set match metrics in match_and_merge...");
             
                    // In Java mode the id returned by Match.execute is kept; in database mode it
                    // is replaced by the newest "M" job found since the run's start date.
                    if(!this.isJavaOnly()) {
                    	last_match_rowid_job = get_job_rowid(in_rowid_table, "M", start_run_date);
                    }

                    loginfo("Checking current records matched for batch: " + last_match_rowid_job);

                    // Each metric must exist (flag false). Per-round values are added to the
                    // totals, and the totals are written to the parent job. For example, 40
                    // matched records in round 1 and 15 in round 2 leave 55 on the parent after
                    // round 2.
                    current_records_matched = get_metric_value(last_match_rowid_job, cmxld_MATCHED_RECORDS, false);
                    total_records_matched += current_records_matched;
                    loginfo("Total " + total_records_matched + ", Current Matched: " + current_records_matched);

                    current_strip_count = get_metric_value(last_match_rowid_job, cmxld_RECORDS_STRIPPED, false);
                    total_strip_count += current_strip_count;

                    i_metric_value = get_metric_value(last_match_rowid_job, cmxld_AUTO_MATCHES, false);
                    auto_count += i_metric_value;

                    i_metric_value = get_metric_value(last_match_rowid_job, cmxld_MANUAL_MATCHES, false);
                    manual_count += i_metric_value;

                    set_metric_value(rowid_job_ctl[0], cmxld_MATCHED_RECORDS, total_records_matched, err_ret_code, error_message);
                    set_metric_value(rowid_job_ctl[0], cmxld_RECORDS_STRIPPED, total_strip_count, err_ret_code, error_message);
                    set_metric_value(rowid_job_ctl[0], cmxld_AUTO_MATCHES, auto_count, err_ret_code, error_message);
                    set_metric_value(rowid_job_ctl[0], cmxld_MANUAL_MATCHES, manual_count, err_ret_code, error_message);

                    // Commits the match metrics before automerge, so a later merge failure does
                    // not lose them.
                    conn.commit();       

                   /************************************************/
                   /*                                              */
                   /* Perform the Automerge                        */
                   /*                                              */
                   /************************************************/

                   last_merge_rowid_job = null;
                   // The Java path returns its own child job id. The database path only sets rc
                   // and out_error_msg through the procedure's output parameters, so its job id is
                   // looked up afterwards.
                   if(this.isJavaOnly()) {
                       last_merge_rowid_job = javaAutomerge(in_rowid_table, in_user_name, out_error_msg, rc, in_job_grp_ctrl, in_job_grp_item);
                   } else {
                       dbAutomerge(in_rowid_table, in_user_name, out_error_msg, rc, in_job_grp_ctrl, in_job_grp_item);
                   }

                   /************************************************/
                   /*                                              */
                   /* Check Return Code after Automerge            */
                   /*                                              */
                   /************************************************/
                   loginfo("Checking return code after automerge...");
                   // A nonzero merge code skips the metric update and the queue check and falls
                   // into the status block. Code 1 (block failures in Java mode) is recorded as
                   // partial, and negative codes as failure.
                   merge_rc = rc[0];
                   if (merge_rc != 0) {
                       loginfo("Automerge error: " + rc[0] + ", " + out_error_msg[0]);
                   } else {                   
                       /************************************************/
                       /*                                              */
                       /*   Set Metrics after Automerge                */
                       /*                                              */
                       /************************************************/
                       if(!this.isJavaOnly()) {
                           loginfo("Populating last_merge_rowid_job");                     
                           last_merge_rowid_job = get_job_rowid(in_rowid_table, "G", start_run_date);
                           loginfo("After Populating last_merge_rowid_job"); 
                       }
                       
                       // The true flag counts a missing metric as 0. The log labels these two
                       // metric types as automerged and unique records; their totals are written
                       // to the parent job just like the match metrics.
                       i_metric_value = get_metric_value(last_merge_rowid_job, 10, true);
                       loginfo("AutoMerged Records: " + i_metric_value);
                       total_records_automerged += i_metric_value;

                       i_metric_value = get_metric_value(last_merge_rowid_job, 13, true);
                       loginfo("Unique Records: " + i_metric_value);
                       total_records_unique += i_metric_value;

                       loginfo("Setting metric values for automerge");
                       set_metric_value(rowid_job_ctl[0], 10, total_records_automerged, err_ret_code, error_message);
                       set_metric_value(rowid_job_ctl[0], 13, total_records_unique, err_ret_code, error_message);
                       conn.commit();
                       /************************************************/
                       /*                                              */
                       /* Check if we should stop                      */
                       /*                                              */
                       /************************************************/
                       loginfo("Check if we should stop");

                       // Counts the rows still at CONSOLIDATION_IND = 2, which the class comment
                       // treats as the manual merge queue. The table name comes from C_REPOS_TABLE
                       // and is concatenated into the SQL.
                       sql_statement = "select    count(*) queued "
                            + " from " + base_object_name + " where CONSOLIDATION_IND = 2 ";

                       loginfo( sql_statement);
                       try(ResultSet rs = stmt.executeQuery( sql_statement )) {
                           rs.next();
                           current_queue_size = rs.getInt(1);
                           loginfo("Manual merge queue size is currently: " + current_queue_size);    
                       }
                           
                       /************************************************/
                       /*                                              */
                       /*   Size exceeded. Wrap it up                  */
                       /*                                              */
                       /************************************************/                  
                       if (current_queue_size < manual_merge_queue_size) {
                           loop_count ++;
                           // Inside do-while(true), continue goes back to the top for a new round
                           // and skips the status block and the break.
                           continue;
                       } else {
                           loginfo("Max merge queue size reached, exiting");    
                           merge_queue_exceed_ind = 1;
                       }
                   }
                } 

                // The branches are checked in order: match failure, merge failure, queue limit
                // reached (rc 0, status 1), merge rc 1 (rc 0, status 1, no message), and otherwise
                // success (status 0). regValue becomes the status registered in finally.
                if(match_rc[0]<0){
                    out_error_msg[0] = I18N.string("match_and_merge_match") + " " +  out_error_msg[0];
                    rc[0] = match_rc[0];
                    regValue = 3;
                } else if(merge_rc<0){
                    out_error_msg[0] = I18N.string("match_and_merge_merge") + " " +  out_error_msg[0];
                    rc[0] = merge_rc;
                    regValue = 3;
                } else if(merge_queue_exceed_ind != 0){
                    out_error_msg[0] = I18N.string("match_and_merge_oversize");
                    rc[0] = 0;
                    regValue = 1;
                } else if(merge_rc == 1){
                     rc[0] = 0;
                     regValue = 1;
                     out_error_msg[0] = null;
                } else{
                    out_error_msg[0] = I18N.string("match_and_merge_successful");
                    rc[0] = 0;
                    regValue = 0;
                }
                // Every path that did not continue ends the loop here, with rc and regValue
                // already set.
                break;
            } while (true);   // repeat while the manual merge queue is below its limit

            loginfo("************** Completed Match and Merge **************");
        } catch (SQLException e) {
            e.printStackTrace();  
            try {
                conn.rollback();
            } catch (SQLException f) {
                loginfo(module_name + " Error could not rollback :" + e);
            }
            String sql_text = e.getLocalizedMessage();
            loginfo("Error was : " + sql_text); 
            rc[0] = e.getErrorCode();
            if (rc[0]>0)
                rc[0] *= -1;
            else if (rc[0] == 0)
                rc[0] = -1;
            out_error_msg[0] = sql_text;

            loginfo("SQL Error during Match and Merger rc=" + rc[0] + " " + out_error_msg[0]);      
             
            regValue = 3;
        } catch (SipException e) {
            loginfo("Error was " + e);  
            e.printStackTrace();
            rc[0] = -99;
            // The localized text is combined with the raw message after a "~" separator whenever
            // getMessage is non-null.
            out_error_msg[0] = e.getLocalizedMessage() + (e.getMessage()!=null ? "~"+ e.getMessage() : "");

            regValue = 3;
        } finally {
            // The final status is registered only when the parent job was created; otherwise there
            // is no job row to update, so the failure is only logged.
            if (rowid_job_ctl[0] != null && !rowid_job_ctl[0].equals("-1")) {
                register_batch_status(rowid_job_ctl[0], regValue, rc[0], out_error_msg[0], err_ret_code, error_message);
            } else {
                loginfo("Register job failed!");
                log.error("Register job failed!");
            }
        }           
    }

    /**
     * Calls the automerge procedure of the package named by mergeProcName. Parameters 3 and 4 are
     * outputs carrying the message and the return code back into the caller's arrays, and the
     * statement is closed in finally.
     */
    private void dbAutomerge(String in_rowid_table, String in_user_name, String[] out_error_msg, int[] rc, String in_job_grp_ctrl, String in_job_grp_item)
            throws SQLException {
        CallableStatement pstmt = this.conn.prepareCall("{call " + mergeProcName + ".automerge (?,?,?,?,?,?)}"); 
        try {
        pstmt.setString(1,in_rowid_table);
        pstmt.setString(2,in_user_name);
        pstmt.registerOutParameter(3, java.sql.Types.VARCHAR);
        pstmt.registerOutParameter(4, java.sql.Types.INTEGER);
        pstmt.setString(5,in_job_grp_ctrl);
        pstmt.setString(6,in_job_grp_item);
                             
        pstmt.executeUpdate();
       
        out_error_msg[0] = pstmt.getString(3);
        rc[0] = pstmt.getInt(4);            
        } finally {
        pstmt.close();          
        }
    }
    
    /**
     * Registers its own child AUTOMERGE job under the same job group, runs Automerge against that
     * job id, registers the child status, and returns the id so execute can read its metrics.
     */
    private String javaAutomerge(String in_rowid_table, String in_user_name, String[] out_error_msg, int[] rc, String in_job_grp_ctrl, String in_job_grp_item)
            throws SQLException, SipException {
        String[] job_grp_ctrl = new String[1];
        // Registration writes into rc and out_error_msg. Both are reset just below, so a
        // registration code does not reach the caller as an automerge result.
        register_start_batch(in_rowid_table,cmxld_AUTOMERGE,null,in_job_grp_ctrl,in_job_grp_item,job_grp_ctrl, rc, out_error_msg);
        String rowidJobCtrl = job_grp_ctrl[0];
 
        MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);
        repos.findTableById(in_rowid_table);

        out_error_msg[0] ="";
        rc[0] = 0;
        Automerge automerge = null;
        try{
            automerge = new Automerge(this.dbConnect, this.tempBaseFile, true);
            automerge.setCallerType('B');
            automerge.execute(in_rowid_table, in_user_name, null, rowidJobCtrl, automergeThreadNum, automergeBlockSize);    
         } catch (SipException e){
            log.error("Error in Automerge:" + e.getLocalizedMessage());

            try {
                // Uses the exception's error code as the return code when it is numeric; otherwise
                // it uses -99.
                rc[0] = Integer.parseInt(e.getErrorCode());
            } catch (NumberFormatException ne) {
                rc[0] = -99;
            }
            out_error_msg[0] = e.getMessage();    
        } finally {
            // The child job status is 1 whenever block failures occurred, even if rc is also
            // nonzero, and 3 when rc is nonzero without block failures; otherwise it stays 0.
            int status = 0;
            if (automerge != null) {
                automerge.close();
                if (automerge.hasBlockFailures()) {
                    status = 1;
                } else if (rc[0]!=0) {
                    status = 3;
                }
            } else if (rc[0]!=0) {
                status = 3;
            }
            
            
            // register_batch_status reuses rc and out_error_msg as its own output arrays. The
            // automerge outcome is saved and then restored, so execute sees the merge result
            // rather than the registration result.
            int rcBeforeRegisterStatus = rc[0]; 
            String errMsgBeforeRegisterStatus = out_error_msg[0]; 
            register_batch_status(rowidJobCtrl, status, rc[0], out_error_msg[0], rc, out_error_msg);
            rc[0] = rcBeforeRegisterStatus;
            out_error_msg[0] = errMsgBeforeRegisterStatus;
            
            // in case of automerge blocks failures - the failures shouldn't stop the batch and mark it as failed. 
            if (automerge != null && automerge.hasBlockFailures() && rc[0]==0 ) {
                rc[0] = 1;
            } 

            
            // Runs in finally, so the child job's status and any merge work are committed even
            // when Automerge threw.
            conn.commit();
        }
        return rowidJobCtrl;
    }    
    
    /**
     * Acts only when the base object allows non-matched records to be accepted as unique. In that
     * case, rows at CONSOLIDATION_IND 2 with no row in the matched table are set to 1, stamped
     * with the user and the current time.
     */
    void setNonMatchedRecordsAsUnique(ReposBaseObject baseObject, String username) 
    throws SQLException {
    	boolean isInteropOn = LockUtil.getApiBatchIterop(this.dbConnect, this.conn);
        if(isInteropOn) {
            loginfo("Interopt is ON");
        } else {
            loginfo("Interopt is OFF");
        }
        int parallelDegree = baseObject.getParallelDegree();
        String matchTable = baseObject.getPhysicalName() + TableType.MATCHED.getTableSuffix();
        DatabaseAdapter databaseAdapter = DataLayerUtil.getDatabaseAdapter(dbConnect.getDatabaseType());
        if(baseObject.isToAcceptNonMatchedRecordsAsUnique()) {
            String oracleHint = "";
            // The parallel hint is added only on Oracle with interop off and a degree above 1. For
            // a table T with degree 4, it asks for PARALLEL(T, 4) and PARALLEL(T_MTCH, 4).
            if(this.isOracle && !isInteropOn && (parallelDegree > 1)) {
                oracleHint = String.format(" /*+ PARALLEL( %s, %d ) PARALLEL( %s_MTCH, %d ) */ ", 
                	                       baseObject.getPhysicalName(), parallelDegree, 
                	                       baseObject.getPhysicalName(), parallelDegree);
            }
            String sql = "UPDATE " + oracleHint + baseObject.getPhysicalName() + " SET" + 
                    " CONSOLIDATION_IND = 1" + 
                    ", UPDATED_BY = ?" + 
                    ", LAST_UPDATE_DATE = ?" + 
                    "   WHERE CONSOLIDATION_IND = 2 ";
            // With state management on, only rows whose HUB_STATE_IND is null or 1 are updated;
            // the null function is chosen for SQL Server or for other databases.
            if(baseObject.isStateManagementEnabled()) {
                sql += " AND " + (this.isMSSQL ? "ISNULL" : "NVL") + "(HUB_STATE_IND,1) = 1 ";
            }
            sql += " AND NOT EXISTS (SELECT 1 FROM " + matchTable + " WHERE ROWID_OBJECT = " + baseObject.getPhysicalName() + ".ROWID_OBJECT)";
            if(this.isMSSQL && !isInteropOn) {
            	// On SQL Server with interop off, the adapter's analyzeTable is run on the base
            	// object before the update.
            	databaseAdapter.analyzeTable(this.conn, baseObject.getPhysicalName(), baseObject.getParallelDegree());
            }
            loginfo(sql);
            PreparedStatement prepSt = null;
            try {
                prepSt = this.conn.prepareStatement(sql);
                prepSt.setString(1, username);
                // The timestamp comes from the JVM clock, not from the database date used
                // elsewhere in the run.
                prepSt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                int num = prepSt.executeUpdate();
                // Adds this update's row count to the instance-wide total, which is what the log
                // line reports.
                this.acceptedAsUnique += num;
                loginfo("Number of Non matched unique records " + this.acceptedAsUnique);
            } finally {
                DBUtil.closeQuietly(prepSt);
            }
        }
    }
}

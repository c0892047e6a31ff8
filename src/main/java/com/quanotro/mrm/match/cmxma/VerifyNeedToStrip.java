/*
 * Checks whether a base object's match tokens need to be regenerated and, if so, runs StripBase on
 * either the whole base object or a temporary table of dirty rowids. execute reads
 * STRIP_INCOMPLETE_IND from C_REPOS_TABLE: a value of 1 selects a truncate-and-insert strip of the
 * whole table. Any other value makes createTempActionTable copy the distinct ROWID_OBJECT values
 * from the base object's _DRTY table into a temp action table, clear those dirty rows, and index
 * the new table. Results go back through single-element output arrays, and any nonzero return code
 * rolls back the shared connection.
 */
package com.quanotro.mrm.match.cmxma;

import com.torsanor.util.StringUtil;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposDatabaseVersionDataObject;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.util.AppProperties;
import com.torsanor.util.BooleanUtil;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class VerifyNeedToStrip extends CmxmaBase {

    //if set to true (and API batch interop is on), processed rows are deleted from the dirty table instead of truncating it
    private Boolean overrideTruncate= AppProperties.getInstance().getBooleanProperty("com.quanotro.mrm.match.cmxma.VerifyNeedToStrip.overrideTruncate", true);

    /**
     * Uses a connection supplied by the caller; the other constructor passes only connection data
     * to the base class.
     */
    public VerifyNeedToStrip(ConnectionData dbConnect, Connection conn, File tempBaseFile,
			String serverURL, int serverThreadCount, boolean javaOnly) throws SipException {
		super(dbConnect, conn, tempBaseFile, serverURL, serverThreadCount);
		setJavaOnly(javaOnly);
		setDebugLogModuleName("GENERATE_MATCH_TOKENS", "VerifyNeedToStrip");

	}

	public VerifyNeedToStrip(ConnectionData dbConnect,
			File tempBaseFile, String serverURL, int serverThreadCount, boolean javaOnly) throws SipException {
		super(dbConnect, tempBaseFile, serverURL, serverThreadCount);
		setJavaOnly(javaOnly);
		setDebugLogModuleName("GENERATE_MATCH_TOKENS", "VerifyNeedToStrip");

	}


    /**
     * verify_need_to_strip executes the following actions
     *   <P>
     *   If the strip incomplete indicator is set, the entire base object is tokenized;
     *   otherwise only the records found in the dirty table are stripped.
     *   <P>
     * @param inBoName base object name
     * @param inRowidTable base object rowid
     * @param inUsername user executing the match tokenization
     * @param inRowidJobCtrl job control data created for this process
     * @param outStripCount Count of records stripped
     * @param outErrorMsg Message indicating error if error returned
     * @param outReturnCode Return code indicating success or failure
     */
    public void execute (String inBoName, String inRowidTable, String inUsername, 
            String inRowidJobCtrl, int[] outStripCount,
            String[] outErrorMsg, int[] outReturnCode)  {
        loginfo("************** Start of verify_need_to_strip **************");
        try {

            // Right-pads both rowids with spaces to StringUtil.ROWID_LENGTH, so the values bound
            // below and passed to StripBase have that fixed length.
            String rowidJob = StringUtils.rightPad(inRowidJobCtrl, StringUtil.ROWID_LENGTH);
            String rowidTable = StringUtils.rightPad(inRowidTable, StringUtil.ROWID_LENGTH);
            int stripType;
            String actionTable;
            int dirtyRowCount;
            int stripIncompleteInd;
            boolean stripRequired;
            
            String sql =
                "SELECT STRIP_INCOMPLETE_IND FROM C_REPOS_TABLE WHERE ROWID_TABLE = ?";
            loginfo(sql);

            
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
            	ps.setString(1, rowidTable);
            	try (ResultSet rs = ps.executeQuery()) {
            		// The result of next() is not checked; if no row matches, getInt throws
            		// SQLException, which the SQLException handler below reports as a failure.
            		rs.next();
            		stripIncompleteInd = rs.getInt(1);
            	}
            }
            loginfo(inBoName + " table's strip incomplete indicator is " + stripIncompleteInd);

            //If we must strip the entire table
            if (stripIncompleteInd == 1) {
                loginfo(
                    "Tokenizing the entire " + inBoName);
                // A full strip reads the base object itself, so there is no dirty count to pass
                // and it stays 0.
                stripType = cmxma_STRIP_TRUNCATE_INSERT;
                actionTable = inBoName;
                dirtyRowCount = 0;
                stripRequired = true;
            } else {
                loginfo(
                    "Checking for dirty records on " + inBoName);
                stripType = cmxma_STRIP_UPDATE;
                // The name drops the first two characters of the base object name: for C_PARTY it
                // is the prefix followed by PARTY.
                actionTable = TEMP_STRIP_ACTION_TABLE_PREFIX + inBoName.substring(2);
                dirtyRowCount =
                    createTempActionTable(inBoName, rowidJob, rowidTable, actionTable);
                // With zero dirty rows, createTempActionTable has already dropped the empty action
                // table, so nothing is left to clean up.
                if (dirtyRowCount > 0) {
                	stripRequired = true;
                } else {
                	stripRequired = false;
                } 
            }

            if (stripRequired) {
            	
                // True only on the update path, where actionTable is the temp table; on the
                // truncate path actionTable is the base object itself, which must never be
                // dropped.
                boolean dropTempObjects = actionTable.equals(TEMP_STRIP_ACTION_TABLE_PREFIX + inBoName.substring(2));
                    //If we need to truncate, the table would be the base object
                
                int[] returnCode = new int[1];
                String[] errorMessage = new String[1];
                
                loginfo("Verify need to strip is about to call strip base for table " + inBoName);
                // Declared outside the try block so the finally block can close it even when
                // execute throws.
                StripBase strip = null;
                try {
                	strip = new StripBase( dbConnect, conn, tempBaseFile, serverURL, serverThreadCount,isJavaOnly());                	
                    strip.setCallerType(getCallerType());
                    // outStripCount goes straight through, so the caller receives StripBase's
                    // count; its return code and message are captured locally for checking below.
                    strip.execute(inBoName, actionTable, stripType, dirtyRowCount, inUsername, rowidJob,
                            true, outStripCount, errorMessage, returnCode);
                }finally {
                	if (strip != null) {
                		strip.close();
                	}
                }
                loginfo("Strip base return code is " + returnCode[0] 
                        + " - Strip Count is " + outStripCount[0]);
                
                // A negative StripBase code becomes SIP-16092, carrying the code and message. The
                // SipException handler then returns -99 and rolls back, and the temp action table
                // is not dropped.
                if (returnCode[0] < 0) {
                    String[] errs = new String[] {
                        String.valueOf(returnCode[0]), errorMessage[0] };
                    throw new SipException ("SIP-16092", errs, null, null);
                }
                loginfo("Done with strip base on table " + inBoName);

                if (dropTempObjects) {
                    drop_table(actionTable);
                }
            }
            
            outReturnCode[0] = 0;
            outErrorMsg[0] = "verify_need_to_strip completed successfully.";
        } catch (SQLException e) {
            log.error("SQLException During VerifyNeedToStrip.", e);
            // Uses the driver's vendor error code when it is nonzero; otherwise it falls back to
            // -99.
            outReturnCode[0] = (e.getErrorCode() != 0) ? e.getErrorCode() : -99;
            outErrorMsg[0] = "SQLException During VerifyNeedToStrip :" + e.getLocalizedMessage();
        } catch (SipException e) {
            log.error("SipException During VerifyNeedToStrip.", e);
            outReturnCode[0] = -99;
            outErrorMsg[0] = "SipException During VerifyNeedToStrip :" + e.getLocalizedMessage();
        } catch (Exception e) {
            log.error("Exception During VerifyNeedToStrip.", e);
            outReturnCode[0] = -99;
            outErrorMsg[0] = "Exception During VerifyNeedToStrip :" + e.toString();
        } catch (Error e) {
            log.error("Error During VerifyNeedToStrip.", e);
            outReturnCode[0] = -99;
            outErrorMsg[0] = "Error During VerifyNeedToStrip :" + e.toString();
        } finally {
            // Success sets the code to 0 before reaching here, so only the failure paths roll back
            // work that has not yet been committed.
            if (outReturnCode[0] != 0) {
                try {
                    conn.rollback();
                } catch (SQLException f) {
                    log.error("Could Not Perform Rollback :" + f);
                }
            }

            loginfo("VerifyNeedToStrip Result: " + outReturnCode[0]
                + " Message: " + outErrorMsg[0]);
            loginfo("************** End of verify_need_to_strip **************");
        }
    }

    /**
     * Builds the action table of dirty rowids and returns its row count. It drops any leftover
     * table of that name first, so the create does not fail on a previous run's table.
     */
    private int createTempActionTable( String inBoName, String rowidJob, String rowidTable, String actionTable ) throws SQLException, SipException {
        drop_table(actionTable);

        ReposBaseObject baseObject = getBaseObject(rowidTable);
        String tempSpace = baseObject.getTempSpaceName();
        String dataSpace = baseObject.getDataSpaceName();
        String indexSpace = baseObject.getIndexSpaceName();
        int parallelDegree = baseObject.getParallelDegree();        
        
        String dirtyTable = inBoName + "_DRTY";
        
        // GROUP BY collapses repeated dirty entries, so three dirty rows for one ROWID_OBJECT
        // yield a single row in the action table.
        String sql = "SELECT ROWID_OBJECT FROM " + dirtyTable
        	+ " GROUP BY ROWID_OBJECT ";
        
        if (isMSSQL) {

            // On SQL Server, caps the query's parallelism at the base object's configured parallel
            // degree.
            sql = sql + String.format(" OPTION (MAXDOP %d)",baseObject.getParallelDegree());
        }

        // DB2 gets no tablespace argument. The returned count is the number of rowids copied into
        // the action table.
        int dirtyRowCount = createTemporaryTable(actionTable, (isDb2)? null : getTempTableSpace(inBoName), createTableExtras(false, tempSpace, dataSpace, parallelDegree), sql);
		
        DataAccessManager dataAccessManager = new DataAccessManager(dbConnect);
		ReposDatabaseVersionDataObject databaseVersionDataObject = dataAccessManager.loadDataObject(DataObjectType.DATABASE_VERSION);

        if(dirtyRowCount > 0)  {

            // The DELETE removes only rowids that were copied into the action table, so rows added
            // to the dirty table after the copy stay for a later run. The truncate branch empties
            // the whole dirty table.
            if (overrideTruncate && BooleanUtil.isTrue(databaseVersionDataObject.getApiBatchInteropInd() ) ){
                StringBuilder dml = new StringBuilder();
                dml.append("DELETE FROM ").append(dirtyTable).append(" ");
                dml.append("WHERE ROWID_OBJECT IN (");
                dml.append("SELECT ROWID_OBJECT FROM ").append(actionTable);
                dml.append(")");
                sql = dml.toString();
                loginfo(sql);
                stmt.execute(sql);
                conn.commit();

            } else {

                deala.truncateTable( dirtyTable);
            }


      	    //set the table to noparallel now that it has been filled
            alterTableToNoparallel(actionTable, parallelDegree);
            // Indexes ROWID_OBJECT on the action table, which holds at most one row per rowid
            // after the GROUP BY, and then collects table statistics.
            String actionIndex = actionTable + "_I";
            createIndex(actionTable, actionIndex, "ROWID_OBJECT", indexSpace, parallelDegree);
            alterIndexToNoparallel(actionIndex, parallelDegree);
      	    analyzeTable(actionTable,2);  

      	    
        }
        else {
            // An empty action table is dropped at once; execute then skips the strip, since the
            // returned count is 0.
            drop_table(actionTable);
        }
        // Commits the action table and the cleared dirty rows before StripBase runs on the same
        // connection.
        conn.commit();
        loginfo("There are " + dirtyRowCount + " records to be stripped for " + inBoName);
        
        return dirtyRowCount;
    }
}

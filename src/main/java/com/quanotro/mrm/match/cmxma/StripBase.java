package com.quanotro.mrm.match.cmxma;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.match.tokenize.TokenizeProducer;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Tokenizes records of a base object: writes their match keys into its match key table (_STRP),
 * through TokenizeProducer, and clears their dirty indicators. The records are those whose rowids
 * the action table holds (all of them when it is the base object). The strip type says what
 * happens to their old keys: update replaces them, truncate insert replaces the keys of the whole
 * table and clears the base object's strip incomplete indicator, and the insert types add keys.
 */
public class StripBase extends CmxmaBase {

    public StripBase(ConnectionData dbConnect, Connection conn, File tempBaseFile, String serverURL,
            int serverThreadCount, boolean javaOnly) throws SipException {
        super(dbConnect, conn, tempBaseFile, serverURL, serverThreadCount);
        setJavaOnly(javaOnly);
        setDebugLogModuleName("GENERATE_MATCH_TOKENS", "StripBase");
    }

    /**
     * @param inBoName base object name
     * @param inActionTable the table whose ROWID_OBJECT values name the records
     * @param inStripType one of the cmxma_STRIP_ types
     * @param inRowCount the records the action table holds; 0 when it is the base object
     * @param inUsername user executing the match tokenization
     * @param inRowidJobCtrl job control row of the run
     * @param inClearDirty whether the records' dirty indicators are cleared
     * @param outStripCount records tokenized
     * @param outErrorMsg message of the outcome
     * @param outReturnCode 0, or negative when the tokenizing failed
     */
    public void execute(String inBoName, String inActionTable, int inStripType, int inRowCount, String inUsername,
            String inRowidJobCtrl, boolean inClearDirty, int[] outStripCount, String[] outErrorMsg,
            int[] outReturnCode) {
        loginfo("************** Start of strip_base **************");
        String stripTable = inBoName + "_STRP";
        String records = "SELECT ROWID_OBJECT FROM " + inActionTable;
        try {
            ReposTable table = getTableByName(inBoName);
            SSAMeta mmeta = SSAMeta.getSSAMetaByRowid(dbConnect, table.getRowid());
            loginfo("Tokenizing " + (inRowCount > 0 ? inRowCount + " records" : "the records") + " of " + inActionTable
                    + " for " + inUsername);
            if (inStripType == cmxma_STRIP_TRUNCATE_INSERT) {
                deala.truncateTable(stripTable);
            } else if (inStripType == cmxma_STRIP_UPDATE) {
                execute_sql("DELETE FROM " + stripTable + " WHERE ROWID_OBJECT IN (" + records + ")");
            }
            conn.commit();
            outStripCount[0] = new TokenizeProducer(dbConnect, conn, mmeta).tokenize(records,
                    dbConnect.getDatabaseName() == null ? stripTable : dbConnect.getDatabaseName() + "." + stripTable,
                    serverThreadCount);
            if (inClearDirty) {
                execute_sql("UPDATE " + inBoName + " SET DIRTY_IND = 0 WHERE ROWID_OBJECT IN (" + records + ")");
            }
            if (inStripType == cmxma_STRIP_TRUNCATE_INSERT) {
                try (PreparedStatement statement = conn
                        .prepareStatement("UPDATE C_REPOS_TABLE SET STRIP_INCOMPLETE_IND = 0 WHERE ROWID_TABLE = ?")) {
                    statement.setString(1, table.getRowid());
                    statement.executeUpdate();
                }
            }
            conn.commit();
            analyzeTable(stripTable, 2);
            outReturnCode[0] = 0;
            outErrorMsg[0] = "strip_base tokenized " + outStripCount[0] + " records of " + inBoName;
        } catch (Exception e) {
            log.error("Exception During StripBase.", e);
            try {
                conn.rollback();
            } catch (SQLException f) {
                log.error("Could Not Perform Rollback :" + f);
            }
            outReturnCode[0] = -1;
            outErrorMsg[0] = "Exception During StripBase :" + e.getMessage();
        }
        loginfo("StripBase Result: " + outReturnCode[0] + " Message: " + outErrorMsg[0]);
    }
}

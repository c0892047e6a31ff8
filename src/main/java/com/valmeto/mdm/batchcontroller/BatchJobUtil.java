package com.valmeto.mdm.batchcontroller;

import com.valmeto.mdm.dba.deala.DBType;

/**
 * SQL text of the batch jobs that differs between databases.
 */
public final class BatchJobUtil {

    private BatchJobUtil() {
    }

    /**
     * @return the TOP clause that limits a select to the first rows on SQL Server, placed right
     *         after SELECT; empty on the others
     */
    public static String getTop(DBType type, int rows) {
        return type == DBType.SQL_SERVER ? " TOP " + rows + " " : " ";
    }

    /**
     * @param keyword the word that joins the limit to the statement: WHERE when it has no condition
     *        yet, AND when it has
     * @return the limit of a select to the first rows: a ROWNUM condition on Oracle, FETCH FIRST on
     *         DB2; empty on SQL Server, which limits with getTop
     */
    public static String getRownum(DBType type, String keyword, int rows) {
        switch (type) {
        case ORACLE:
            return " " + keyword + " ROWNUM <= " + rows;
        case DB2:
            return " FETCH FIRST " + rows + " ROWS ONLY";
        default:
            return "";
        }
    }

    /**
     * @return the threads for the records: one per minRecords records, at least one and at most
     *         the server's threads
     */
    public static int getThreadCount(int serverThreadCount, int minRecords, int records) {
        return Math.max(1, Math.min(serverThreadCount, minRecords <= 0 ? serverThreadCount : records / minRecords));
    }
}

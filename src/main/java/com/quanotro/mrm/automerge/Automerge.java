package com.quanotro.mrm.automerge;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.quanotro.common.SipException;
import com.quanotro.common.util.StringUtil;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.valmeto.mdm.boc.BaseObjectQueries;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merge engine stand-in: the hub's merge engine is not rebuilt. The automerge merges the automerge
 * pairs (AUTOMERGE_IND 1) of a base object's match table, in the order of their rowids: the record
 * matched (ROWID_OBJECT_MATCHED) is merged into the record (ROWID_OBJECT), or into the record that
 * one was merged into. A merge moves the merged record's cross-references to the surviving record,
 * writing their history before and after the move when the base object keeps history, marks the
 * merged record deleted (hub state -1), and hands its other match pairs to the surviving record.
 * The surviving records left without pairs are consolidated (CONSOLIDATION_IND 1). The merges go in
 * blocks of the block size (all at once for 0), each under a savepoint: a block that fails is
 * undone and counted, and the others go on. The run is one transaction, which ends with it on the
 * automerge's own connection. The job's metrics: 10 the records merged, 13 the records consolidated.
 */
public class Automerge extends CmxmaBase {

    private final boolean ownConnection;

    private int failedBlocks;

    public Automerge(ConnectionData dbConnect, File tempBaseFile, boolean javaOnly) throws SipException {
        super(dbConnect, tempBaseFile);
        setJavaOnly(javaOnly);
        setDebugLogModuleName("AUTOMERGE", "Automerge");
        ownConnection = true;
    }

    /**
     * An automerge in the transaction of the connection.
     */
    public Automerge(ConnectionData dbConnect, Connection connection) throws SipException {
        super(dbConnect, connection, null);
        setDebugLogModuleName("AUTOMERGE", "Automerge");
        ownConnection = false;
    }

    /**
     * @param matchTable the table of the pairs; null for the base object's match table
     * @param threadCount the threads the merges may take; they run in this one
     */
    public void execute(String rowidTable, String userName, String matchTable, String rowidJobCtrl, int threadCount,
            int blockSize) throws SipException {
        try {
            ReposBaseObject baseObject = getBaseObject(rowidTable);
            String table = baseObject.getPhysicalName();
            String pairTable = matchTable != null ? matchTable : table + "_MTCH";
            boolean history = baseObject.getMrmBaseObject().isHistoryEnabled();
            List<String[]> pairs = new ArrayList<>();
            try (ResultSet rs = stmt.executeQuery("SELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED FROM " + pairTable
                    + " WHERE AUTOMERGE_IND = 1 ORDER BY ROWID_OBJECT, ROWID_OBJECT_MATCHED")) {
                while (rs.next()) {
                    pairs.add(new String[] {rs.getString(1).trim(), rs.getString(2).trim()});
                }
            }
            loginfo("Automerge of " + pairs.size() + " pairs of " + pairTable + " in blocks of " + blockSize
                    + " on 1 of " + threadCount + " threads");
            Map<String, String> mergedInto = new HashMap<>();
            Set<String> survivors = new LinkedHashSet<>();
            int merged = 0;
            int size = blockSize > 0 ? blockSize : Math.max(1, pairs.size());
            for (int start = 0; start < pairs.size(); start += size) {
                Map<String, String> blockStart = new HashMap<>(mergedInto);
                Set<String> survivorsAtStart = new LinkedHashSet<>(survivors);
                int mergedAtStart = merged;
                Savepoint savepoint = conn.setSavepoint();
                try {
                    for (String[] pair : pairs.subList(start, Math.min(pairs.size(), start + size))) {
                        String target = survivor(mergedInto, pair[0]);
                        String source = survivor(mergedInto, pair[1]);
                        if (!target.equals(source)) {
                            merge(table, pairTable, history, source, target, userName);
                            mergedInto.put(source, target);
                            survivors.remove(source);
                            survivors.add(target);
                            merged++;
                        }
                    }
                } catch (SQLException e) {
                    log.error("Automerge block of pairs " + start + " to " + (start + size - 1) + " failed", e);
                    conn.rollback(savepoint);
                    mergedInto = blockStart;
                    survivors = survivorsAtStart;
                    merged = mergedAtStart;
                    failedBlocks++;
                }
            }
            int consolidated = 0;
            for (String survivor : survivors) {
                consolidated += update("UPDATE " + table + " SET CONSOLIDATION_IND = 1 WHERE ROWID_OBJECT = ? AND NOT EXISTS"
                        + " (SELECT 1 FROM " + pairTable + " WHERE ROWID_OBJECT = ? OR ROWID_OBJECT_MATCHED = ?)",
                        rowid(survivor), rowid(survivor), rowid(survivor));
            }
            set_metric_value(rowidJobCtrl, 10, merged, new int[1], new String[1]);
            set_metric_value(rowidJobCtrl, 13, consolidated, new int[1], new String[1]);
            if (ownConnection) {
                conn.commit();
            }
            loginfo("Automerge merged " + merged + " records and consolidated " + consolidated + ", " + failedBlocks
                    + " blocks failed");
        } catch (SQLException e) {
            throw new SipException("SIP-16080", e.getLocalizedMessage(), null, e);
        }
    }

    private static String survivor(Map<String, String> mergedInto, String rowid) {
        String survivor = rowid;
        while (mergedInto.containsKey(survivor)) {
            survivor = mergedInto.get(survivor);
        }
        return survivor;
    }

    /**
     * Merges the source record into the target record.
     */
    private void merge(String table, String pairTable, boolean history, String source, String target, String userName)
            throws SQLException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String xrefTable = table + "_XREF";
        if (history) {
            writeHistory(table, source, source, null, now);
            writeHistory(table, source, target, userName, new Timestamp(now.getTime() + 1));
        }
        update("UPDATE " + xrefTable + " SET ROWID_OBJECT = ?, UPDATED_BY = ?, LAST_UPDATE_DATE = ? WHERE ROWID_OBJECT = ?",
                rowid(target), userName, now, rowid(source));
        update("UPDATE " + table + " SET HUB_STATE_IND = -1, UPDATED_BY = ?, LAST_UPDATE_DATE = ? WHERE ROWID_OBJECT = ?",
                userName, now, rowid(source));
        update("UPDATE " + pairTable + " SET ROWID_OBJECT = ? WHERE ROWID_OBJECT = ?", rowid(target), rowid(source));
        update("UPDATE " + pairTable + " SET ROWID_OBJECT_MATCHED = ? WHERE ROWID_OBJECT_MATCHED = ?", rowid(target),
                rowid(source));
        update("DELETE FROM " + pairTable + " WHERE ROWID_OBJECT = ROWID_OBJECT_MATCHED");
    }

    /**
     * Writes a history row of each cross-reference of the record, as it belongs to the owner: the
     * columns of the XREF table that the history table has, and HIST_CREATE_DATE.
     *
     * @param userName who changed it, or null for its own value
     */
    private void writeHistory(String table, String record, String owner, String userName, Timestamp at)
            throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        List<Object> parameters = new ArrayList<>();
        Set<String> xrefColumns = BaseObjectQueries.columns(conn, table + "_XREF");
        for (String column : BaseObjectQueries.columns(conn, table + "_HXRF")) {
            if (!xrefColumns.contains(column) && !"HIST_CREATE_DATE".equals(column)) {
                continue;
            }
            columns.append(columns.length() == 0 ? "" : ", ").append(column);
            values.append(values.length() == 0 ? "" : ", ");
            if ("ROWID_OBJECT".equals(column) || "HIST_CREATE_DATE".equals(column)
                    || ("UPDATED_BY".equals(column) || "LAST_UPDATE_DATE".equals(column)) && userName != null) {
                values.append('?');
                parameters.add("ROWID_OBJECT".equals(column) ? rowid(owner) : "UPDATED_BY".equals(column) ? userName : at);
            } else {
                values.append(column);
            }
        }
        parameters.add(rowid(record));
        update("INSERT INTO " + table + "_HXRF (" + columns + ") SELECT " + values + " FROM " + table
                + "_XREF WHERE ROWID_OBJECT = ?", parameters.toArray());
    }

    private int update(String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        }
    }

    private static String rowid(String rowid) {
        return StringUtil.padRowid(rowid);
    }

    /**
     * @return whether a block of merges failed
     */
    public boolean hasBlockFailures() {
        return failedBlocks > 0;
    }
}

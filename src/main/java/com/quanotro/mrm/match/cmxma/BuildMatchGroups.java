package com.quanotro.mrm.match.cmxma;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the match groups of a match's automerge pairs: the records that the pairs join, directly
 * or through others, form a group, and each record of a group but its lowest rowid is paired once
 * with that record, taking the rule and score of the first pair, in the rowid order of the records,
 * that brought it into the group.
 * The group pairs go to the table given, so that each record is merged once.
 */
public class BuildMatchGroups extends CmxmaBase {

    private static final String COLUMNS = "ROWID_OBJECT, ROWID_OBJECT_MATCHED, ORIG_ROWID_OBJECT_MATCHED, "
            + "MATCH_REVERSE_IND, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND";

    private static final Comparator<String> ROWID_ORDER = Comparator.comparingInt(String::length)
            .thenComparing(Comparator.naturalOrder());

    private int finalCount;

    public BuildMatchGroups(ConnectionData dbConnect, Connection conn, File tempBaseFile, boolean javaOnly)
            throws SipException {
        super(dbConnect, conn, tempBaseFile);
        setJavaOnly(javaOnly);
        setDebugLogModuleName("BUILD_MATCH_GROUPS", "BuildMatchGroups");
    }

    /**
     * @param matchTable the table of the match's pairs
     * @param groupTable the table the group pairs go to
     * @param autoCount the number of automerge pairs of the match
     */
    public void execute(String rowidTable, String matchTable, String rowidJobCtl, String groupTable, int autoCount)
            throws SipException, SQLException {
        loginfo("Building match groups of " + autoCount + " automerge pairs of " + matchTable + " for job " + rowidJobCtl);
        Map<String, String> parents = new HashMap<>();
        Map<String, Object[]> pairs = new LinkedHashMap<>();
        List<Object[]> rows = new ArrayList<>();
        try (ResultSet rs = stmt.executeQuery("SELECT " + COLUMNS + " FROM " + matchTable + " WHERE AUTOMERGE_IND = 1")) {
            while (rs.next()) {
                Object[] row = new Object[7];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                row[0] = rs.getString(1).trim();
                row[1] = rs.getString(2).trim();
                rows.add(row);
            }
        }
        // the pairs in the rowid order of the records
        rows.sort(Comparator.comparing((Object[] row) -> (String) row[0], ROWID_ORDER)
                .thenComparing(row -> (String) row[1], ROWID_ORDER));
        for (Object[] row : rows) {
            String record = (String) row[0];
            String matched = (String) row[1];
            pairs.putIfAbsent(record, row);
            pairs.putIfAbsent(matched, row);
            String first = root(parents, record);
            String second = root(parents, matched);
            if (!first.equals(second)) {
                parents.put(ROWID_ORDER.compare(first, second) < 0 ? second : first,
                        ROWID_ORDER.compare(first, second) < 0 ? first : second);
            }
        }
        List<String> records = new ArrayList<>(pairs.keySet());
        records.sort(ROWID_ORDER);
        finalCount = 0;
        try (PreparedStatement insert = conn.prepareStatement("INSERT INTO " + groupTable + " (" + COLUMNS
                + ") VALUES (?, ?, ?, ?, ?, ?, 1)")) {
            for (String record : records) {
                String group = root(parents, record);
                if (!group.equals(record)) {
                    Object[] row = pairs.get(record);
                    insert.setString(1, group);
                    insert.setString(2, record);
                    for (int i = 2; i < 6; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    finalCount += insert.executeUpdate();
                }
            }
        }
        conn.commit();
    }

    private static String root(Map<String, String> parents, String record) {
        String root = record;
        while (parents.containsKey(root)) {
            root = parents.get(root);
        }
        return root;
    }

    /**
     * @return the number of group pairs built
     */
    public int getFinalCount() {
        return finalCount;
    }
}

package com.valmeto.mdm.api;

import com.valmeto.mdm.bvt.TrustWinner;
import com.valmeto.mdm.dba.deala.Deala;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Turns the winning values of foreign key columns into the keys the parents have now: a value that
 * names a parent record by its rowid is the rowid of the record it was merged into when it is no
 * longer a record of its own (the parent's cross-reference rows keep the original rowid).
 */
public final class FksValueProcessor {

    private FksValueProcessor() {
    }

    public static void processFKValues(List<TrustWinner> winners, Map<String, ForeignKey> foreignKeyByColumnName,
            Deala deala) throws SQLException {
        if (winners == null || foreignKeyByColumnName == null) {
            return;
        }
        for (TrustWinner winner : winners) {
            ForeignKey foreignKey = foreignKeyByColumnName.get(winner.getColumnName());
            Object value = winner.getWinValue();
            if (foreignKey == null || value == null || !foreignKey.isRowidObjectRelation()) {
                continue;
            }
            String parent = foreignKey.getParentTable().getName();
            String rowid = value.toString().trim();
            if (deala.queryRows("SELECT ROWID_OBJECT FROM " + parent + " WHERE ROWID_OBJECT = ?", rowid).isEmpty()) {
                List<Map<String, Object>> merged = deala.queryRows("SELECT ROWID_OBJECT FROM " + parent
                        + "_XREF WHERE ORIG_ROWID_OBJECT = ?", rowid);
                if (!merged.isEmpty()) {
                    winner.setWinValue(merged.get(0).get("ROWID_OBJECT"));
                }
            }
        }
    }
}

package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.api.ForeignKey;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.dba.deala.Deala;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parent records a record points at, read once, by the record's foreign key column.
 */
public class ForeignKeyLookup {

    private final Map<String, Map<String, Object>> parents = new HashMap<>();

    public ForeignKeyLookup(Deala deala, Map<String, ForeignKey> parentForeignKeyMap, BaseObjectRow bo)
            throws SQLException {
        for (Map.Entry<String, ForeignKey> entry : parentForeignKeyMap.entrySet()) {
            Object value = bo.get(entry.getKey());
            if (value != null) {
                ForeignKey foreignKey = entry.getValue();
                List<Map<String, Object>> rows = deala.queryRows("SELECT * FROM " + foreignKey.getParentBoTableName()
                        + " WHERE " + foreignKey.getParentColumnName() + " = ?", value);
                parents.put(entry.getKey(), rows.isEmpty() ? null : rows.get(0));
            }
        }
    }

    /**
     * @return the parent record the column points at, by column name, or null when it points at
     *         none
     */
    public Map<String, Object> getParent(String childColumnName) {
        return parents.get(childColumnName);
    }
}

package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.api.ForeignKey;
import com.valmeto.mdm.dba.deala.Deala;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds the child records that a delete of a whole record leaves pointing at it: for each foreign
 * key of the children, the records of the child base object whose column holds the parent's value.
 */
class DeleteCascadeProcessor {

    private final List<ForeignKey> childrenForeignKeys;

    DeleteCascadeProcessor(List<ForeignKey> childrenForeignKeys) {
        this.childrenForeignKeys = childrenForeignKeys;
    }

    void process(Deala deala, DeleteInput input, DeleteWorkspace ws) throws SQLException {
        if (!ws.isBoDelete()) {
            return;
        }
        for (ForeignKey foreignKey : childrenForeignKeys) {
            Object parentValue = input.bo.get(foreignKey.getParentColumnName());
            if (parentValue == null) {
                continue;
            }
            List<Object> children = new ArrayList<>();
            for (Map<String, Object> row : deala.queryRows("SELECT ROWID_OBJECT FROM " + foreignKey.getChildBoTableName()
                    + " WHERE " + foreignKey.getChildColumnName() + " = ?", parentValue)) {
                children.add(row.get("ROWID_OBJECT"));
            }
            if (!children.isEmpty()) {
                ws.cascadeChildren.put(foreignKey, children);
            }
        }
    }
}

package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.dba.deala.Deala;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The updates a delete gathers before it writes anything.
 */
class DeleteSqlCache {

    final RepointChildren repointChildren = new RepointChildren();

    /**
     * Runs the gathered updates.
     */
    void apply(Deala deala) throws SQLException {
        repointChildren.apply(deala);
    }

    /**
     * Moves the children of deleted rows onto the rows that stay: in a child table, a column
     * holding the old value gets the new one.
     */
    static class RepointChildren {

        private final List<Object[]> repoints = new ArrayList<>();

        void setRepoint(String childTable, String childColumn, Object oldValue, Object newValue) {
            repoints.add(new Object[] {childTable, childColumn, oldValue, newValue});
        }

        void apply(Deala deala) throws SQLException {
            for (Object[] repoint : repoints) {
                deala.update("UPDATE " + repoint[0] + " SET " + repoint[1] + " = ? WHERE " + repoint[1] + " = ?",
                        repoint[3], repoint[2]);
            }
        }
    }
}

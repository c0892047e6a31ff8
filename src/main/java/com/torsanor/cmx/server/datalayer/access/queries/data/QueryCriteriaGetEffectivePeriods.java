package com.torsanor.cmx.server.datalayer.access.queries.data;

import com.torsanor.cmx.server.datalayer.access.QueryCriteria;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * The periods of the active cross-reference rows of one record: as they are, from the XREF table,
 * or as they were at a date, from the XREF history table, where each row's latest version created
 * by that date counts.
 */
public class QueryCriteriaGetEffectivePeriods extends QueryCriteria {

    private final String tableName;

    private final boolean history;

    private String rowidObject;

    private Timestamp historyDate;

    /**
     * @param tableName the XREF table, or the XREF history table
     * @param history true for the history table
     */
    public QueryCriteriaGetEffectivePeriods(String tableName, boolean history) {
        this.tableName = tableName;
        this.history = history;
    }

    public void setRowidObject(String rowidObject) {
        this.rowidObject = rowidObject;
    }

    public void setHistoryDate(Timestamp historyDate) {
        this.historyDate = historyDate;
    }

    @Override
    public String getSql(String ignored) {
        String sql = "SELECT h.PERIOD_START_DATE, h.PERIOD_END_DATE, h.DELETED_IND FROM " + tableName
                + " h WHERE h.ROWID_OBJECT = ? AND h.HUB_STATE_IND = 1";
        if (history) {
            sql += " AND h.HIST_CREATE_DATE = (SELECT MAX(v.HIST_CREATE_DATE) FROM " + tableName
                    + " v WHERE v.ROWID_XREF = h.ROWID_XREF AND v.HIST_CREATE_DATE <= ?)";
        }
        return sql;
    }

    @Override
    public List<Object> getParameters() {
        return history ? Arrays.<Object>asList(rowidObject, historyDate) : Arrays.<Object>asList(rowidObject);
    }
}

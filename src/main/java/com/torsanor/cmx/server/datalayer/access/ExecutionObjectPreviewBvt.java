package com.torsanor.cmx.server.datalayer.access;

import java.sql.Timestamp;

/**
 * What one BVT preview works on: the base object table (its rowid), the target record and the
 * records merged into it (rowids joined by '~'), the filter clause on their cross-reference rows,
 * the effective and history dates, the lowest hub state of the rows that take part, the interaction
 * and the user.
 */
public class ExecutionObjectPreviewBvt {

    private String rowIdTable;

    private String userName;

    private String targetId;

    private String memberIdList;

    private String filterClause;

    private Timestamp effectiveDate;

    private Timestamp historyDate;

    private int maxHsi;

    private Long interactionId;

    public String getRowIdTable() {
        return rowIdTable;
    }

    public void setRowIdTable(String rowIdTable) {
        this.rowIdTable = rowIdTable;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getMemberIdList() {
        return memberIdList;
    }

    public void setMemberIdList(String memberIdList) {
        this.memberIdList = memberIdList;
    }

    public String getFilterClause() {
        return filterClause;
    }

    public void setFilterClause(String filterClause) {
        this.filterClause = filterClause;
    }

    public Timestamp getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Timestamp effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Timestamp getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(Timestamp historyDate) {
        this.historyDate = historyDate;
    }

    /**
     * @return the lowest hub state of the cross-reference rows that take part
     */
    public int getMaxHsi() {
        return maxHsi;
    }

    public void setMaxHsi(int maxHsi) {
        this.maxHsi = maxHsi;
    }

    public Long getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(Long interactionId) {
        this.interactionId = interactionId;
    }
}

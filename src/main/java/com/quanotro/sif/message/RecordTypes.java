package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * The kinds of rows a Get returns for a record: the base object row itself, and on request its
 * active, pending or deleted cross-reference rows, its history rows and the history of its
 * cross-reference rows.
 */
public class RecordTypes implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean baseObjectType = true;

    private boolean xrefType;

    private boolean pendingXrefType;

    private boolean deletedXrefType;

    private boolean historyType;

    private boolean xrefHistoryType;

    public boolean isBaseObjectType() {
        return baseObjectType;
    }

    public void setBaseObjectType(boolean baseObjectType) {
        this.baseObjectType = baseObjectType;
    }

    /**
     * @return true for the active cross-reference rows
     */
    public boolean isXrefType() {
        return xrefType;
    }

    public void setXrefType(boolean xrefType) {
        this.xrefType = xrefType;
    }

    public boolean isPendingXrefType() {
        return pendingXrefType;
    }

    public void setPendingXrefType(boolean pendingXrefType) {
        this.pendingXrefType = pendingXrefType;
    }

    public boolean isDeletedXrefType() {
        return deletedXrefType;
    }

    public void setDeletedXrefType(boolean deletedXrefType) {
        this.deletedXrefType = deletedXrefType;
    }

    public boolean isHistoryType() {
        return historyType;
    }

    public void setHistoryType(boolean historyType) {
        this.historyType = historyType;
    }

    public boolean isXrefHistoryType() {
        return xrefHistoryType;
    }

    public void setXrefHistoryType(boolean xrefHistoryType) {
        this.xrefHistoryType = xrefHistoryType;
    }
}

package com.valmeto.mdm.bvt;

import com.valmeto.mdm.boc.XrefRow;

/**
 * The winning value of one column of a record: the cross-reference row it comes from and the trust
 * it won with (null for a column without trust, which the newest row wins).
 */
public class TrustWinner {

    private final String columnName;

    private Object winValue;

    private final XrefRow xref;

    private final Double trustScore;

    public TrustWinner(String columnName, Object winValue, XrefRow xref, Double trustScore) {
        this.columnName = columnName;
        this.winValue = winValue;
        this.xref = xref;
        this.trustScore = trustScore;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getWinValue() {
        return winValue;
    }

    public void setWinValue(Object winValue) {
        this.winValue = winValue;
    }

    public XrefRow getXref() {
        return xref;
    }

    /**
     * @return the trust the value won with, or null when the column has no trust
     */
    public Double getTrustScore() {
        return trustScore;
    }

    @Override
    public String toString() {
        return columnName + "=" + winValue + " (xref " + xref.getRowidXref() + ", trust " + trustScore + ")";
    }
}

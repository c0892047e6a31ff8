package com.valmeto.mdm.boc;

/**
 * A row of a base object's match key table (_STRP): a match key of a record, whether it is the
 * record's preferred key, and one piece of the record's match data (piece dataRow of dataCount).
 */
public class StrpRow {

    private String tableName;

    private String key;

    private String rowidObject;

    private int dataCount;

    private String ssaData;

    private int dataRow;

    private int preferredKey;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRowidObject() {
        return rowidObject;
    }

    public void setRowidObject(String rowidObject) {
        this.rowidObject = rowidObject;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public String getSsaData() {
        return ssaData;
    }

    public void setSsaData(String ssaData) {
        this.ssaData = ssaData;
    }

    public int getDataRow() {
        return dataRow;
    }

    public void setDataRow(int dataRow) {
        this.dataRow = dataRow;
    }

    public int getPerferedKey() {
        return preferredKey;
    }

    public void setPerferedKey(int preferredKey) {
        this.preferredKey = preferredKey;
    }
}

package com.valmeto.mdm.api.getonehop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows gathered to be inserted in one batch: the INSERT statement and, for each row, its values by
 * the 1-based position of their parameter.
 */
public class FlyoverData {

    private String insertSql;

    private final List<Map<Integer, Object>> values = new ArrayList<>();

    public String getInsertSql() {
        return insertSql;
    }

    public void setInsertSql(String insertSql) {
        this.insertSql = insertSql;
    }

    public List<Map<Integer, Object>> getValues() {
        return values;
    }
}

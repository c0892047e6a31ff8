package com.quanotro.sql.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A query statement kept between the pages of a search: the temp tables it reads in place of its
 * tables, and the rowids of the state records that drop those temp tables once they expire.
 */
public class PersistentQueryStatement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Table, String> tempTableMapping = new HashMap<>();

    private List<String> tempTablesDropRowid = new ArrayList<>();

    public Map<Table, String> getTempTableMapping() {
        return tempTableMapping;
    }

    public void setTempTablesDropRowid(List<String> tempTablesDropRowid) {
        this.tempTablesDropRowid = tempTablesDropRowid;
    }
}

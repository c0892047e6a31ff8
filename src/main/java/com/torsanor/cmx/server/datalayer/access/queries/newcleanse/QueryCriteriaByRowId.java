package com.torsanor.cmx.server.datalayer.access.queries.newcleanse;

import com.torsanor.cmx.server.datalayer.access.QueryCriteria;

import java.util.Collections;
import java.util.List;

/**
 * The rows of the type's table whose column holds the value, such as the row of a rowid.
 */
public class QueryCriteriaByRowId extends QueryCriteria {

    private final String column;

    private final Object value;

    public QueryCriteriaByRowId(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public String getSql(String tableName) {
        return "SELECT * FROM " + tableName + " WHERE " + column + " = ?";
    }

    @Override
    public List<Object> getParameters() {
        return Collections.singletonList(value);
    }
}

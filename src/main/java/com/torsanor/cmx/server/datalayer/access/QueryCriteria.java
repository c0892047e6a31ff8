package com.torsanor.cmx.server.datalayer.access;

import java.util.Collections;
import java.util.List;

/**
 * Which rows the DataAccessManager loads: the SQL that selects them, with the values of its
 * parameters.
 */
public abstract class QueryCriteria {

    /**
     * @param tableName the table of the data object type loaded; null for a type that has none
     * @return the SELECT statement
     */
    public abstract String getSql(String tableName);

    /**
     * @return the values bound to the statement's parameters, in order
     */
    public List<Object> getParameters() {
        return Collections.emptyList();
    }
}

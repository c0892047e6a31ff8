package com.valmeto.mdm.cs.securityfilter.sql.util;

import com.google.common.base.Optional;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.mrm.SearchRequestBase;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the condition of a data security filter to the statements and filter criteria that read
 * the records of an element.
 */
public final class SqlSecurityFilterUtil {

    private SqlSecurityFilterUtil() {
    }

    /**
     * The hub states a filter node asks for, as the values of their indicators: ACTIVE when it asks
     * for none. PENDING is left out unless includePending is set, and ACTIVE stands when nothing
     * else is left.
     */
    public static int[] extractStates(CoFilterNode node, boolean includePending) {
        List<Integer> values = new ArrayList<>();
        if (node != null && node.getRecordState() != null) {
            for (Object recordState : node.getRecordState()) {
                HubStateIndicator state = HubStateIndicator.valueOf(recordState.toString());
                if ((includePending || state != HubStateIndicator.PENDING) && !values.contains(state.getValue())) {
                    values.add(state.getValue());
                }
            }
        }
        if (values.isEmpty()) {
            values.add(HubStateIndicator.ACTIVE.getValue());
        }
        int[] states = new int[values.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = values.get(i);
        }
        return states;
    }

    /**
     * Adds the filter's condition on the rowid column to the filter criteria in the builder,
     * after the criteria it holds.
     */
    public static void addDataSecurityFilterToStringBuilderFilterCriteria(SqlSecurityFilter sqlSecurityFilter,
            Simple simple, String rowidColumn, StringBuilder builder) {
        Optional<String> filter = sqlSecurityFilter.getFilter(simple, rowidColumn);
        if (filter.isPresent()) {
            String criteria = and(builder.toString(), filter.get());
            builder.setLength(0);
            builder.append(criteria);
        }
    }

    /**
     * Adds the filter's condition on the rowid column to the filter criteria of the search request,
     * after the criteria it holds; the request's filter parameters stay as they are.
     */
    public static void addDataSecurityFilterToSearchRequestFilterCriteria(SqlSecurityFilter sqlSecurityFilter,
            Simple simple, String rowidColumn, SearchRequestBase searchRequest) {
        Optional<String> filter = sqlSecurityFilter.getFilter(simple, rowidColumn);
        if (filter.isPresent()) {
            searchRequest.setFilterCriteria(and(searchRequest.getFilterCriteria(), filter.get()));
        }
    }

    /**
     * Adds the filter's condition on the rowid column to the where clause of the statement.
     */
    public static void addDataSecurityFilterToSelectStatementBuilder(SqlSecurityFilter sqlSecurityFilter,
            Simple simple, String rowidColumn, SelectStatementBuilder builder) {
        Optional<String> filter = sqlSecurityFilter.getFilter(simple, rowidColumn);
        if (filter.isPresent()) {
            if (builder.getWhereClause().hasConditions()) {
                builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
            }
            builder.getWhereClause().addToClause("(" + filter.get() + ")");
        }
    }

    /**
     * @return the criteria, kept whole, and the condition; the condition alone when there are no
     *         criteria
     */
    private static String and(String criteria, String condition) {
        return criteria == null || criteria.trim().isEmpty() ? condition : "(" + criteria + ") AND " + condition;
    }
}

/*
 * Turns field conditions into SQL conditions with bind placeholders, and into the list of bind
 * parameters for those placeholders. addCondition and getBinds branch on the operator in the same
 * order, so for a given collection each placeholder lines up with the parameter produced for it.
 * BETWEEN yields two binds, IN one per value, IN_SUB_QUERY one per value beside a sub-query
 * comparison, and every other operator a single bound comparison.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.DataType;
import com.torsanor.util.database.sql.Column;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.ConditionClause;
import com.torsanor.util.database.sql.LogicalOperator;
import com.quanotro.sif.message.Parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Parser to generate SQL associated to bind values.
 *
 */
public class DbBindConditionsParser extends DbConditionsParserBase {

    /* (non-Javadoc)
     * @see com.valmeto.mdm.cs.util.DbConditionsParser#getBinds(java.util.Collection)
     */
    @Override
    public List<Parameter> getBinds(Collection<FieldCondition> conditions) {
        // Parameters are appended condition by condition, in the collection's iteration order,
        // which must match the order the conditions were added to the clause.
        List<Parameter> values = new ArrayList<>();
        for (FieldCondition filterValue : conditions) {
            // values[0] is the lower bound and values[1] the upper, matching the >= then <= order
            // used by addBetweenCondition.
            if (FieldCondition.OPERATOR.BETWEEN.equals(filterValue.getOperator())) {
                addValue(values, filterValue.getValues()[0], filterValue.getType());
                addValue(values, filterValue.getValues()[1], filterValue.getType());
            } else if (FieldCondition.OPERATOR.IN.equals(filterValue.getOperator())) {
                // One parameter per value, e.g. IN with three values gives three parameters for
                // the three placeholders made by addInCondition.
                for (Object value : filterValue.getValues()) {
                    addValue(values, value, filterValue.getType());
                }
            } else if (FieldCondition.OPERATOR.IN_SUB_QUERY.equals(filterValue.getOperator())) {
                // Each sub-query value is bound in array order, one parameter each.
                for (Object value : filterValue.getValues()) {
                    addValue(values, value, filterValue.getType());
                }
            } else {
                // Other operators bind only the first value; any further values are ignored.
                addValue(values, filterValue.getValues()[0], filterValue.getType());
            }
        }
        // The result is read-only, so callers cannot append binds out of step with the clause.
        return Collections.unmodifiableList(values);
    }

    private void addValue(List<Parameter> values, Object value, DataType type) {
        // A value already given as a Parameter is passed through with its own type; any other
        // value is wrapped using the condition's DataType name.
        if (value instanceof Parameter) {
            values.add((Parameter) value);
        } else {
            Parameter parameter = new Parameter();
            parameter.setValue(value, type.toString());
            values.add(parameter);
        }
    }

    /* (non-Javadoc)
     * @see com.valmeto.mdm.cs.util.DbConditionsParser#addCondition(com.torsanor.util.database.sql.ConditionClause, com.valmeto.mdm.cs.util.MrmColumnRepresentation, com.valmeto.mdm.cs.util.FieldCondition)
     */
    @Override
    public void addCondition(ConditionClause conditionClause, MrmColumnRepresentation column,
                             FieldCondition filterValue) {
        if (FieldCondition.OPERATOR.BETWEEN.equals(filterValue.getOperator())) {
            addBetweenCondition(conditionClause, column);
        } else if (FieldCondition.OPERATOR.IN.equals(filterValue.getOperator())) {
            addInCondition(conditionClause, column, filterValue.getValues().length);
        } else if (FieldCondition.OPERATOR.IN_SUB_QUERY.equals(filterValue.getOperator())) {
            // No bind count is passed here; the sub-query is added as it comes from the condition.
            conditionClause.addNonStringSubQueryInComparison(column.getColumn(), filterValue.getSubQuery());
        } else {
            addFilterCondition(conditionClause, column, filterValue);
        }
    }

    private void addBetweenCondition(ConditionClause conditionClause,
                                     MrmColumnRepresentation column) {
        Column columnRep = column.getColumn();
        // NUMBER columns get two bound comparisons joined by AND, e.g. col >= ? AND col <= ?,
        // while other types use a single BETWEEN bind; both take two parameters.
        if (DataType.NUMBER.equals(column.getMrmColumn().getDataType())) {
            conditionClause.addBoundComparison(columnRep, ComparisonOperator.GREATER_THAN_OR_EQUAL);
            conditionClause.addLogicalOperator(LogicalOperator.AND);
            conditionClause.addBoundComparison(columnRep, ComparisonOperator.LESS_THAN_OR_EQUAL);
        } else {
            conditionClause.addBetweenBindComparison(columnRep);
        }
    }

    private void addInCondition(ConditionClause conditionClause,
                                MrmColumnRepresentation column, int cnt) {
        // cnt is the number of values, so the placeholder count equals the parameters getBinds
        // adds for IN.
        conditionClause.addInComparison(column.getColumn(), cnt);
    }

    private void addFilterCondition(ConditionClause conditionClause,
                                    MrmColumnRepresentation column, FieldCondition filterValue) {
        // The case-insensitive flag takes effect only on string columns; for other types it is
        // ignored.
        if (filterValue.isCaseInsensitive() && column.getMrmColumn().getDataType().isString()) {
            conditionClause.addBoundCaseInsensitiveComparisonLower(column.getColumn(),
                    getComparisonOperator(filterValue.getOperator()));
        } else {
            // getComparisonOperator maps LIKE and EQUALS; any other operator becomes EQUALS.
            conditionClause.addBoundComparison(column.getColumn(),
                    getComparisonOperator(filterValue.getOperator()));
        }
    }

}

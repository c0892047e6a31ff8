/*
 * Turns each FieldCondition into an SQL predicate on a ConditionClause, writing the values into
 * the SQL text as literals instead of bind parameters, which is why getBinds has nothing to
 * return. addCondition picks a path by operator, and each private helper then picks the literal
 * form from the column's declared data type rather than from the runtime class of the values. The
 * conversions that can fail (casts and number parsing) throw runtime exceptions from the helpers,
 * while only the shared comparison-operator lookup and date parsing sit on the path that declares
 * SipParseException.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.DataType;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.ConditionClause;
import com.torsanor.util.database.sql.LogicalOperator;
import com.valmeto.mdm.cs.steps.SipParseException;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.sif.message.Parameter;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DbLiteralConditionsParser extends DbConditionsParserBase {
    @Override
    public void addCondition(ConditionClause conditionClause, MrmColumnRepresentation column, FieldCondition filterValue) throws SipParseException {
        // BETWEEN reads exactly the first two values as lower and upper bound; an array with fewer
        // than two entries throws ArrayIndexOutOfBoundsException.
        if (FieldCondition.OPERATOR.BETWEEN.equals(filterValue.getOperator())) {
            addBetweenCondition(conditionClause, column, filterValue.getValues()[0], filterValue.getValues()[1]);
        } else if (FieldCondition.OPERATOR.IN.equals(filterValue.getOperator())) {
            addInCondition(conditionClause, column, filterValue.getValues());
        } else if (FieldCondition.OPERATOR.IN_SUB_QUERY.equals(filterValue.getOperator())) {
            // The sub-query builder is embedded as given, and the condition's values are not read
            // on this path.
            conditionClause.addNonStringSubQueryInComparison(column.getColumn(), filterValue.getSubQuery());
        } else {
            // EQUALS, LIKE and any other operator land here, where the base class maps the
            // operator to a ComparisonOperator.
            addFilterCondition(conditionClause, column, filterValue);
        }
    }

    @Override
    public List<Parameter> getBinds(Collection<FieldCondition> conditions) {
        // The conditions argument is not read, so even a non-empty collection yields an empty
        // list.
        return Collections.<Parameter> emptyList();     /* empty binds, as using literals */
    }

    private void addBetweenCondition(ConditionClause conditionClause, MrmColumnRepresentation column, Object left, Object right) {
        com.torsanor.util.database.sql.Column columnRep = column.getColumn();
        switch (column.getMrmColumn().getDataType()) {
            case INT:
                conditionClause.addBetweenComparison(columnRep, SqlHelper.toInteger(left).intValue(), SqlHelper.toInteger(right).intValue());
                break;
            case NUMBER:
                // NUMBER ranges become two inclusive comparisons joined by AND, so bounds "1.5"
                // and 3 give column >= 1.5 AND column <= 3.
                conditionClause.addNumericComparison(columnRep, ComparisonOperator.GREATER_THAN_OR_EQUAL, SqlHelper.toBigDecimal(left));
                conditionClause.addLogicalOperator(LogicalOperator.AND);
                conditionClause.addNumericComparison(columnRep, ComparisonOperator.LESS_THAN_OR_EQUAL, SqlHelper.toBigDecimal(right));
                break;
            case DATE:
            case TIMESTAMP:
                // Bounds must already be Date objects; a String here throws ClassCastException,
                // unlike single-value filters, which parse text into dates.
                conditionClause.addBetweenComparison(columnRep, (Date) left, (Date) right);
                break;
            default:
                // Any other type compares as text, and a null bound throws NullPointerException
                // from toString.
                conditionClause.addBetweenComparison(columnRep, left.toString(), right.toString());
        }
    }

    private void addInCondition(ConditionClause conditionClause, MrmColumnRepresentation column, Object[] values) {
        com.torsanor.util.database.sql.Column columnRep = column.getColumn();
        switch (column.getMrmColumn().getDataType()) {
            case INT:
                // Each entry becomes an int: an Integer is used directly, and anything else is
                // parsed from its text, so Long 7 gives "7" and then 7, while "7.5" or null throw
                // NumberFormatException.
                int[] ints = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    Object value = values[i];
                    if (value instanceof Integer) {
                        ints[i] = ((Integer) value).intValue();
                    } else {
                        ints[i] = Integer.valueOf(String.valueOf(value)).intValue();
                    }
                }
                conditionClause.addInComparison(columnRep, ints);
                break;
            default:
                // NUMBER, DATE and every other non-INT type are compared as strings here, and
                // String.valueOf turns a null entry into the text "null".
                String[] strings = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    strings[i] = String.valueOf(values[i]);
                }
                conditionClause.addInComparison(columnRep, strings);
        }
    }

    private void addFilterCondition(ConditionClause conditionClause, MrmColumnRepresentation column, FieldCondition filterValue) throws SipParseException {
        // Only the first value is used, and any further values are ignored.
        Object value = filterValue.getValues()[0];
        com.torsanor.util.database.sql.Column columnRep = column.getColumn();
        ComparisonOperator comparisonOperator = getComparisonOperator(filterValue.getOperator());
        DataType type = column.getMrmColumn().getDataType();
        switch (type) {
            case INT:
                conditionClause.addNumericComparison(columnRep, comparisonOperator, SqlHelper.toInteger(value));
                break;
            case NUMBER:
                conditionClause.addNumericComparison(columnRep, comparisonOperator, SqlHelper.toBigDecimal(value));
                break;
            case DATE:
            case TIMESTAMP:
                Date date;
                // A Date passes through unchanged; any other value is turned into text and parsed
                // by the helper, which is also given the column type.
                if (value instanceof Date) {
                    date = (Date) value;
                } else {
                    date = CoFilterDataFilterParserHelper.parseDate(value.toString(), type);
                }
                conditionClause.addDateComparison(columnRep, comparisonOperator, date);
                break;
            default:
                // The case flag only matters for columns compared as strings, because numeric and
                // date comparisons ignore it.
                if (filterValue.isCaseInsensitive()) {
                    conditionClause.addCaseInsensitiveComparisonLower(columnRep, comparisonOperator, value.toString());
                } else {
                    conditionClause.addStringComparison(columnRep, comparisonOperator, value.toString());
                }
        }
    }
}

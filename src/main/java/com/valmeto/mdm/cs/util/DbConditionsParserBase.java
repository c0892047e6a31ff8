/*
 * Builds a WHERE clause for one table from field conditions, leaving each single condition to the
 * subclass's addCondition. prepareDbCondition resolves each condition's column by name, qualifies
 * it with the table alias, delegates the condition, and puts AND between consecutive ones.
 * Subclasses also get a shared mapping from condition operators to SQL comparison operators.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.SqlStatementBuilderHelper;
import com.valmeto.mdm.cs.steps.SipParseException;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Base class with common methods to generate Where part of SQL.
 *
 */
public abstract class DbConditionsParserBase implements DbConditionsParser {

    /**
     * Only LIKE and EQUALS have entries; the EnumMap is filled in an instance initializer and then
     * wrapped read-only.
     */
    private static final Map<FieldCondition.OPERATOR, ComparisonOperator> OPERATORS =
        Collections.unmodifiableMap(
            new EnumMap<FieldCondition.OPERATOR, ComparisonOperator>(FieldCondition.OPERATOR.class) {
            {
                put(FieldCondition.OPERATOR.LIKE, ComparisonOperator.LIKE);
                put(FieldCondition.OPERATOR.EQUALS, ComparisonOperator.EQUALS);
            }
        });

    /* (non-Javadoc)
     * @see com.valmeto.mdm.cs.util.DbConditionsParser#prepareDbCondition(com.quanotro.mrm.repository.beans.schema.MrmRepository, com.quanotro.mrm.repository.beans.schema.MrmTable, java.util.Collection, java.lang.String)
     */
    @Override
    public Clauses prepareDbCondition(MrmRepository mrmRepository,
                                      MrmTable table, Collection<FieldCondition> conditions,
                                      String alias) throws SipParseException {
        // The helper is picked by the repository's database type, so the clause is built for that
        // database's SQL.
        SqlStatementBuilderHelper helper = SqlBuilderFactory.getSqlStatementBuilderHelper(
                mrmRepository.getDatabaseType());
        Clauses conditionClause = new Clauses(helper);

        // Counts handled conditions so AND goes between them but not after the last, e.g. three
        // conditions give c1 AND c2 AND c3.
        int i = 0;
        for (FieldCondition condition : conditions) {
            // The condition name is used as the column name when looking up the column in the
            // table.
            MrmColumn mrmColumn = table.findColumnByName(condition.getName());
            addCondition(conditionClause,
                    new MrmColumnRepresentation(mrmColumn, new SimpleColumn(alias, mrmColumn.getName())),
                    condition);
            i++;
            if (i < conditions.size()) {
                conditionClause.addLogicalOperator(LogicalOperator.AND);
            }
        }

        return conditionClause;
    }

    protected ComparisonOperator getComparisonOperator(FieldCondition.OPERATOR operator) {
        // Operators without an entry, such as BETWEEN or IN, fall back to EQUALS.
        return OPERATORS.containsKey(operator) ? OPERATORS.get(operator) :
            ComparisonOperator.EQUALS;
    }
}

package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.sql.ConditionClause;
import com.valmeto.mdm.cs.steps.SipParseException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.Parameter;

import java.util.Collection;
import java.util.List;

/**
 * Parser that allows to generate Where part of SQL with bind parameters.
 *
 */
public interface DbConditionsParser {

    /**
     * Prepares where part of SQL statement.
     *
     * @param mrmRepository repository
     * @param table table to filter data
     * @param conditions list of filter conditions
     * @param alias table alias
     * @return Clauses containing conditions and connecting operators
     * @throws SipParseException  if there is an error processing the filter.
     */
    Clauses prepareDbCondition(MrmRepository mrmRepository, MrmTable table,
                               Collection<FieldCondition> conditions,
                               String alias) throws SipParseException;

    /**
     * Returns bind parameters for corresponding field conditions.
     *
     * @param conditions set of filter conditions
     * @return list of bind parameters
     */
    List<Parameter> getBinds(Collection<FieldCondition> conditions);

    /**
     * Creates sql condition for corresponding field condition.
     *
     * @param conditionClause clause to add the condition to
     * @param column column representation
     * @param filterValue field condition to read condition from
     * @throws SipParseException when fails to parse the filter value
     */
    void addCondition(ConditionClause conditionClause, MrmColumnRepresentation column,
                      FieldCondition filterValue) throws SipParseException;
}

package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposValidationRuleDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A validation rule of a base object: an SQL condition on the values of a cross-reference row
 * (named S.column); where the condition holds the rule fails, and the trust of the values of its
 * columns is downgraded by each column's percentage.
 */
public class MrmValidationRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposValidationRuleDataObject rule;

    private final List<MrmValidationRuleColumn> columns = new ArrayList<>();

    public MrmValidationRule(ReposValidationRuleDataObject rule) {
        this.rule = rule;
    }

    public ReposValidationRuleDataObject getRule() {
        return rule;
    }

    public int getRuleType() {
        return rule.getRuleType();
    }

    public String getWhereClause() {
        return rule.getWhereClause();
    }

    public List<MrmValidationRuleColumn> getColumns() {
        return columns;
    }
}

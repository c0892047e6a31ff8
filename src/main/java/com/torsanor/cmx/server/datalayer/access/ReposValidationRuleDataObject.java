package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_VALIDATION_RULE: a validation rule of a base object, with its type, its SQL
 * condition and its place in the order the rules run in.
 */
public class ReposValidationRuleDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposValidationRuleDataObject() {
        super("ROWID_VALIDATION_RULE");
    }

    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public String getRuleName() {
        return getString("RULE_NAME");
    }

    /**
     * @return 2 for a referential rule, 6 for a custom SQL rule
     */
    public int getRuleType() {
        return getInteger("RULE_TYPE");
    }

    public String getWhereClause() {
        return getString("WHERE_CLAUSE");
    }

    public int getExecutionSequence() {
        return getInteger("EXECUTION_SEQ");
    }
}

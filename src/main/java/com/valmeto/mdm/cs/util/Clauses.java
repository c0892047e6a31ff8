package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.sql.ConditionClause;
import com.torsanor.util.database.sql.SqlStatementBuilderHelper;

/**
 * The conditions of a filter and their connecting operators, to be put into a where clause.
 */
public class Clauses extends ConditionClause {

    public Clauses(SqlStatementBuilderHelper helper) {
        super(helper);
    }

    /**
     * @return the conditions as SQL text
     */
    public String getConditionClause() {
        return toString();
    }
}

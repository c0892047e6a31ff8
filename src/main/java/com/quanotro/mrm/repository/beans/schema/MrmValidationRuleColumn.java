package com.quanotro.mrm.repository.beans.schema;

import java.io.Serializable;

/**
 * A column a validation rule downgrades: by how many percent its trust falls when the rule fails,
 * and whether the downgraded trust keeps at least the minimum trust.
 */
public class MrmValidationRuleColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String rowidColumn;

    private final int downgradePercentage;

    private final boolean reserveMinTrust;

    public MrmValidationRuleColumn(String rowidColumn, int downgradePercentage, boolean reserveMinTrust) {
        this.rowidColumn = rowidColumn;
        this.downgradePercentage = downgradePercentage;
        this.reserveMinTrust = reserveMinTrust;
    }

    public String getRowidColumn() {
        return rowidColumn;
    }

    /**
     * @return the name of the column in the repository, or null when it has none
     */
    public String getName(MrmRepository repository) {
        MrmColumn column = repository.findColumnById(rowidColumn);
        return column == null ? null : column.getName();
    }

    public int getDowngradePercentage() {
        return downgradePercentage;
    }

    public boolean doesReserveMinTrust() {
        return reserveMinTrust;
    }
}

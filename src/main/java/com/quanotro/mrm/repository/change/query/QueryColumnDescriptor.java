package com.quanotro.mrm.repository.change.query;

import com.quanotro.mrm.repository.beans.schema.MrmColumn;

/**
 * A column that a query selects: the name it takes in the result, and the repository column it
 * reads.
 */
public class QueryColumnDescriptor {

    private final SelectColumn selectColumn;

    private final MrmColumn mrmColumn;

    public QueryColumnDescriptor(SelectColumn selectColumn, MrmColumn mrmColumn) {
        this.selectColumn = selectColumn;
        this.mrmColumn = mrmColumn;
    }

    public SelectColumn getSelectColumn() {
        return selectColumn;
    }

    /**
     * @return the column read, or null for an expression or a column of a table the repository
     *         does not hold
     */
    public MrmColumn getMrmColumn() {
        return mrmColumn;
    }

    /**
     * An item of the query's select list.
     */
    public static class SelectColumn {

        private final String aliasOrName;

        public SelectColumn(String aliasOrName) {
            this.aliasOrName = aliasOrName;
        }

        /**
         * @return the item's alias, or the column's name where it has none
         */
        public String getAliasOrName() {
            return aliasOrName;
        }
    }
}

package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.sql.Column;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;

/**
 * Ties a column of the repository, which gives the data type, to the column as a statement names
 * it through its table alias.
 */
public class MrmColumnRepresentation {

    private final MrmColumn mrmColumn;

    private final Column column;

    public MrmColumnRepresentation(MrmColumn mrmColumn, Column column) {
        this.mrmColumn = mrmColumn;
        this.column = column;
    }

    public MrmColumn getMrmColumn() {
        return mrmColumn;
    }

    public Column getColumn() {
        return column;
    }
}

package com.torsanor.cmx.server.datalayer.repository.match;

import com.quanotro.mrm.repository.beans.schema.MrmMatchColumnSourceColumn;

import java.io.Serializable;

/**
 * A source column of a match column.
 */
public class ReposMatchColumnSourceColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MrmMatchColumnSourceColumn source;

    public ReposMatchColumnSourceColumn(MrmMatchColumnSourceColumn source) {
        this.source = source;
    }

    /**
     * @return the rowid of the column of C_REPOS_COLUMN
     */
    public String getSourceColumnId() {
        return source.getColumnRowid();
    }
}

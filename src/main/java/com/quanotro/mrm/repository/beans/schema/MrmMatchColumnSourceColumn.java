package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchColumnSourceDataObject;

import java.io.Serializable;

/**
 * A source column of a match column.
 */
public class MrmMatchColumnSourceColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchColumnSourceDataObject dataObject;

    public MrmMatchColumnSourceColumn(ReposMatchColumnSourceDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposMatchColumnSourceDataObject getDataObject() {
        return dataObject;
    }

    /**
     * @return the rowid of the column of C_REPOS_COLUMN
     */
    public String getColumnRowid() {
        return dataObject.getColumnRowId();
    }
}

package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchColumnDataObject;
import com.torsanor.util.BooleanUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A match column of a base object: the source columns it is read from, on the table its match
 * path leads to.
 */
public class MrmMatchColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchColumnDataObject dataObject;

    private final List<MrmMatchColumnSourceColumn> matchSourceColumns = new ArrayList<>();

    public MrmMatchColumn(ReposMatchColumnDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposMatchColumnDataObject getDataObject() {
        return dataObject;
    }

    public String getRowid() {
        return dataObject.getPrimaryKey();
    }

    /**
     * @return true for a column the match keys are built from
     */
    public boolean isMatchKey() {
        return BooleanUtil.isTrue(dataObject.getMatchKeyIndicator());
    }

    /**
     * @return the rowid of the match path component the column lies on, or null for the base
     *         object itself
     */
    public String getPathComponentId() {
        return dataObject.getPathComponentRowId();
    }

    /**
     * @return the live list of the column's source columns
     */
    public List<MrmMatchColumnSourceColumn> getMatchSourceColumns() {
        return matchSourceColumns;
    }
}

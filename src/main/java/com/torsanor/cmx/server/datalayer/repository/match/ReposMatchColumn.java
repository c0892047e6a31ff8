package com.torsanor.cmx.server.datalayer.repository.match;

import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumnSourceColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A match column of a base object as the match code addresses it.
 */
public class ReposMatchColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MrmMatchColumn column;

    public ReposMatchColumn(MrmMatchColumn column) {
        this.column = column;
    }

    public String getPhysicalName() {
        return column.getDataObject().getColumnName();
    }

    /**
     * @return the rowid of the match path component the column lies on, or null for the base
     *         object itself
     */
    public String getMatchPathComponentId() {
        return column.getPathComponentId();
    }

    public List<ReposMatchColumnSourceColumn> getSourceColumns() {
        List<ReposMatchColumnSourceColumn> sources = new ArrayList<>();
        for (MrmMatchColumnSourceColumn source : column.getMatchSourceColumns()) {
            sources.add(new ReposMatchColumnSourceColumn(source));
        }
        return sources;
    }

    public boolean isFuzzyColumn() {
        return BooleanUtil.isTrue(column.getDataObject().getFuzzyIndicator());
    }

    public boolean isMatchKey() {
        return column.isMatchKey();
    }

    /**
     * @return the key level of a match key column: Limited, Standard, Extended or Preferred
     */
    public String getMatchKeyWidth() {
        return column.getDataObject().getKeyWidth();
    }
}

package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchPathComponentDataObject;

import java.io.Serializable;

/**
 * A step of a match path: the foreign key that leads to its table from the component above it.
 */
public class MrmMatchPathComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchPathComponentDataObject dataObject;

    public MrmMatchPathComponent(ReposMatchPathComponentDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposMatchPathComponentDataObject getDataObject() {
        return dataObject;
    }

    public String getRowid() {
        return dataObject.getPrimaryKey();
    }

    public String getForeignKeyId() {
        return dataObject.getForeignKeyRowId();
    }

    /**
     * @return the rowid of the component above this one, or null for the path's root
     */
    public String getParentPathComponentId() {
        return dataObject.getParentPathComponentRowId();
    }

    public String getName() {
        return dataObject.getName();
    }

    /**
     * @return the rowid of the base object whose match path holds the component
     */
    public String getOwnerTableId() {
        return dataObject.getOwnerTableRowId();
    }

    /**
     * @return the rowid of the table that the component's step leads from
     */
    public String getParentTableId() {
        return dataObject.getParentTableRowId();
    }
}

package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmEntityObjectDataObject;

import java.io.Serializable;

/**
 * An entity object of Hub Management: a base object whose records are entities, typed through the
 * foreign key from its entity type column.
 */
public class HmEntityObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmEntityObjectDataObject dataObject;

    public HmEntityObject(ReposHmEntityObjectDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposHmEntityObjectDataObject getDataObject() {
        return dataObject;
    }

    public String getRowid() {
        return dataObject.getPrimaryKey();
    }

    /**
     * @return the rowid of the base object
     */
    public String getTableRowId() {
        return dataObject.getTableRowId();
    }

    /**
     * @return the rowid of the foreign key from the entity type column
     */
    public String getRowidKeyConstraint() {
        return dataObject.getRowidKeyConstraint();
    }
}

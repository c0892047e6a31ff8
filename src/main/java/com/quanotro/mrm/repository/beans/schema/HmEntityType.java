package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmEntityTypeDataObject;

import java.io.Serializable;

/**
 * An entity type of Hub Management, of the entities of one entity object.
 */
public class HmEntityType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmEntityTypeDataObject dataObject;

    public HmEntityType(ReposHmEntityTypeDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposHmEntityTypeDataObject getDataObject() {
        return dataObject;
    }

    public String getRowid() {
        return dataObject.getPrimaryKey();
    }

    public String getCode() {
        return dataObject.getCode();
    }

    public String getDisplayName() {
        return dataObject.getDisplayName();
    }

    /**
     * @return the rowid of the entity object whose entities have the type
     */
    public String getEntityObjectRowId() {
        return dataObject.getEntityObjectRowId();
    }

    /**
     * @return the row of the entity type, with its description and settings
     */
    public ReposHmEntityTypeDataObject getEntityType() {
        return dataObject;
    }
}

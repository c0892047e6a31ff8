package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmRelObjectDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelObjectFksDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A relationship object of Hub Management: a base object whose records are relationships between
 * entities, joined to them by its foreign keys and typed through the foreign key from its
 * relationship type column.
 */
public class HmRelationshipObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmRelObjectDataObject dataObject;

    private final List<ReposHmRelObjectFksDataObject> relObjectFks = new ArrayList<>();

    public HmRelationshipObject(ReposHmRelObjectDataObject dataObject) {
        this.dataObject = dataObject;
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
     * @return the foreign keys to the entity base objects the relationships join
     */
    public List<ReposHmRelObjectFksDataObject> getRelObjectFks() {
        return relObjectFks;
    }

    public String getRowidFkRelType() {
        return dataObject.getRowidFkRelType();
    }

    public String getRowidFkHierarchy() {
        return dataObject.getRowidFkHierarchy();
    }

    /**
     * @return whether the relationships are kept as a plain foreign key of a child base object
     */
    public boolean isFKRelationship() {
        Integer ind = dataObject.getFkRelInd();
        return ind != null && ind.intValue() == 1;
    }
}

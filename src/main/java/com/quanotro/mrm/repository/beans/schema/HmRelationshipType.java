package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmRelationshipDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelationshipTypeDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A relationship type of Hub Management, between the entity types of its row.
 */
public class HmRelationshipType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmRelationshipTypeDataObject relationshipType;

    public HmRelationshipType(ReposHmRelationshipTypeDataObject relationshipType) {
        this.relationshipType = relationshipType;
    }

    /**
     * @return the type's row, with its two entity types, direction and settings
     */
    public ReposHmRelationshipTypeDataObject getRelationshipType() {
        return relationshipType;
    }

    public String getRowid() {
        return relationshipType.getPrimaryKey();
    }

    public String getCode() {
        return relationshipType.getCode();
    }

    private final List<ReposHmRelationshipDataObject> relationships = new ArrayList<>();

    /**
     * @return the live list of the type's rows of C_REPOS_HM_RELATIONSHIP, one for each hierarchy
     *         the type takes part in
     */
    public List<ReposHmRelationshipDataObject> getRelationships() {
        return relationships;
    }
}

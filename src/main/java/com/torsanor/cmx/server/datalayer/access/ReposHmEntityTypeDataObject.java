package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_ENTITY_TYPE: an entity type of Hub Management, of the entities of one entity
 * object.
 */
public class ReposHmEntityTypeDataObject extends AbstractDataObject {

    public ReposHmEntityTypeDataObject() {
        super("ROWID_HM_ENTITY_TYPE");
    }

    public String getEntityObjectRowId() {
        return getString("ROWID_HM_ENTITY_OBJECT");
    }

    public String getCode() {
        return getString("TYPE_CODE");
    }

    public String getDisplayName() {
        return getString("DISPLAY_NAME");
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }

    /**
     * @return the settings of the entity type as lines of name=value, such as its IconFileName
     */
    public String getSettings() {
        return getString("SETTINGS");
    }
}

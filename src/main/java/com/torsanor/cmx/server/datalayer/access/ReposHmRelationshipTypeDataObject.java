package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_REL_TYPE: a relationship type of Hub Management, from entities of its first
 * entity type (BO class) to entities of its second.
 */
public class ReposHmRelationshipTypeDataObject extends AbstractDataObject {

    public ReposHmRelationshipTypeDataObject() {
        super("ROWID_HM_REL_TYPE");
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

    public String getRowidBoClass1() {
        return getString("ROWID_BO_CLASS1");
    }

    public String getRowidBoClass2() {
        return getString("ROWID_BO_CLASS2");
    }

    public String getDirectionIndicator() {
        return getString("DIRECTION_IND");
    }

    public String getSettings() {
        return getString("SETTINGS");
    }

    /**
     * @return the rowid of the relationship object whose base object holds the type's relationships
     */
    public String getRowidRelObject() {
        return getString("ROWID_HM_REL_OBJECT");
    }
}

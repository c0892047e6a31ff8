package com.torsanor.cmx.server.datalayer.access;

import com.torsanor.util.BooleanUtil;

/**
 * A row of C_REPOS_SAM_RESOURCE: a secure resource of the ORS, named by its uid, the type's name
 * and the object's name joined by a dot, for example "BASE_OBJECT.C_PARTY" or
 * "COLUMN.C_PARTY|FIRST_NAME".
 */
public class ReposSamResourceDataObject extends AbstractDataObject {

    public ReposSamResourceDataObject() {
        super("ROWID_SAM_RESOURCE");
    }

    public String getRowId() {
        return getPrimaryKey();
    }

    public void setRowId(String value) {
        setPrimaryKey(value);
    }

    public String getUid() {
        return getString("RESOURCE_UID");
    }

    public void setUid(String value) {
        set("RESOURCE_UID", value);
    }

    public String getName() {
        return getString("RESOURCE_NAME");
    }

    public void setName(String value) {
        set("RESOURCE_NAME", value);
    }

    public String getType() {
        return getString("RESOURCE_TYPE");
    }

    public void setType(String value) {
        set("RESOURCE_TYPE", value);
    }

    /**
     * @return true for a group resource, which stands for all the resources under it
     */
    public boolean isGroupInd() {
        return BooleanUtil.isTrue(getInteger("GROUP_IND"));
    }

    public void setGroupInd(boolean value) {
        set("GROUP_IND", value ? BooleanUtil.I_TRUE : BooleanUtil.I_FALSE);
    }

    public String getStatus() {
        return getString("STATUS");
    }

    public void setStatus(String value) {
        set("STATUS", value);
    }
}

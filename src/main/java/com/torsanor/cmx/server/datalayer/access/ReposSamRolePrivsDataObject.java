/*
 * Records which of seven privileges a role holds on one secure resource: create, delete, design,
 * execute, merge, read and update. The row links a role and a resource by their row ids. Every
 * privilege getter and setter goes through the two private helpers. Each flag is therefore exposed
 * as a primitive boolean over an integer indicator column.
 */
package com.torsanor.cmx.server.datalayer.access;

import com.torsanor.util.BooleanUtil;

/**
 * A row of C_REPOS_SAM_ROLE_PRIVS: the privileges a role holds on one secure resource.
 */
public class ReposSamRolePrivsDataObject extends AbstractDataObject {

    public ReposSamRolePrivsDataObject() {
        super("ROWID_SAM_ROLE_PRIVS");
    }

    public String getSamRoleRowId() {
        return getString("ROWID_SAM_ROLE");
    }

    public void setSamRoleRowId(String value) {
        set("ROWID_SAM_ROLE", value);
    }

    public String getSamResourceRowId() {
        return getString("ROWID_SAM_RESOURCE");
    }

    public void setSamResourceRowId(String value) {
        set("ROWID_SAM_RESOURCE", value);
    }

    public boolean isPrivilegeCreateInd() {
        return getIndicator("CREATE_IND");
    }

    public void setPrivilegeCreateInd(boolean value) {
        setIndicator("CREATE_IND", value);
    }

    public boolean isPrivilegeDeleteInd() {
        return getIndicator("DELETE_IND");
    }

    public void setPrivilegeDeleteInd(boolean value) {
        setIndicator("DELETE_IND", value);
    }

    public boolean isPrivilegeDesignInd() {
        return getIndicator("DESIGN_IND");
    }

    public void setPrivilegeDesignInd(boolean value) {
        setIndicator("DESIGN_IND", value);
    }

    public boolean isPrivilegeExecuteInd() {
        return getIndicator("EXECUTE_IND");
    }

    public void setPrivilegeExecuteInd(boolean value) {
        setIndicator("EXECUTE_IND", value);
    }

    public boolean isPrivilegeMergeInd() {
        return getIndicator("MERGE_IND");
    }

    public void setPrivilegeMergeInd(boolean value) {
        setIndicator("MERGE_IND", value);
    }

    public boolean isPrivilegeReadInd() {
        return getIndicator("READ_IND");
    }

    public void setPrivilegeReadInd(boolean value) {
        setIndicator("READ_IND", value);
    }

    public boolean isPrivilegeUpdateInd() {
        return getIndicator("UPDATE_IND");
    }

    public void setPrivilegeUpdateInd(boolean value) {
        setIndicator("UPDATE_IND", value);
    }

    /**
     * Whether the integer counts as set is decided by BooleanUtil.isTrue. The primitive result has
     * no unset state, unlike the nullable indicators on other rows.
     */
    private boolean getIndicator(String column) {
        return BooleanUtil.isTrue(getInteger(column));
    }

    /**
     * Writes one of BooleanUtil's two integer constants and never null, so every flag set through
     * this class lands in the column as one of exactly two values.
     */
    private void setIndicator(String column, boolean value) {
        set(column, value ? BooleanUtil.I_TRUE : BooleanUtil.I_FALSE);
    }
}

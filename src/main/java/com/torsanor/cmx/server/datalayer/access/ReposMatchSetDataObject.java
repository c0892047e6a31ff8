package com.torsanor.cmx.server.datalayer.access;

import com.torsanor.util.BooleanUtil;

/**
 * A row of C_REPOS_MATCH_SET: a match rule set of a base object.
 */
public class ReposMatchSetDataObject extends AbstractDataObject {

    public ReposMatchSetDataObject() {
        super("ROWID_MATCH_SET");
    }

    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public String getName() {
        return getString("MATCH_SET_NAME");
    }

    /**
     * @return the indicator as a Boolean, null when it is not set
     */
    public Boolean getSearchMatchSetIndicator() {
        Integer value = getInteger("SEARCH_MATCH_SET_IND");
        return value == null ? null : BooleanUtil.isTrue(value);
    }
}

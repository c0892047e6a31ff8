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

    public Integer getDefaultIndicator() {
        return getInteger("DEFAULT_IND");
    }

    /**
     * @return the search level of the set: Narrow, Typical, Exhaustive or Extreme
     */
    public String getSearchLevel() {
        return getString("SEARCH_LEVEL");
    }

    public Integer getSearchByRulesIndicator() {
        return getInteger("SEARCH_BY_RULES_IND");
    }

    public Integer getFilterIndicator() {
        return getInteger("FILTER_IND");
    }

    public String getFilterSql() {
        return getString("FILTER_SQL");
    }
}

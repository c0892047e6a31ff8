/*
 * Maps each property of one search-result-state row onto a named column of the base data object:
 * every setter stores its value with set under the column name, and the getters read it back with
 * getString, getBytes or a cast of get. Of the columns this class writes, only search type, table
 * name, query and last access date can also be read through it.
 */
package com.torsanor.cmx.server.datalayer.access;

import java.sql.Timestamp;

/**
 * A row of C_REPOS_SEARCH_RESULT_STATE.
 */
public class ReposSearchResultStateDataAccessObject extends AbstractDataObject implements ReposSearchResultStateDataObject {

    private static final long serialVersionUID = 1L;

    /**
     * The argument is the ROWID_ column name handed to the base class, the same pattern the other
     * row classes of this package follow.
     */
    public ReposSearchResultStateDataAccessObject() {
        super("ROWID_SEARCH_RESULT_STATE");
    }

    @Override
    public String getSearchType() {
        return getString("SEARCH_TYPE");
    }

    @Override
    public void setSearchType(String searchType) {
        set("SEARCH_TYPE", searchType);
    }

    @Override
    public String getTableName() {
        return getString("TABLE_NAME");
    }

    @Override
    public void setTableName(String tableName) {
        set("TABLE_NAME", tableName);
    }

    @Override
    public void setQuery(byte[] query) {
        set("QUERY", query);
    }

    @Override
    public void setCreator(String creator) {
        set("CREATOR", creator);
    }

    @Override
    public void setAccessBy(String accessBy) {
        set("ACCESS_BY", accessBy);
    }

    @Override
    public void setSorting(String sorting) {
        set("SORTING", sorting);
    }

    @Override
    public void setCreateDate(Timestamp createDate) {
        set("CREATE_DATE", createDate);
    }

    @Override
    public void setLastAccessDate(Timestamp lastAccessDate) {
        set("LAST_ACCESS_DATE", lastAccessDate);
    }

    @Override
    public Timestamp getLastAccessDate() {
        // A plain cast, so a value under LAST_ACCESS_DATE that is not a Timestamp fails here with
        // ClassCastException, while null passes through as null.
        return (Timestamp) get("LAST_ACCESS_DATE");
    }

    @Override
    public byte[] getQuery() {
        return getBytes("QUERY");
    }
}

package com.torsanor.cmx.server.datalayer.access;

import java.sql.Timestamp;

/**
 * The state of a search between its pages, or a temp table to drop once it expires.
 */
public interface ReposSearchResultStateDataObject extends DataObject {

    String getSearchType();

    void setSearchType(String searchType);

    String getTableName();

    void setTableName(String tableName);

    void setQuery(byte[] query);

    void setCreator(String creator);

    void setAccessBy(String accessBy);

    void setSorting(String sorting);

    void setCreateDate(Timestamp createDate);

    void setLastAccessDate(Timestamp lastAccessDate);

    Timestamp getLastAccessDate();

    /**
     * @return the state of the search, as it was stored
     */
    byte[] getQuery();
}

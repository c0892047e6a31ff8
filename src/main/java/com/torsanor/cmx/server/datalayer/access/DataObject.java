package com.torsanor.cmx.server.datalayer.access;

/**
 * One row of a repository table, read and written by the DataAccessManager through its
 * DataObjectType.
 */
public interface DataObject {

    String getPrimaryKey();

    void setPrimaryKey(String primaryKey);
}

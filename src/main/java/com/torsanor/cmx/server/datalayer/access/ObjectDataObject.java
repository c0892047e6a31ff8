package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of any table of the ORS, read through criteria that name the table themselves.
 */
public class ObjectDataObject extends AbstractDataObject {

    public ObjectDataObject() {
        super("ROWID_OBJECT");
    }

    /**
     * @return the value of the column, by its upper-case name
     * @throws DataAccessException when the row was read without that column
     */
    public Object getColumnObject(String column) throws DataAccessException {
        if (!isSet(column)) {
            throw new DataAccessException(null, "No column " + column + " in the row read");
        }
        return get(column);
    }
}

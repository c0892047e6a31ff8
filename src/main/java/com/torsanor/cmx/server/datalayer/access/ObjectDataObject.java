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
     */
    public Object getColumnObject(String column) {
        return get(column);
    }
}

package com.torsanor.cmx.server.datalayer.access;

/**
 * A key sequence of the repository, by the type of key it makes (1: rowids).
 */
public class ReposSequenceDataAccessObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposSequenceDataAccessObject() {
        super("ROWID_SEQUENCE");
    }

    public Integer getKeyType() {
        return getInteger("KEY_TYPE");
    }

    public void setKeyType(Integer value) {
        set("KEY_TYPE", value);
    }
}

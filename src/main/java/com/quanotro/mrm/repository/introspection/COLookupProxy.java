package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.COLookup;

/**
 * The properties of a CO lookup that a change sets: name, label and hub object.
 */
public class COLookupProxy {

    private final COLookup coLookup;

    public COLookupProxy(COLookup coLookup) {
        this.coLookup = coLookup;
    }

    public COLookup getCoLookup() {
        return coLookup;
    }

    public void setName(String name) {
        coLookup.getDataObject().setName(name);
    }

    public void setLabel(String label) {
        coLookup.getDataObject().setLabel(label);
    }

    public void setHubObject(String hubObject) {
        coLookup.getDataObject().setHubObject(hubObject);
    }
}

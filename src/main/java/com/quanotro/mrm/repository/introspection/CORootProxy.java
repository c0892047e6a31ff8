package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.CORoot;

/**
 * The properties of a CO root that a change sets: name, label and hub object.
 */
public class CORootProxy {

    private final CORoot coRoot;

    public CORootProxy(CORoot coRoot) {
        this.coRoot = coRoot;
    }

    public CORoot getCoRoot() {
        return coRoot;
    }

    public void setName(String name) {
        coRoot.getDataObject().setName(name);
    }

    public void setLabel(String label) {
        coRoot.getDataObject().setLabel(label);
    }

    public void setHubObject(String hubObject) {
        coRoot.getDataObject().setHubObject(hubObject);
    }
}

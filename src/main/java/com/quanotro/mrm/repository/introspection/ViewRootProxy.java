package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.ViewRoot;

/**
 * The properties of a view root that a change sets: name, label and the name of the CO it shows.
 */
public class ViewRootProxy {

    private final ViewRoot viewRoot;

    public ViewRootProxy(ViewRoot viewRoot) {
        this.viewRoot = viewRoot;
    }

    public ViewRoot getViewRoot() {
        return viewRoot;
    }

    public void setName(String name) {
        viewRoot.getDataObject().setName(name);
    }

    public void setLabel(String label) {
        viewRoot.getDataObject().setLabel(label);
    }

    public void setCoName(String coName) {
        viewRoot.getDataObject().setCoName(coName);
    }
}

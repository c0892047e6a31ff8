package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.COHierarchy;

/**
 * The properties of a CO hierarchy that a change sets: name, label, description and the name of
 * its root CO.
 */
public class COHierarchyProxy {

    private final COHierarchy coHierarchy;

    public COHierarchyProxy(COHierarchy coHierarchy) {
        this.coHierarchy = coHierarchy;
    }

    public COHierarchy getCoHierarchy() {
        return coHierarchy;
    }

    public void setName(String name) {
        coHierarchy.getDataObject().setName(name);
    }

    public void setLabel(String label) {
        coHierarchy.getDataObject().setLabel(label);
    }

    public void setDescription(String description) {
        coHierarchy.getDataObject().setDescription(description);
    }

    public void setRoot(String root) {
        coHierarchy.getDataObject().setRoot(root);
    }
}

package com.valmeto.mdm.cs.server.invoker;

/**
 * Wraps a view field of the schema with the system flag of its metadata.
 */
public class ViewFieldImpl implements ViewField {

    private final com.quanotro.mrm.repository.beans.schema.ViewField viewField;

    private final boolean system;

    public ViewFieldImpl(com.quanotro.mrm.repository.beans.schema.ViewField viewField, boolean system) {
        this.viewField = viewField;
        this.system = system;
    }

    public com.quanotro.mrm.repository.beans.schema.ViewField getViewField() {
        return viewField;
    }

    @Override
    public String getName() {
        return viewField.getName();
    }

    @Override
    public boolean isSystem() {
        return system;
    }
}

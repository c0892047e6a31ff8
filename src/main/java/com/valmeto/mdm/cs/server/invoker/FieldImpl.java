package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COField;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;

import java.util.List;

/**
 * Wraps a CO field with the system and putable flags of its metadata.
 */
public class FieldImpl implements Field {

    private final COField coField;

    private final boolean system;

    private final boolean putable;

    public FieldImpl(COField coField, boolean system, boolean putable) {
        this.coField = coField;
        this.system = system;
        this.putable = putable;
    }

    public COField getCoField() {
        return coField;
    }

    @Override
    public String getName() {
        return coField.getName();
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    @Override
    public boolean isPutable() {
        return putable;
    }

    @Override
    public FilterOperatorElement getFilterOperator() {
        return coField.getFilterOperator();
    }

    @Override
    public List<String> getFilterValues() {
        return coField.getFilterValues();
    }
}

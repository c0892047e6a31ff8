package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COField;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.Collection;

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

    /**
     * The column of the field in the table of the CO node that holds it.
     */
    @Override
    public QuanotroUID getColumn() {
        return new QuanotroUID(QuanotroObjectType.COLUMN,
                QuanotroObjectType.makeQuanotroObjectName(coField.getParent().getHubObject(), coField.getColumnName()));
    }

    /**
     * An IN operator gives IN, any other NOT_IN; a field without an operator has no filter.
     */
    @Override
    public Filter getFilter() {
        final FilterOperatorElement operator = coField.getFilterOperator();
        if (operator == null) {
            return null;
        }
        return new Filter() {
            @Override
            public Operator getOperator() {
                return FilterOperatorElement.IN.equals(operator) ? Operator.IN : Operator.NOT_IN;
            }

            @Override
            public Collection<String> getValues() {
                return coField.getFilterValues();
            }
        };
    }
}

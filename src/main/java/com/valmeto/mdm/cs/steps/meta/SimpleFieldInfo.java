/*
 * Finds the allowed values of a field whose filter uses the IN operator over a non-empty value
 * list, and builds a matching virtual lookup, all once in the constructor. For any other field
 * both getters return null.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleFieldInfo {

    private final COField coField;
    private LookupInfo lookupInfo;
    private List<String> allowedValues;

    public SimpleFieldInfo(COField coField) {
        this.coField = coField;
        init();
    }

    private void init() {
        if (!coField.getFilterValues().isEmpty()
                && FilterOperatorElement.IN.equals(coField.getFilterOperator())) {

            // The filter values are copied into a new list before sorting, so the field's own list
            // keeps its order.
            allowedValues = new ArrayList<>(coField.getFilterValues());
            Collections.sort(allowedValues);
            // The lookup takes the parent's name and the field's name; the parent must be a
            // COSimple or the cast fails.
            lookupInfo = new LookupInfo(
                    ((COSimple) coField.getParent()).getName(),
                    coField.getName(),
                    coField.getName(),
                    null
            );
            lookupInfo.setVirtualLookup(true);
        }
    }

    public LookupInfo getLookupInfo() {
        return lookupInfo;
    }

    public List<String> getAllowedValues() {
        return allowedValues;
    }
}

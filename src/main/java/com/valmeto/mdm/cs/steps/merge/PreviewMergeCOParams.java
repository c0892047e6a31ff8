package com.valmeto.mdm.cs.steps.merge;

import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

/**
 * What a merge preview shows: the entity merged into, the records merged with their overrides, the
 * nodes read (the CO filter), the interaction whose pending rows take part, and whether the system
 * fields are read.
 */
public class PreviewMergeCOParams {

    private BusinessEntityKey businessEntityKey;

    private KeysAndOverrides keysAndOverrides;

    private CoFilter coFilter;

    private String interactionId;

    private boolean readSystemFields;

    public BusinessEntityKey getBusinessEntityKey() {
        return businessEntityKey;
    }

    public void setBusinessEntityKey(BusinessEntityKey businessEntityKey) {
        this.businessEntityKey = businessEntityKey;
    }

    public KeysAndOverrides getKeysAndOverrides() {
        return keysAndOverrides;
    }

    public void setKeysAndOverrides(KeysAndOverrides keysAndOverrides) {
        this.keysAndOverrides = keysAndOverrides;
    }

    public CoFilter getCoFilter() {
        return coFilter;
    }

    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public boolean isReadSystemFields() {
        return readSystemFields;
    }

    public void setReadSystemFields(boolean readSystemFields) {
        this.readSystemFields = readSystemFields;
    }
}

package com.valmeto.mdm.cs.steps.merge;

import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;

/**
 * What a merge of an interaction is changed to: the entity merged into, the records merged with
 * their overrides, and the interaction.
 */
public class MergeCOParams {

    private BusinessEntityKey businessEntityKey;

    private KeysAndOverrides keysAndOverrides;

    private String interactionId;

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

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }
}

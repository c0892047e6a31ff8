package com.valmeto.mdm.cs.steps.delete;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Keys;

/**
 * What a match delete takes: the business entity key and the keys of the other records whose
 * matches with it and with each other are removed.
 */
public class MatchDeleteParams {

    private BusinessEntityKey businessEntityKey;
    private Keys keys;

    public BusinessEntityKey getBusinessEntityKey() {
        return businessEntityKey;
    }

    public void setBusinessEntityKey(BusinessEntityKey businessEntityKey) {
        this.businessEntityKey = businessEntityKey;
    }

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) {
        this.keys = keys;
    }
}

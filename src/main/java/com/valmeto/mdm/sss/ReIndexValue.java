package com.valmeto.mdm.sss;

/**
 * A changed lookup value whose referring records the smart-search index must read again.
 */
public class ReIndexValue {

    private final String lookupTableName;

    public ReIndexValue(String lookupTableName) {
        this.lookupTableName = lookupTableName;
    }

    /**
     * @return the table of the lookup whose value changed
     */
    public String getLookupTableName() {
        return lookupTableName;
    }
}

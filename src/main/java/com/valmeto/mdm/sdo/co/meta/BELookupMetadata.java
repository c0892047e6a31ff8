package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

/**
 * A field whose value is a business entity looked up.
 */
public interface BELookupMetadata extends FieldMetadata {

    LookupMetadata getLookup();

    void setLookup(LookupMetadata value);

    /**
     * @return the live list
     */
    List<String> getParents();

    void setParents(List<String> value);
}

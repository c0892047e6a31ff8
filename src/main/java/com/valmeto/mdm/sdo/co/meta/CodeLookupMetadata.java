package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

/**
 * A field whose values are looked up in a lookup object.
 */
public interface CodeLookupMetadata extends FieldMetadata {

    LookupMetadata getLookup();

    void setLookup(LookupMetadata value);

    /**
     * @return the live list
     */
    List<String> getParents();

    void setParents(List<String> value);
}

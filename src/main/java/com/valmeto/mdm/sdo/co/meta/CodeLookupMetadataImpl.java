/*
 * Extends the inherited field metadata with the lookup object that supplies the field's values and
 * a list of parent strings.
 */
package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

/**
 * The SDO data object of the CodeLookupMetadata type.
 */
public class CodeLookupMetadataImpl extends FieldMetadataImpl implements CodeLookupMetadata {

    @Override
    public LookupMetadata getLookup() {
        return (LookupMetadata) getDataObject("lookup");
    }

    @Override
    public void setLookup(LookupMetadata value) {
        set("lookup", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getParents() {
        // Returns the live list under an unchecked cast, so an element that is not a String only
        // fails when it is read as a String.
        return getList("parents");
    }

    /**
     * Passes the caller's list to set as it is, with no copy made here.
     */
    @Override
    public void setParents(List<String> value) {
        set("parents", value);
    }
}

package com.quanotro.mrm.repository.beans.schema;

import java.util.Objects;

/**
 * Where the values of a lookup field come from: the CO object looked up, its field holding the
 * id, its field holding the label, and the base object read. A virtual lookup reads no base
 * object; its values are the field's own allowed values.
 */
public class LookupInfo {

    private final String lookupObject;

    private final String idField;

    private final String labelField;

    private final String lookupTable;

    private boolean virtualLookup;

    public LookupInfo(String lookupObject, String idField, String labelField, String lookupTable) {
        this.lookupObject = lookupObject;
        this.idField = idField;
        this.labelField = labelField;
        this.lookupTable = lookupTable;
    }

    public String getLookupObject() {
        return lookupObject;
    }

    public String getIdField() {
        return idField;
    }

    public String getLabelField() {
        return labelField;
    }

    public boolean isVirtualLookup() {
        return virtualLookup;
    }

    public void setVirtualLookup(boolean virtualLookup) {
        this.virtualLookup = virtualLookup;
    }

    /**
     * Lookups are equal when they read the same values the same way, so one cache entry serves
     * every field of the same lookup.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LookupInfo)) {
            return false;
        }
        LookupInfo other = (LookupInfo) obj;
        return virtualLookup == other.virtualLookup && Objects.equals(lookupObject, other.lookupObject)
                && Objects.equals(idField, other.idField) && Objects.equals(labelField, other.labelField)
                && Objects.equals(lookupTable, other.lookupTable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lookupObject, idField, labelField, lookupTable, virtualLookup);
    }
}

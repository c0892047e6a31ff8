package com.valmeto.mdm.sss;

import com.quanotro.sif.message.RecordKey;

/**
 * A record of a base object whose entry in the smart search index must be made again, or removed
 * when the record was deleted.
 */
public class ReIndexItem {

    private final String baseObjectName;

    private final RecordKey recordKey;

    private final boolean deleted;

    private boolean checkForSearchableFields = true;

    public ReIndexItem(String baseObjectName, RecordKey recordKey, boolean deleted) {
        this.baseObjectName = baseObjectName;
        this.recordKey = recordKey;
        this.deleted = deleted;
    }

    public String getBaseObjectName() {
        return baseObjectName;
    }

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @return true when the record is indexed again only if one of its searchable fields changed
     */
    public boolean isCheckForSearchableFields() {
        return checkForSearchableFields;
    }

    public void setCheckForSearchableFields(boolean checkForSearchableFields) {
        this.checkForSearchableFields = checkForSearchableFields;
    }
}

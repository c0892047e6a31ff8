package com.quanotro.sif.message.hm;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

/**
 * Asks to delete a Hub Management relationship record, by its rowid or by the source key of one
 * of its cross-reference rows; with deleteAsSMOS the delete is put through the SMOS system.
 */
public class DeleteRelationshipRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private boolean deleteAsSMOS;

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public boolean isDeleteAsSMOS() {
        return deleteAsSMOS;
    }

    public void setDeleteAsSMOS(boolean deleteAsSMOS) {
        this.deleteAsSMOS = deleteAsSMOS;
    }
}

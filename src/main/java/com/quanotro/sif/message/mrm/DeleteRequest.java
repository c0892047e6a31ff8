package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks to set the hub state of records of a base object to deleted. Each key names a whole record
 * by rowid, or one of its cross-reference rows by source key and system; with deleteBORecord a key
 * of the second kind deletes the whole record too. With deleteAsSMOS the delete is put through the
 * SMOS system as a record that carries the deleted indicator.
 */
public class DeleteRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    private final List<RecordKey> recordKeys = new ArrayList<>();

    private boolean deleteBORecord;

    private boolean deleteAsSMOS;

    public List<RecordKey> getRecordKeys() {
        return recordKeys;
    }

    public boolean isDeleteBORecord() {
        return deleteBORecord;
    }

    public void setDeleteBORecord(boolean deleteBORecord) {
        this.deleteBORecord = deleteBORecord;
    }

    public boolean isDeleteAsSMOS() {
        return deleteAsSMOS;
    }

    public void setDeleteAsSMOS(boolean deleteAsSMOS) {
        this.deleteAsSMOS = deleteAsSMOS;
    }

    /**
     * Sets the keys in place of those the request had.
     */
    public void setRecordKeys(List<RecordKey> recordKeys) {
        List<RecordKey> keys = new ArrayList<>(recordKeys);
        this.recordKeys.clear();
        this.recordKeys.addAll(keys);
    }
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;

/**
 * The answer to a PutRequest: the key of the record put, with its rowid, source key and the rowid
 * of the cross-reference row written.
 */
public class PutResponse extends QuanotroResponse implements RecordKeyProvider {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }
}

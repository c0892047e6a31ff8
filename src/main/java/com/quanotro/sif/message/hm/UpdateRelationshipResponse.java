package com.quanotro.sif.message.hm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;

/**
 * The answer to an UpdateRelationshipRequest: the key of the relationship record written, with
 * its rowid, source key and the rowid of the cross-reference row written.
 */
public class UpdateRelationshipResponse extends QuanotroResponse implements RecordKeyProvider {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    @Override
    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }
}

/*
 * Carries a request to unmatch one base-object record from the listed records; the router hands it
 * to RemoveMatchedRecordsProcessor.
 */
package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.KeyedRequest;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks to remove the match-table rows between a record of a base object and the records listed.
 */
public class RemoveMatchedRecordsRequest extends QuanotroRequest implements KeyedRequest {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    /**
     * Starts empty, but the setter stores its argument as given, null included.
     */
    private List<RecordKey> recordKeyList = new ArrayList<>();

    /**
     * The processor base reads this key in table() to look up the record's rowid.
     */
    @Override
    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public List<RecordKey> getRecordKeyList() {
        return recordKeyList;
    }

    public void setRecordKeyList(List<RecordKey> recordKeyList) {
        this.recordKeyList = recordKeyList;
    }
}

/*
 * Pairs the key of one record with a message text in a serializable bean; both fields start null
 * and each setter replaces its value without checks.
 */
package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * The outcome of a request for one record.
 */
public class RecordResult implements Serializable {

    /**
     * A fixed serial version keeps serialized forms readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private String message;

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

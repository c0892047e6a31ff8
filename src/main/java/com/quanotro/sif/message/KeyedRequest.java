package com.quanotro.sif.message;

/**
 * A request about one record, named by its key.
 */
public interface KeyedRequest {

    RecordKey getRecordKey();
}

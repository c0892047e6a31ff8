package com.quanotro.sif.message;

/**
 * A response that names the record it wrote or read by its key.
 */
public interface RecordKeyProvider {

    /**
     * @return the key of the record, with its rowid and, where the request gave them, its source
     *         key and system
     */
    RecordKey getRecordKey();
}

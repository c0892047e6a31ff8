package com.valmeto.mdm.cs.steps;

import com.quanotro.sif.message.Record;

/**
 * The storage of a reference whose record was not found or may not be read: it holds no record.
 */
public class NoRecordStorage implements IRecordStorage {

    @Override
    public Record getBoRecord() {
        return null;
    }
}

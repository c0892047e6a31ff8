package com.valmeto.mdm.cs.steps;

import com.quanotro.sif.message.Record;

/**
 * The rows read for one record of a page: the base object record, or none.
 */
public interface IRecordStorage {

    /**
     * @return the base object record, or null when the storage holds none
     */
    Record getBoRecord();
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;

/**
 * The outputs of a cleanse function, as the fields of a record named by the function's outputs.
 */
public class CleanseResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private Record record;

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }
}

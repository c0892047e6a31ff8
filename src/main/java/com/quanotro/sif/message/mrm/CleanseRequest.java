package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.Record;

/**
 * Asks the cleanse engine to run a cleanse function ("library|function") on a record whose fields
 * are named by the function's inputs.
 */
public class CleanseRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    private Record record;

    private String cleanseFunctionName;

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public String getCleanseFunctionName() {
        return cleanseFunctionName;
    }

    public void setCleanseFunctionName(String cleanseFunctionName) {
        this.cleanseFunctionName = cleanseFunctionName;
    }
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;

import java.util.Date;

/**
 * The answer to a PreviewBvtRequest: the key of the target record and the record as it would be,
 * each trusted column holding its winning value; the aggregate period is that of a versioned base
 * object around the effective date, a null bound being open.
 */
public class PreviewBvtResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private Record record;

    private Date aggregatePeriodStartDate;

    private Date aggregatePeriodEndDate;

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public Date getAggregatePeriodStartDate() {
        return aggregatePeriodStartDate;
    }

    public void setAggregatePeriodStartDate(Date aggregatePeriodStartDate) {
        this.aggregatePeriodStartDate = aggregatePeriodStartDate;
    }

    public Date getAggregatePeriodEndDate() {
        return aggregatePeriodEndDate;
    }

    public void setAggregatePeriodEndDate(Date aggregatePeriodEndDate) {
        this.aggregatePeriodEndDate = aggregatePeriodEndDate;
    }
}

package com.quanotro.sif.message.hm;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;

import java.util.Date;

/**
 * Asks to create or update a Hub Management relationship record: the key names the relationship
 * (its rowid, or a source key in a system), the record holds its fields, among them the foreign
 * keys of its two ends, and the period bounds the version written.
 */
public class UpdateRelationshipRequest extends QuanotroRequest {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private Record record;

    private Date periodStartDate;

    private Date periodEndDate;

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

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }
}

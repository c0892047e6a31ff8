package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.KeyedRequest;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;

import java.util.Date;

/**
 * Puts one record from a source system: the key names the system and its source key (or the rowid
 * of the record to put into), the record holds the values; the period bounds the version put.
 */
public class PutRequest extends QuanotroRequest implements KeyedRequest {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private Record record;

    private Date periodStartDate;

    private Date periodEndDate;

    private boolean bypassPostLoadUE;

    private boolean generateSourceKey;

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public Record getRecord() {
        return record;
    }

    /**
     * Sets the record and takes its object uid as the object of the request.
     */
    public void setRecord(Record record) {
        this.record = record;
        setQuanotroObjectUid(record == null ? null : record.getQuanotroObjectUid());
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

    public boolean isBypassPostLoadUE() {
        return bypassPostLoadUE;
    }

    public void setBypassPostLoadUE(boolean bypassPostLoadUE) {
        this.bypassPostLoadUE = bypassPostLoadUE;
    }

    /**
     * @return whether the put gives the source row a generated source key when its key names none
     */
    public boolean isGenerateSourceKey() {
        return generateSourceKey;
    }

    public void setGenerateSourceKey(boolean generateSourceKey) {
        this.generateSourceKey = generateSourceKey;
    }
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * The answer to a GetRequest: the base object row first, then the other rows the record types
 * asked for, each with the uid of its kind (BASE_OBJECT, XREF, HISTORY or XREF_HISTORY); no rows
 * when the record is not in effect at the effective date or fails the data filter. The aggregate
 * period is the span around the effective date over which the record's cross-reference rows in
 * effect stay the same; a null bound is open.
 */
public class GetResponse extends QuanotroResponse implements RecordKeyProvider {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private final ArrayList<Record> records = new ArrayList<>();

    private Date aggregatePeriodStartDate;

    private Date aggregatePeriodEndDate;

    /**
     * @return the key of the record, by its rowid
     */
    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public ArrayList<Record> getRecords() {
        return records;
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

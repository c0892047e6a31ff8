package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.KeyedRequest;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

import java.util.Date;

/**
 * Asks for the effective periods of one record of a base object, as they stand or, with a history
 * date, as they stood then.
 */
public class GetEffectivePeriodsRequest extends QuanotroRequest implements KeyedRequest {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private Date historyDate;

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public Date getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
    }
}

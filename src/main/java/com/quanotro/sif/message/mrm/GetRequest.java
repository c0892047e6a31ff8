package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.KeyedRequest;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordTypes;

import java.util.Date;

/**
 * Asks for one record of a base object, named by its key: the base object row and, as the record
 * types ask, its cross-reference and history rows; as of an effective date when one is given, and
 * only when the base object row meets the data filter, an SQL condition on the base object table.
 */
public class GetRequest extends QuanotroRequest implements KeyedRequest {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    private RecordTypes recordTypes;

    private Date effectiveDate;

    private String dataFilter;

    @Override
    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    /**
     * @return the kinds of rows to return; null for the base object row alone
     */
    public RecordTypes getRecordTypes() {
        return recordTypes;
    }

    public void setRecordTypes(RecordTypes recordTypes) {
        this.recordTypes = recordTypes;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getDataFilter() {
        return dataFilter;
    }

    public void setDataFilter(String dataFilter) {
        this.dataFilter = dataFilter;
    }
}

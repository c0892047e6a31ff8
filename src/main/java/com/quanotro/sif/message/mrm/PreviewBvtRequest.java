package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.KeyedRequest;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

import java.util.ArrayList;
import java.util.Date;

/**
 * Asks for the best version of the truth of a base object record as it would be if the records of
 * the key list, the first being the target, were merged into one, without writing anything: the
 * cross-reference rows that meet the filter clause, an SQL condition on the cross-reference table,
 * take part; with promotePairedXrefs the pending rows paired with active ones are promoted first.
 */
public class PreviewBvtRequest extends QuanotroRequest implements KeyedRequest {

    private static final long serialVersionUID = 1L;

    private ArrayList<RecordKey> recordKeyList = new ArrayList<>();

    private String filterClause;

    private Date effectiveDate;

    private boolean promotePairedXrefs;

    /**
     * @return the target's key, the first of the list; null for an empty list
     */
    @Override
    public RecordKey getRecordKey() {
        return recordKeyList == null || recordKeyList.isEmpty() ? null : recordKeyList.get(0);
    }

    public ArrayList<RecordKey> getRecordKeyList() {
        return recordKeyList;
    }

    public void setRecordKeyList(ArrayList<RecordKey> recordKeyList) {
        this.recordKeyList = recordKeyList;
    }

    public String getFilterClause() {
        return filterClause;
    }

    public void setFilterClause(String filterClause) {
        this.filterClause = filterClause;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public boolean isPromotePairedXrefs() {
        return promotePairedXrefs;
    }

    public void setPromotePairedXrefs(boolean promotePairedXrefs) {
        this.promotePairedXrefs = promotePairedXrefs;
    }
}

package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Searches the records of a base object by an SQL condition: on a base object with hub states,
 * only those in the record states (the active ones when none are given); with an effective date,
 * only those with a cross-reference row in effect at the date. The first page comes back with the
 * search; a search token for GetSearchResults comes with it when there are more.
 */
public class SearchQueryRequest extends SearchRequestBase {

    private static final long serialVersionUID = 1L;

    private List<HubStateIndicator> recordStates = new ArrayList<>();

    private Date effectiveDate;

    public List<HubStateIndicator> getRecordStates() {
        return recordStates;
    }

    public void setRecordStates(List<HubStateIndicator> recordStates) {
        this.recordStates = recordStates == null ? new ArrayList<>() : recordStates;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}

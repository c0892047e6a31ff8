/*
 * Returns the key of a record together with its effective periods, as a serializable response
 * bean.
 */
package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The effective periods of a record, in time order.
 */
public class GetEffectivePeriodsResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private RecordKey recordKey;

    /**
     * Starts as an empty list, but the setter replaces it with whatever list it is given, null
     * included, so callers cannot count on a non-null list.
     */
    private List<EffectivePeriod> effectivePeriods = new ArrayList<>();

    public RecordKey getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public List<EffectivePeriod> getEffectivePeriods() {
        return effectivePeriods;
    }

    public void setEffectivePeriods(List<EffectivePeriod> effectivePeriods) {
        this.effectivePeriods = effectivePeriods;
    }
}

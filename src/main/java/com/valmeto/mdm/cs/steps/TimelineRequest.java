package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.versioning.TimelineAction;

import java.util.Date;

/**
 * The timeline part of a write: the date that picks the period written, the period to write and
 * what to do with it.
 */
public class TimelineRequest {

    private final Date periodReferenceDate;

    private final EffectivePeriod effectivePeriod;

    private final TimelineAction timelineAction;

    public TimelineRequest(Date periodReferenceDate, EffectivePeriod effectivePeriod, TimelineAction timelineAction) {
        this.periodReferenceDate = periodReferenceDate;
        this.effectivePeriod = effectivePeriod;
        this.timelineAction = timelineAction;
    }

    public Date getPeriodReferenceDate() {
        return periodReferenceDate;
    }

    public EffectivePeriod getEffectivePeriod() {
        return effectivePeriod;
    }

    public TimelineAction getTimelineAction() {
        return timelineAction;
    }
}

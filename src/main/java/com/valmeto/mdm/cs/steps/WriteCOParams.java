/*
 * Holds the options of one write in mutable fields with plain accessors, so a caller fills one
 * instance and the write reads it back; no setter checks, copies or rejects its argument, and
 * every object-typed field starts null.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.versioning.TimelineAction;

import java.util.Date;
import java.util.List;

/**
 * The parameters of a composite-object write: the source system the records are put for, the
 * interaction (passed back by each SIF call, so that later calls join it), the period written, the
 * task comment and attachments, and the switches of the write. Triggers, tokenizing and hierarchy
 * updates are on unless turned off; a write is in a task context only when told so.
 */
public class WriteCOParams {

    /**
     * Null until set, so code reading the period must allow for a write that was given none.
     */
    private EffectivePeriod effectivePeriod;
    private String interactionId;
    private Date periodReferenceDate;
    private String recordState;
    private String systemName;
    private String taskComment;
    /**
     * Stored by reference: setTaskAttachments keeps the caller's list and getTaskAttachments hands
     * back that same list, so a later change to it from either side is seen by the write.
     */
    private List<String> taskAttachments;
    private TimelineAction timelineAction;
    /**
     * Boxed so that null, its starting value, stays distinct from an explicit 0; a caller that
     * unboxes it without a null check gets a NullPointerException.
     */
    private Long unmodifiedSince;
    /**
     * These flags are set in field initializers, not in a constructor, so every instance begins
     * with them on and only a setter call with false turns one off.
     */
    private boolean triggerEnabled = true;
    private boolean autoTokenizeEnabled = true;
    private boolean hierarchyUpdateEnabled = true;
    private boolean taskContext;

    public EffectivePeriod getEffectivePeriod() {
        return effectivePeriod;
    }

    public void setEffectivePeriod(EffectivePeriod effectivePeriod) {
        this.effectivePeriod = effectivePeriod;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public Date getPeriodReferenceDate() {
        return periodReferenceDate;
    }

    public void setPeriodReferenceDate(Date periodReferenceDate) {
        this.periodReferenceDate = periodReferenceDate;
    }

    public String getRecordState() {
        return recordState;
    }

    public void setRecordState(String recordState) {
        this.recordState = recordState;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getTaskComment() {
        return taskComment;
    }

    public void setTaskComment(String taskComment) {
        this.taskComment = taskComment;
    }

    /**
     * Gives null, not an empty list, when no list was set.
     */
    public List<String> getTaskAttachments() {
        return taskAttachments;
    }

    public void setTaskAttachments(List<String> taskAttachments) {
        this.taskAttachments = taskAttachments;
    }

    public TimelineAction getTimelineAction() {
        return timelineAction;
    }

    public void setTimelineAction(TimelineAction timelineAction) {
        this.timelineAction = timelineAction;
    }

    public Long getUnmodifiedSince() {
        return unmodifiedSince;
    }

    public void setUnmodifiedSince(Long unmodifiedSince) {
        this.unmodifiedSince = unmodifiedSince;
    }

    public boolean isTriggerEnabled() {
        return triggerEnabled;
    }

    public void setTriggerEnabled(boolean triggerEnabled) {
        this.triggerEnabled = triggerEnabled;
    }

    public boolean isAutoTokenizeEnabled() {
        return autoTokenizeEnabled;
    }

    public void setAutoTokenizeEnabled(boolean autoTokenizeEnabled) {
        this.autoTokenizeEnabled = autoTokenizeEnabled;
    }

    public boolean isHierarchyUpdateEnabled() {
        return hierarchyUpdateEnabled;
    }

    public void setHierarchyUpdateEnabled(boolean hierarchyUpdateEnabled) {
        this.hierarchyUpdateEnabled = hierarchyUpdateEnabled;
    }

    public boolean isTaskContext() {
        return taskContext;
    }

    public void setTaskContext(boolean taskContext) {
        this.taskContext = taskContext;
    }
}

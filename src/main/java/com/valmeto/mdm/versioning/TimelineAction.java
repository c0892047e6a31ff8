package com.valmeto.mdm.versioning;

/**
 * What a write does to the timeline of a version-enabled record: create a new period, or keep,
 * copy or move the period found at the reference date.
 */
public enum TimelineAction {
    CREATE_PERIOD, KEEP_PERIOD, COPY_PERIOD, MOVE_PERIOD
}

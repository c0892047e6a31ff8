package com.valmeto.mdm.spi.externalcall;

/**
 * The points of a composite-service request at which an external web-service hook may be called:
 * for a CO or a view, before everything, around validation, and after everything.
 */
public enum ServicePhase {
    READ_VIEW_BEFORE_EVERYTHING,
    READ_CO_BEFORE_EVERYTHING,
    READ_CO_AFTER_EVERYTHING,
    READ_VIEW_AFTER_EVERYTHING,
    WRITE_VIEW_BEFORE_EVERYTHING,
    WRITE_VIEW_BEFORE_VALIDATE,
    WRITE_VIEW_AFTER_VALIDATE,
    WRITE_VIEW_AFTER_EVERYTHING,
    WRITE_CO_BEFORE_EVERYTHING,
    WRITE_CO_BEFORE_VALIDATE,
    WRITE_CO_AFTER_VALIDATE,
    WRITE_CO_AFTER_EVERYTHING,
    PREVIEW_MERGE_CO_BEFORE_EVERYTHING,
    PREVIEW_MERGE_CO_AFTER_EVERYTHING
}

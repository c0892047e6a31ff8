package com.valmeto.mdm.backfill;

/**
 * What a record is loaded for: to read it, or to write it, when its rows are locked until the
 * transaction ends.
 */
public enum BackfillUsageType {
    READ, WRITE
}

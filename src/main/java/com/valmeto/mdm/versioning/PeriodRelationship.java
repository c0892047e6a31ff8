/*
 * Outcomes of Period.compareTo, with helpers that group them into overlap, contiguous, gap and
 * key-mismatch cases.
 */
package com.valmeto.mdm.versioning;

enum PeriodRelationship {

    SAME_EFFECTIVE_DATES,
    CONTIGUOUS,
    ADJUST_START_DATE,
    ADJUST_END_DATE,
    ENCLOSED,
    SPLIT,
    HAS_GAP,
    DIFFFENT_VERSION_KEY;

    /**
     * Only the four partial or full overlaps count; SAME_EFFECTIVE_DATES is not treated as an
     * overlap type.
     */
    boolean isOverlapType() {
        switch (this) {
            case ADJUST_START_DATE:
            case ADJUST_END_DATE:
            case ENCLOSED:
            case SPLIT:
                return true;
            
            default: 
                return false;
        }
    }
    
    boolean isContiguous() {
        switch (this) {
            case CONTIGUOUS:
                return true;
            default:
                return false;
        }
    }

    boolean isGap() {
        return this == HAS_GAP;
    }
    
    boolean hasSameVersionKey() {
        return this != DIFFFENT_VERSION_KEY;
    }
    
}

/*
 * Classifies how a new effective-date period relates to an existing cross-reference row, and can
 * move its own bounds to match that row. Every stored or compared bound first goes through
 * getNotNullStartDate or getNotNullEndDate, so a missing start or end means the period is open on
 * that side. compareTo first checks that the row shares this period's system and source key,
 * unless told to ignore them. It then tries the overlap predicates, then contiguity, then gap, in
 * a fixed order and returns the first match.
 */
package com.valmeto.mdm.versioning;

import com.valmeto.mdm.boc.XrefRow;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.util.UberUtil;

import java.sql.Timestamp;

public class Period {
	
    /**
     * Sentinels stand in for null bounds, so all comparisons below work on two real timestamps and
     * never on null.
     */
    static final Timestamp BEGINNING_OF_TIME = VersioningUtil.getBeginningOfTime();
    static final Timestamp END_OF_TIME = VersioningUtil.getEndOfTime();
    
    private String m_sourceKey;
    public String m_rowidSystem;
    private Timestamp m_startDate;
    private Timestamp m_endDate;
    
	/**
	 * Both bounds are normalised here, so the getters and all predicates can rely on non-null
	 * dates.
	 */
	public Period(String pkeySrcObject, String rowidSystem, Timestamp startDate, Timestamp endDate) {
        m_sourceKey = pkeySrcObject;
        m_rowidSystem = rowidSystem;
        m_startDate = getNotNullStartDate(startDate);
        m_endDate = getNotNullEndDate(endDate);
    }

    Timestamp getStartDate() { return m_startDate; }
    Timestamp getEndDate() { return m_endDate; }

    /**
     * Strict comparison: if this period starts exactly on the existing end date, it is not after
     * that row.
     */
    boolean isAfter(XrefRow existingPeriod) {
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        return m_startDate.after(existingEndDate);
    }

    boolean isBefore(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
        return m_endDate.before(existingStartDate);
    }
    
    /**
     * Order decides the result when several predicates hold. Identical dates also satisfy
     * encloses, so SAME_EFFECTIVE_DATES is tested first. With this period Jan 1–31 and an existing
     * row Jan 10–31, encloses and overlapsWithStartDateOf are both false-free candidates, but
     * ENCLOSED wins because encloses is tried before it.
     */
    PeriodRelationship compareTo(XrefRow existingXrefPeriod, boolean ignoreVersion) {

        // We expect that all contiguous or update records should have the same system_row_id and source_key
        if (!ignoreVersion && !sameVersionKey(existingXrefPeriod)) {
            return PeriodRelationship.DIFFFENT_VERSION_KEY;
        }

        /////////////////////////////////////////////////////////////////////
        // Overlaps and contiguous comparisons
        /////////////////////////////////////////////////////////////////////
        if (hasTheSameEffectiveDatesOf(existingXrefPeriod)) {
            return PeriodRelationship.SAME_EFFECTIVE_DATES;

        } else if (encloses(existingXrefPeriod)) {
            return PeriodRelationship.ENCLOSED;

        } else if (splits(existingXrefPeriod)) {
            return PeriodRelationship.SPLIT;

        } else if (overlapsWithStartDateOf(existingXrefPeriod)) {
            return PeriodRelationship.ADJUST_START_DATE;

        } else if (overlapsWithEndDateOf(existingXrefPeriod)) {
            return PeriodRelationship.ADJUST_END_DATE;

        } else if (contiguousWith(existingXrefPeriod)) {
            return PeriodRelationship.CONTIGUOUS;

        // There is unhandled gap
        } else if (hasAGapWith(existingXrefPeriod)) {
            return PeriodRelationship.HAS_GAP;

        // Should never get here
        } else {
            // Not expected: a period lying before or after the existing one is either CONTIGUOUS
            // (one shiftDate step reaches or passes the other bound) or HAS_GAP.
            throw new SipRuntimeException("Coding error. Period relationship scenario not covered.");
        }
    }

    boolean startDateIsAfterStartDateOf(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
        return m_startDate.after(existingStartDate);
    }

    boolean endDateIsBeforeEndDateOf(XrefRow existingPeriod) {
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        return m_endDate.before(existingEndDate);
    }

    /**
     * Copies the row's normalised bound, so a null start on the row becomes BEGINNING_OF_TIME
     * here.
     */
    void replaceStartDateWithStartDateOf(XrefRow existingPeriod) {
        m_startDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    }

    void replaceEndDateWithEndDateOf(XrefRow existingPeriod) {
        m_endDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
    }
    
    /**
     * Both the system id and the source key must match after trimming; a mismatch on either one
     * gives false.
     */
    boolean sameVersionKey(XrefRow existingXrefPeriod) {
        return UberUtil.equalsTrimmed(m_rowidSystem, existingXrefPeriod.getRowidSystem())
        		&& UberUtil.equalsTrimmed(m_sourceKey, existingXrefPeriod.getSourceKey().toString());
    }

    boolean hasTheSameEffectiveDatesOf(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        if(m_startDate.equals(existingStartDate) && m_endDate.equals(existingEndDate)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Identical dates count as an overlap because encloses is inclusive. Contiguous or gapped
     * periods do not count.
     */
    public boolean overlapsWith(XrefRow existingPeriod) {
        return encloses(existingPeriod) || splits(existingPeriod)
                || overlapsWithStartDateOf(existingPeriod) || overlapsWithEndDateOf(existingPeriod);
    }
    
    /**
     * Inclusive at both ends, so a shared start or end date still counts as enclosing.
     */
    private boolean encloses(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        return beforeOrEqual(m_startDate, existingStartDate) && afterOrEqual(m_endDate, existingEndDate);
    }

    /**
     * Strict at both ends: if a bound is shared, this is not a split, and compareTo falls through
     * to an enclose or adjust case.
     */
    private boolean splits(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());

        // S...........E
        //      s...e
        if(m_startDate.after(existingStartDate) && m_endDate.before(existingEndDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This period starts on or before the existing start, reaches at least that start, and ends
     * before the existing end.
     */
    private boolean overlapsWithStartDateOf(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        return beforeOrEqual(m_startDate, existingStartDate)
        		&& afterOrEqual(m_endDate, existingStartDate)
        		&& m_endDate.before(existingEndDate);
    }

    /**
     * Mirror of overlapsWithStartDateOf: this period covers the existing end but ends after the
     * existing start.
     */
    private boolean overlapsWithEndDateOf(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        // S...........E
        //      s...........e
        return beforeOrEqual(m_startDate, existingEndDate)
        		&& afterOrEqual(m_endDate, existingEndDate)
        		&& m_endDate.after(existingStartDate);
    }

    /**
     * True when this period lies entirely on one side of the row and one shiftTimestamp step from
     * its facing bound reaches or passes the row's bound. Example: if one step is a day, an end of
     * Jan 9 shifted to Jan 10 reaches a start of Jan 10.
     */
    private boolean contiguousWith(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());

        // S....E
        //         s....e
    	// or updated starts in the second day
    	
        return (m_endDate.before(existingStartDate) && afterOrEqual(VersioningUtil.shiftTimestamp(m_endDate, 1), existingStartDate))
        		|| (m_startDate.after(existingEndDate) && beforeOrEqual(VersioningUtil.shiftTimestamp(m_startDate, -1), existingEndDate));
    }

    /**
     * Same one-sided test as contiguousWith, but the shifted bound must still fall short of the
     * row's bound, leaving uncovered time between them.
     */
    private boolean hasAGapWith(XrefRow existingPeriod) {
    	Timestamp existingStartDate = getNotNullStartDate(existingPeriod.getPeriodStartDate());
    	Timestamp existingEndDate = getNotNullEndDate(existingPeriod.getPeriodEndDate());
        // S....E
        //            s....e
        return (m_endDate.before(existingStartDate) && VersioningUtil.shiftDate(m_endDate, 1).before(existingStartDate))
        		|| (m_startDate.after(existingEndDate) && VersioningUtil.shiftDate(m_startDate, -1).after(existingEndDate));
    }

    /**
     * Null means the period is unbounded at that end.
     */
    public static Timestamp getNotNullStartDate(Timestamp startDate) {
        return startDate == null ? BEGINNING_OF_TIME : startDate; 
    }

    public static Timestamp getNotNullEndDate(Timestamp endDate) {
        return endDate == null ? END_OF_TIME : endDate;
    }

    /**
     * Relies on Timestamp.equals, which also compares nanoseconds.
     */
    static boolean beforeOrEqual(Timestamp t1, Timestamp t2) {
        return t1.equals(t2) || t1.before(t2);
    }

    static boolean afterOrEqual(Timestamp t1, Timestamp t2) {
        return t1.equals(t2) || t1.after(t2);
    }
    
    /**
     * Absolute difference in milliseconds, whatever the order of the arguments. For example, 1000
     * and 4000 give 3000.
     */
    public static long getDistance(Timestamp firstDate, Timestamp secondDate) {
        return Math.abs(firstDate.getTime() - secondDate.getTime());
    }
    
}

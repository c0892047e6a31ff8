/*
 * Classifies a business object's existing cross-reference rows against one incoming period, so
 * versioning code can decide how the new period fits the timeline. The constructor does all the
 * work once. It sorts rows that share the incoming version key by hub state and records which rows
 * overlap the incoming period. It widens a copy of that period over overlapping active rows and
 * derives gap, contiguity, betweenness and nearest-neighbour facts. With a reference time and a
 * non-zero timeline action, it also finds the active row covering that time, its adjacent rows and
 * the move periods; callers then read the results through getters.
 */
package com.valmeto.mdm.versioning;

import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.util.UberUtil;
import com.quanotro.sif.message.HubStateIndicator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class OverlappingXrefList {
    private static final Logger g_log = Logger.getLogger(OverlappingXrefList.class);

    /**
     * Hub state codes are cached as boxed Integers so they can be compared with equals against the
     * Integer returned by getHubStateIndicator.
     */
    private static final Integer ACTIVE = HubStateIndicator.ACTIVE.getValue();
    private static final Integer PENDING = HubStateIndicator.PENDING.getValue();
    private static final Integer DELETED = HubStateIndicator.DELETED.getValue();
    /**
     * Filled only with rows whose version key matches the incoming period; rows with other keys
     * can still land in the overlapping lists below.
     */
    private final List<XrefRow> m_activeXrefs = new ArrayList<>();
    private final List<XrefRow> m_pendingXrefs = new ArrayList<>();
    private final List<XrefRow> m_deletedXrefs = new ArrayList<>();
    /**
     * Each entry pairs an overlapping row with its relationship to the incoming period, sorted by
     * that row's hub state.
     */
    private final List<OverlappingPeriod> m_overlappingActivePeriods = new ArrayList<>();
    private final List<OverlappingPeriod> m_overlappingPendingPeriods = new ArrayList<>();
    private final List<OverlappingPeriod> m_overlappingDeletedPeriods = new ArrayList<>();
    /**
     * Taken from the same-key row with the highest hub state value seen; on ties the first such
     * row wins.
     */
    private Object m_origRowidObjectOfPeriods = null;
    private boolean m_hasExistingPeriods = false;
    private boolean m_hasAGapWithActivePeriods = false;
    private boolean m_isBetweenActivePeriods = false;
    /**
     * True only when at least one active or pending row exists and every one of them is a gap
     * under the cross-version comparison.
     */
    private boolean m_gapExists = false;
    private final Period m_incomingPeriod;
    /**
     * Starts equal to the incoming period and is widened to cover each overlapping active row; for
     * example, incoming 10..20 overlapping an active 5..15 becomes 5..20.
     */
    private final Period m_expandedPeriod;
    private XrefRow m_rightAdjacentXref = null;
    private XrefRow m_leftAdjacentXref = null;
    private boolean m_hasAdjacentPeriod = false;
    /**
     * Closest active rows wholly before or after the incoming period, chosen by
     * Period.getDistance; on equal distances the first one found is kept.
     */
    private XrefRow m_nearestActiveLeft = null;
    private XrefRow m_nearestActiveRight = null;
    private final Timestamp m_periodReferenceTime;
    private boolean m_isPeriodContextSourceKey = false;
    int m_timelineAction = 0;
    /**
     * Filled only when timeline action information is initialized; otherwise it stays empty.
     */
    private final List<TimelineEffectivePeriod> m_moveEffectivePeriods = new ArrayList<>();
    private boolean m_activeXrefFoundForGivenReferenceTime = false;
    private boolean m_pendingXrefFoundForGivenReferenceTime = false;
    private boolean m_deletedXrefFoundForGivenReferenceTime = false;


    public OverlappingXrefList(String incomingPkeySrcObject,
                               String incomingRowidSystem,
                               Timestamp incomingStartDate,
                               Timestamp incomingEndDate,
                               BaseObjectRow boRow, Timestamp periodReferenceTime,
                               int timelineAction) {

        // Two separate Period objects are needed because m_expandedPeriod is mutated during
        // initialization while m_incomingPeriod must keep the caller's dates.
        m_incomingPeriod = new Period(incomingPkeySrcObject, incomingRowidSystem, incomingStartDate, incomingEndDate);
        m_expandedPeriod = new Period(incomingPkeySrcObject, incomingRowidSystem, incomingStartDate, incomingEndDate);
        m_periodReferenceTime = periodReferenceTime;
        m_timelineAction = timelineAction;
        // With no base object or no rows, initialization is skipped, so every list stays empty,
        // every flag stays false and every row reference stays null.
        if (boRow != null && !boRow.getXrefRows().isEmpty()) {
            initialize(m_incomingPeriod, boRow.getXrefRows());
        }
    }


    public Object getOrigRowidObjectOfPeriods() {
        return m_origRowidObjectOfPeriods;
    }


    public List<OverlappingPeriod> getOverlappingActiveXrefs() {
        return m_overlappingActivePeriods;
    }


    /**
     * Reports whether a pending row overlapping the expanded period belongs to a different
     * interaction, returning on the first such row.
     */
    public boolean isPeriodLocked(Long interactionId) {
        for (XrefRow pendingXref : m_pendingXrefs) {
            // Uses the expanded period, so a pending row that touches only an overlapping active
            // row's span still counts as overlapping.
            PeriodRelationship relationship = m_expandedPeriod.compareTo(pendingXref, false);
            if (relationship.isOverlapType()) {
                if (!UberUtil.safeEqual(interactionId, pendingXref.getInteractionId())) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean hasActiveXrefs()
    {
        return !m_activeXrefs.isEmpty();
    }


    public List<XrefRow> getActiveXrefs()
    {
        return m_activeXrefs;
    }


    public boolean hasExistingPeriods()
    {
        return m_hasExistingPeriods;
    }


    private boolean hasOverlappingActivePeriods() {
        return !m_overlappingActivePeriods.isEmpty();
    }


    boolean hasOverlappingPendingPeriods() {
        return !m_overlappingPendingPeriods.isEmpty();
    }


    boolean hasAGapInActivePeriods() {
        return m_hasAGapWithActivePeriods;
    }


    boolean isBetweenActivePeriods() {
        return m_isBetweenActivePeriods;
    }


    /**
     * Returns the first deleted same-key row whose start and end dates both equal the given dates,
     * or null if none matches.
     */
    XrefRow findEffectiveDateInDeletedPeriods(Timestamp startDate, Timestamp endDate) {
        if (g_log.isDebugEnabled()) {
            g_log.debug(String.format("Looking for startDate: %s endDate: %s in deleted list", startDate, endDate));
        }

        for (XrefRow deletedXref : m_deletedXrefs) {
            if (g_log.isDebugEnabled()) {
                g_log.debug(String.format("RowidXref: %s state: %d startDate: %s endDate: %s",
                        deletedXref.getRowidXref(),
                        deletedXref.getHubStateIndicator(),
                        deletedXref.getPeriodStartDate(),
                        deletedXref.getPeriodEndDate()));
            }
            // Both dates must match exactly; because normalizedPeriodDates may have truncated
            // limit dates, callers must compare against the truncated form.
            if (UberUtil.safeEqual(startDate, deletedXref.getPeriodStartDate())
                    && UberUtil.safeEqual(endDate, deletedXref.getPeriodEndDate())
                    && deletedXref.getHubStateIndicator().equals(DELETED)) {
                if (g_log.isDebugEnabled()) {
                    g_log.debug(String.format("Found period. RowidXref: %s", deletedXref.getRowidXref()));
                }
                return deletedXref;
            }
        }

        g_log.debug("A matching period was not found in the deleted periods");
        return null;
    }


    /**
     * Start for a period that begins just after the incoming period ends, its end date shifted
     * forward one step by shiftTimestamp.
     */
    Timestamp getAdjustedStartDate() {
        return VersioningUtil.shiftTimestamp(m_incomingPeriod.getEndDate(), 1);
    }


    /**
     * End for a period that stops just before the incoming period starts, its start date shifted
     * back one step.
     */
    Timestamp getAdjustedEndDate() {
        return VersioningUtil.shiftTimestamp(m_incomingPeriod.getStartDate(), -1);
    }

    /**
     * Must run only once from the constructor, since it appends to the lists and widens
     * m_expandedPeriod without resetting them.
     */
    private void initialize(Period incomingPeriod, List<XrefRow> xrefs) {
        boolean incomingIsContiguousToAnActivePeriod = false;
        boolean incomingComesBeforeAnActivePeriod = false;
        boolean incomingComesAfterAnActivePeriod = false;
        boolean incomingHasActivePeriodsWithDifferentEffectiveDate = false;
        Integer currentSavedState = null;
        // Starts true and is cleared by any active or pending row that is not a gap, so it stays
        // true only if all such rows are gaps.
        boolean gapIndicator = true;
        boolean isActiveOrPendingXrefExists = false;

        // MAX_VALUE sentinels ensure the first active row found on each side always becomes the
        // nearest.
        long leftDistance = Long.MAX_VALUE;
        long rightDistance = Long.MAX_VALUE;

        // Runs before the main loop, so its relationship checks see each row's dates before
        // normalizedPeriodDates truncates them.
        if (m_periodReferenceTime != null && m_timelineAction != 0) {
            initializeTimelineActionInformation(incomingPeriod, m_periodReferenceTime, xrefs);
        }

        for (XrefRow existingXrefPeriod : xrefs) {

            // The false flag yields the same-version comparison; the cross-version result with
            // true is computed separately for the gap check.
            PeriodRelationship relationship = incomingPeriod.compareTo(existingXrefPeriod, false);
            if (g_log.isDebugEnabled()) {
                g_log.debug(String.format("relationship: %s state: %d startDate: %s endDate: %s",
                        relationship,
                        existingXrefPeriod.getHubStateIndicator(),
                        existingXrefPeriod.getPeriodStartDate(),
                        existingXrefPeriod.getPeriodEndDate()));
            }

            if (relationship.hasSameVersionKey()) {
                m_hasExistingPeriods = true;
                Integer existingXrefState = existingXrefPeriod.getHubStateIndicator();
                // A null saved state takes the first same-key row; afterwards only a strictly
                // higher state value replaces it.
                if ((currentSavedState == null) || (currentSavedState.compareTo(existingXrefState) < 0)) {
                    m_origRowidObjectOfPeriods = existingXrefPeriod.getOrigRowidObject();
                    currentSavedState = existingXrefState;
                }

                if (existingXrefState.equals(ACTIVE)) {
                    m_activeXrefs.add(existingXrefPeriod);
                } else if (existingXrefState.equals(PENDING)) {
                    m_pendingXrefs.add(existingXrefPeriod);
                } else if (existingXrefState.equals(DELETED)) {
                    m_deletedXrefs.add(existingXrefPeriod);
                } else {
                    // Any state other than active, pending or deleted aborts construction with a
                    // runtime exception.
                    throw new SipRuntimeException("Data error. Hub state indicator value of xref is invalid.");
                }
                // Mutates the row itself, after this row's relationship has already been computed
                // from its original dates.
                normalizedPeriodDates(existingXrefPeriod);
            }

            Integer existingXrefState = existingXrefPeriod.getHubStateIndicator();
            // Compared regardless of version key, so any active or pending row can clear the gap
            // indicator.
            PeriodRelationship relationshipWithDifferentversion = incomingPeriod.compareTo(existingXrefPeriod, true);

            if (existingXrefState.equals(ACTIVE) ||
                    existingXrefState.equals(PENDING)) {
                isActiveOrPendingXrefExists = true;
                if (!relationshipWithDifferentversion.isGap()) {
                    gapIndicator = false;
                }
            }
            if (relationship.isOverlapType()) {
                OverlappingPeriod overlappingPeriod = new OverlappingPeriod(relationship, existingXrefPeriod);
                if (existingXrefPeriod.getHubStateIndicator().equals(ACTIVE)) {
                    m_overlappingActivePeriods.add(overlappingPeriod);
                    // Each bound is widened independently, so only an earlier start or a later end
                    // from the active row is copied.
                    if (m_expandedPeriod.startDateIsAfterStartDateOf(existingXrefPeriod)) {
                        m_expandedPeriod.replaceStartDateWithStartDateOf(existingXrefPeriod);
                    }
                    if (m_expandedPeriod.endDateIsBeforeEndDateOf(existingXrefPeriod)) {
                        m_expandedPeriod.replaceEndDateWithEndDateOf(existingXrefPeriod);
                    }

                } else if (existingXrefPeriod.getHubStateIndicator().equals(PENDING)) {
                    m_overlappingPendingPeriods.add(overlappingPeriod);
                } else if (existingXrefPeriod.getHubStateIndicator().equals(DELETED)) {
                    m_overlappingDeletedPeriods.add(overlappingPeriod);
                } else {
                    throw new SipRuntimeException("Data error. Hub state indicator value of xref is invalid.");
                }
            }

            // Set when some same-key active row differs in effective dates from the incoming
            // period; the flag is checked first so it is only set once.
            if (!incomingHasActivePeriodsWithDifferentEffectiveDate &&
                    relationship.hasSameVersionKey() &&
                    !relationship.equals(PeriodRelationship.SAME_EFFECTIVE_DATES) &&
                    existingXrefPeriod.getHubStateIndicator().equals(ACTIVE)) {
                incomingHasActivePeriodsWithDifferentEffectiveDate = true;
            }

            if (!incomingIsContiguousToAnActivePeriod &&
                    relationship.isContiguous() &&
                    existingXrefPeriod.getHubStateIndicator().equals(ACTIVE)) {
                incomingIsContiguousToAnActivePeriod = true;
            }

            // Not restricted to same-key rows; any active row lying wholly after the incoming
            // period is a candidate for the nearest right neighbour.
            if (m_incomingPeriod.isBefore(existingXrefPeriod) &&
                    existingXrefPeriod.getHubStateIndicator().equals(ACTIVE)) {
                long dist = Period.getDistance(m_incomingPeriod.getEndDate(), existingXrefPeriod.getPeriodStartDate());
                if (dist < rightDistance) {
                    m_nearestActiveRight = existingXrefPeriod;
                    rightDistance = dist;
                }
                incomingComesBeforeAnActivePeriod = true;
            }
            // Mirror of the check above, measuring from the incoming start back to the active
            // row's end.
            if (m_incomingPeriod.isAfter(existingXrefPeriod) &&
                    existingXrefPeriod.getHubStateIndicator().equals(ACTIVE)) {
                long dist = Period.getDistance(m_incomingPeriod.getStartDate(), existingXrefPeriod.getPeriodEndDate());
                if (dist < leftDistance) {
                    m_nearestActiveLeft = existingXrefPeriod;
                    leftDistance = dist;
                }
                incomingComesAfterAnActivePeriod = true;
            }

        }

        if ((gapIndicator == true) && (isActiveOrPendingXrefExists == true)) {
            m_gapExists = true;
        }

        // A gap with active periods needs an active same-key row with different dates that neither
        // overlaps nor touches the incoming period; for example, incoming 10..20 with active
        // 30..40 only.
        if (hasExistingPeriods() &&
                incomingHasActivePeriodsWithDifferentEffectiveDate &&
                !hasOverlappingActivePeriods() &&
                !incomingIsContiguousToAnActivePeriod) {
            m_hasAGapWithActivePeriods = true;
        }

        // True when active rows lie on both sides, such as active 1..5 and 30..40 around incoming
        // 10..20.
        m_isBetweenActivePeriods = incomingComesBeforeAnActivePeriod && incomingComesAfterAnActivePeriod;
    }

    /**
     * Records which same-key active, pending or deleted row covers the reference time and builds
     * the move periods from the active rows.
     */
    private void initializeTimelineActionInformation(Period incomingPeriod, Timestamp periodReferenceTime, List<XrefRow> xrefs) {
        List<XrefRow> activeXrefList = new ArrayList<>();
        for (XrefRow xref : xrefs) {
            if (HubStateUtil.isActive(xref)) {
                // Once an active row covering the reference time is found, later active rows are
                // skipped entirely and are not added to activeXrefList.
                if (isPeriodContextSourceKey(incomingPeriod, xref) && !m_activeXrefFoundForGivenReferenceTime) {
                    m_isPeriodContextSourceKey = true;
                    m_activeXrefFoundForGivenReferenceTime = isPeriodWithinContext(periodReferenceTime, xref);
                    if (m_activeXrefFoundForGivenReferenceTime) {
                        checkForAdjacentPeriodWithinContext(xrefs, xref);
                        initializeMovePeriods(xref, incomingPeriod);
                    } else {
                        // Active context rows that do not cover the reference time are kept for
                        // the combined move period, including ones seen before the covering row
                        // was found.
                        activeXrefList.add(xref);
                    }
                }
            } else if (HubStateUtil.isPending(xref)) {
                // Unlike the active branch, pending and deleted rows require a matching version
                // key; the system check in isPeriodContextSourceKey does not apply.
                if (incomingPeriod.sameVersionKey(xref)) {
                    if (isPeriodWithinContext(periodReferenceTime, xref)) {
                        m_pendingXrefFoundForGivenReferenceTime = true;
                    }
                }
            } else if (HubStateUtil.isDeleted(xref)) {
                if (incomingPeriod.sameVersionKey(xref)) {
                    if (isPeriodWithinContext(periodReferenceTime, xref)) {
                        m_deletedXrefFoundForGivenReferenceTime = true;
                    }
                }
            } else {
                throw new IllegalStateException("Invalid hub state indicator");
            }
        }
        // Active xrefs outside the reference time are collected into a single move period
        if (!activeXrefList.isEmpty()) {
            TimelineEffectivePeriod moveEffectivePeriods = new TimelineEffectivePeriod(activeXrefList);
            m_moveEffectivePeriods.add(moveEffectivePeriods);
        }
    }

    /**
     * A row is in context if it has the incoming version key, or for any row whenever the incoming
     * system passes PeriodOverlapProcessor.isSMOS.
     */
    private boolean isPeriodContextSourceKey(Period incomingPeriod, XrefRow xref) {
        boolean isPeriodContextSourceKey = incomingPeriod.sameVersionKey(xref);
        if (isPeriodContextSourceKey) {
            return true;
        }
        return com.valmeto.mdm.versioning.PeriodOverlapProcessor.isSMOS(incomingPeriod.m_rowidSystem);
    }

    /**
     * Null row bounds are replaced by the values from Period.getNotNullStartDate and
     * getNotNullEndDate, and both ends are inclusive, so a reference time equal to either date
     * counts.
     */
    private boolean isPeriodWithinContext(Timestamp referenceTime, XrefRow xref) {
        Timestamp startDate = Period.getNotNullStartDate(xref.getPeriodStartDate());
        Timestamp endDate = Period.getNotNullEndDate(xref.getPeriodEndDate());
        return Period.afterOrEqual(referenceTime, startDate) && Period.beforeOrEqual(referenceTime, endDate);
    }

    /**
     * Scans all active rows for neighbours that touch the context row; when several match on one
     * side, the last one scanned is kept.
     */
    private void checkForAdjacentPeriodWithinContext(List<XrefRow> xrefList, XrefRow xrefInContext) {
        for (XrefRow xref : xrefList) {
            if (xref.getHubStateIndicator() == HubStateIndicator.ACTIVE.getValue()) {
                // A left neighbour's end shifted forward one step must equal the context row's
                // start; rows with an open end are skipped.
                if (xref.getPeriodEndDate() != null && Period.getNotNullEndDate(VersioningUtil.shiftTimestamp(xref.getPeriodEndDate(), 1)).equals(Period.getNotNullStartDate(xrefInContext.getPeriodStartDate()))) {
                    m_hasAdjacentPeriod = true;
                    m_leftAdjacentXref = xref;
                }
                // A right neighbour's start shifted back one step must equal the context row's
                // end; rows with an open start are skipped.
                if (xref.getPeriodStartDate() != null && Period.getNotNullStartDate(VersioningUtil.shiftTimestamp(xref.getPeriodStartDate(), -1)).equals(Period.getNotNullEndDate(xrefInContext.getPeriodEndDate()))) {
                    m_hasAdjacentPeriod = true;
                    m_rightAdjacentXref = xref;
                }
            }
        }
    }


    /**
     * Marks the move period as an update of existing data only when the incoming period has
     * exactly the row's effective dates.
     */
    private void initializeMovePeriods(XrefRow xref, Period incomingPeriod) {
        boolean isUpdateExistingData = incomingPeriod.hasTheSameEffectiveDatesOf(xref);
        TimelineEffectivePeriod moveEffectivePeriods = new TimelineEffectivePeriod(xref);
        moveEffectivePeriods.setIsUpdateExistingData(isUpdateExistingData);
        m_moveEffectivePeriods.add(moveEffectivePeriods);
    }

    /**
     * Replaces period dates that use the period date limit with their truncated form.
     */
    private void normalizedPeriodDates(XrefRow existingXrefPeriod) {
        // Each bound is checked separately, so a row may have only its start or only its end
        // rewritten.
        if (VersioningUtil.isUsingPeriodDateLimit(existingXrefPeriod.getPeriodStartDate())) {
            Timestamp unboundedDate = VersioningUtil.getTruncatedTimestamp(existingXrefPeriod.getPeriodStartDate());
            existingXrefPeriod.setPeriodStartDate(unboundedDate);
        }
        if (VersioningUtil.isUsingPeriodDateLimit(existingXrefPeriod.getPeriodEndDate())) {
            Timestamp unboundedDate = VersioningUtil.getTruncatedTimestamp(existingXrefPeriod.getPeriodEndDate());
            existingXrefPeriod.setPeriodEndDate(unboundedDate);
        }
    }

    /**
     * Holds at most one move period for the covering active row plus at most one combining the
     * other context active rows.
     */
    public List<TimelineEffectivePeriod> getMoveEffectivePeriods() {
        return m_moveEffectivePeriods;
    }

    public boolean isPeriodContextSourceKey() {
        return m_isPeriodContextSourceKey;
    }

    public Period getIncomingPeriod() {
        return m_incomingPeriod;
    }

    public XrefRow getLeftAdjacentXref() {
        return m_leftAdjacentXref;
    }

    public XrefRow getRightAdjacentXref() {
        return m_rightAdjacentXref;
    }

    public boolean hasAdjacentPeriod() {
        return m_hasAdjacentPeriod;
    }

    public boolean isActiveXrefFoundForGivenReferenceTime() {
        return m_activeXrefFoundForGivenReferenceTime;
    }

    public boolean isPendingXrefFoundForGivenReferenceTime() {
        return m_pendingXrefFoundForGivenReferenceTime;
    }

    public boolean isDeletedXrefFoundForGivenReferenceTime() {
        return m_deletedXrefFoundForGivenReferenceTime;
    }

    public boolean isGapExists() {
        return m_gapExists;
    }

    /**
     * Null when no active row lies wholly before the incoming period or initialization was
     * skipped.
     */
    public XrefRow getActiveLeft() {
        return m_nearestActiveLeft;
    }

    public XrefRow getActiveRight() {
        return m_nearestActiveRight;
    }
}

package com.valmeto.mdm.versioning;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.vers.TimelineGranularity;
import com.quanotro.sif.message.HubStateIndicator;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class VersioningUtil
{
	/**
	 * Timeline granularity of the current thread, so that each call to
	 * VersioningUtil.sameDate(date1, date2) need not come with an additional TimelineGranularity parameter.
	 */
	private static ThreadLocal<TimelineGranularity> timelineGranularity = new ThreadLocal<TimelineGranularity>();
	
	static public void setupContext(TimelineGranularity value)
	{
		// The value stays with this thread until replaced, so pooled threads keep whatever was set
		// last.
		timelineGranularity.set(value);
	}
	
	static public void setupContext(ConnectionData connectionData) throws ReposException
	{
		timelineGranularity.set(MetaDataUtils.getMrmRepository(connectionData).getReposSettings().getTimelineGranularity());
	}
	
	static public TimelineGranularity getTimelineGranularity()
	{
		return timelineGranularity.get();
	}
	
	public static boolean sameDate(Date d1, Date d2)
	{
		// The granularity is passed through as is, which is null if setupContext was never called
		// on this thread.
		return com.quanotro.common.vers.VersioningUtil.sameDate(d1, d2, timelineGranularity.get());
	}
	
	/**
	 * It determines whether the period is valid or not
	 * 
	 * @param startDate
	 *            start date of the effective period -- only date
	 * @param endDate
	 *            end date of the effective period -- only date
	 * @return true if the start and end dates of the period are valid. false,
	 *         otherwise.
	 */
	public static boolean isPeriodValid(Timestamp startDate, Timestamp endDate) {
		// A null bound means an open-ended period, which is always valid. An equal start and end
		// is also valid.
		if (endDate == null || startDate == null)
			return true;
		if (startDate.after(endDate)) {
			return false;
		}
		return true;
	}

	/**
	 * It determines whether the period is current at effective date.
	 * 
	 * @param startDate
	 *            start date of the effective period
	 * @param endDate
	 *            end date of the effective period
	 * @return true if the effective date is between start date and end date of
	 *         the effective period. false, otherwise.
	 */
	public static boolean isCurrentEffectivePeriod(Timestamp startDate,
			Timestamp endDate) {

		// Now is truncated to the granularity, so at day granularity a period ending today is
		// still current. Both bounds are inclusive, and a null bound is open.
		Timestamp ts = getTruncatedTimestamp(new Date());
		if (startDate == null || startDate.equals(ts)
				|| startDate.before(ts)) {
			if (endDate == null
					|| (endDate.equals(ts) || endDate.after(ts))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * It determines whether the date is at or beyond the beginning of time or the end of time
	 * 
	 * @param timestamp
	 *            date to which the check is performed
	 */
	public static boolean isUsingPeriodDateLimit(Timestamp timestamp) {
		
		if (timestamp == null)
			return false;
				
		// Both limits are inclusive. A null timestamp is never treated as a limit.
		return timestamp.equals(Period.BEGINNING_OF_TIME) || timestamp.before(Period.BEGINNING_OF_TIME) ||
			   timestamp.equals(Period.END_OF_TIME) || timestamp.after(Period.END_OF_TIME);
		
	}

	/**
	 * Compute the aggregate start date based on the provided XREF entries.
	 * For multiple XREF entries in a particular source system, the latest
	 * previous to the record's effective date is the aggregate start date. For
	 * the record's active source system, the start date of the previous period
	 * is considered.
	 * 
	 * @param xrefs
	 * @param effectiveDate
	 *            required to determine previous periods
	 * @param smosRowid
	 *            rowid used to identify the SMOS record; may be null
	 * @param isHmEnabled
	 * @return null if the current period is the active period or no other
	 *         previous period exists. if multiple XREF entries exist for a
	 *         particular source system, return the day after the latest end
	 *         period entry before the effective date
	 */
	public static Timestamp calculateAggregateStartDate(List<XrefRow> xrefs,
			Timestamp effectiveDate, String smosRowid, boolean isHmEnabled) {
		// Empty input is rejected up front with a message naming this calculation.
		if (xrefs.isEmpty()) {
			throw new IllegalArgumentException(
					"Collection of xrefs is empty. Can't calculate aggregate date"); //$NON-NLS-1$
		}
		// The baseline is the latest start among pending-or-higher or SMOS xrefs that cover the
		// effective date. The loop below can only move it later.
		Timestamp latestStartDate = getLatestStartPeriod(xrefs, effectiveDate, smosRowid,
				isHmEnabled);

		Timestamp aggregateStartDate = latestStartDate;

		for (XrefRow xref : xrefs) {
			if (includeInAggregateDateCalculation(xref, smosRowid, isHmEnabled)) {
				if (xref.getPeriodEndDate() != null) {
					// SSA_START_DATE = CASE WHEN END_DATE < EFF_DATE THEN
					// (END_DATE + 1) END
					if (xref.getPeriodEndDate().before(effectiveDate)) {
						// always show the latest end date of periods before the
						// effective date
						if (latestStartDate == null || xref.getPeriodEndDate().compareTo(latestStartDate) >= 0) {
							Timestamp startDate = shiftTimestamp(
									xref.getPeriodEndDate(), 1);
							if (aggregateStartDate != null) {
								if (startDate.after(aggregateStartDate)) {
									aggregateStartDate = startDate;
								}	
							} else {
								aggregateStartDate = startDate;
							}	
						}
					}
				}
			}
		}
		return aggregateStartDate;
	}

	/**
	 * Compute the aggregate end date based on the provided XREF entries. For
	 * multiple XREF entries in a particular source system, the earliest after
	 * the record's effective date is the aggregate end date. For the record's
	 * active source system, the start date of the next period is considered
	 * 
	 * @param xrefs
	 * @param effectiveDate
	 *            required to determine next periods
	 * @param smosRowid
	 *            rowid used to identify the SMOS record; may be null
	 * @param isHmEnabled
	 * @return null if the current period is the active period or no other
	 *         next period exists. if multiple XREF entries exist for a
	 *         particular source system, return the day before the earliest
	 *         start period entry after the effective date
	 */
	public static Timestamp calculateAggregateEndDate(List<XrefRow> xrefs,
			Timestamp effectiveDate, String smosRowid, boolean isHmEnabled) {
		if (xrefs.isEmpty()) {
			throw new IllegalArgumentException(
					"Collection of xrefs is empty. Can't calculate aggregate date"); //$NON-NLS-1$
		}
		// This mirrors the start calculation. With an effective date of 10 March, an xref starting
		// 20 March gives 19 March at day granularity, unless an earlier bound exists.
		Timestamp earliestEndPeriod = getEarliestEndPeriod(xrefs, effectiveDate, smosRowid,
				isHmEnabled);
		Timestamp aggregateEndPeriod = earliestEndPeriod;

		for (XrefRow xref : xrefs) {
			if (includeInAggregateDateCalculation(xref, smosRowid, isHmEnabled)) {
				if (xref.getPeriodStartDate() != null) {
					// SSA_END_DATE = CASE WHEN START_DATE > EFF_DATE THEN (START_DATE - 1) END
					if (xref.getPeriodStartDate().after(effectiveDate)) {
						// always show the earliest start date of periods after the effective date
						if (earliestEndPeriod == null || xref.getPeriodStartDate().compareTo(earliestEndPeriod) <= 0) {
							Timestamp endDate = shiftTimestamp(xref.getPeriodStartDate(), -1);							
							if (aggregateEndPeriod != null) {
								if (endDate.before(aggregateEndPeriod)) {
									aggregateEndPeriod = endDate;
								}	
							} else {					
								aggregateEndPeriod = endDate;
							}	
						}
					}				
				}
			}
		}
		return aggregateEndPeriod;
	}

	/**
	 * Determine if the specified xref collection is locked by another
	 * interactionId
	 * 
	 * lock is only held by another interaction when the following is true:
	 * xref.currentPeriod is pending and xref.interactionId is not blank and is
	 * not equal to the supplied interactionId, and xrefs.aggregatePeriod
	 * overlaps with xref.currentPeriod
	 * 
	 * @param xrefs
	 * @param inputInteractionId
	 * @param effectiveDate
	 *            required to determine previous periods
	 * @param smosRowid
	 *            rowid used to identify the SMOS record; may be null
	 * @param isHmEnabled
	 * @return true if a pending xref of another interaction overlaps the aggregate period
	 */
	@SuppressWarnings("null")
	public static boolean calculateLockedByInteractionId(
			List<XrefRow> xrefs, long inputInteractionId, Timestamp effectiveDate,
			String smosRowid, boolean isHmEnabled) {

		if (xrefs.isEmpty()) {
			throw new IllegalArgumentException(
					"Collection of xrefs is empty. Can't calculate record is locked");
		}

		// determine the Aggregate Period (union of intervals at
		// justPreviousEffDate and justPostEffDate)
		Timestamp earliestEndPeriod = getEarliestEndPeriod(xrefs, effectiveDate, smosRowid,
				isHmEnabled);
		Timestamp latestStartPeriod = getLatestStartPeriod(xrefs, effectiveDate, smosRowid,
				isHmEnabled);

		// A missing bound widens the aggregate period to the time limits, so an open side overlaps
		// any xref on that side.
		if (earliestEndPeriod == null) {
			earliestEndPeriod = Period.END_OF_TIME;
		}

		if (latestStartPeriod == null) {
			latestStartPeriod = Period.BEGINNING_OF_TIME;
		}

		Timestamp xrefEntryStartDate = null;
		Timestamp xrefEntryEndDate = null;
		// A null xref bound is treated as the matching time limit.
		for (XrefRow xref : xrefs) {
			// determine the xref period:
			xrefEntryStartDate = xref.getPeriodStartDate() != null ? xref.getPeriodStartDate()
					: Period.BEGINNING_OF_TIME;
			xrefEntryEndDate = xref.getPeriodEndDate() != null ? xref.getPeriodEndDate()
					: Period.END_OF_TIME;

			// Only a pending xref of a different, non-null interaction can lock, so the caller's
			// own interaction never locks itself. The four inclusive checks cover an xref inside
			// the aggregate period, an xref around it, its start inside it, and its end inside it.
			if (xref.getHubStateIndicator() == HubStateIndicator.PENDING.getValue()
					&& xref.getInteractionId() != null
					&& xref.getInteractionId().longValue() != inputInteractionId) {
				// then return "has interaction lock"
				// if the Aggregate Period of the record overlaps with the xref
				// period
				if ((xrefEntryStartDate.compareTo(latestStartPeriod) >= 0
						&& xrefEntryEndDate.compareTo(earliestEndPeriod) <= 0)
						|| (xrefEntryStartDate.before(latestStartPeriod) && xrefEntryEndDate
								.after(earliestEndPeriod))
						|| (xrefEntryStartDate.compareTo(earliestEndPeriod) <= 0 && xrefEntryStartDate
								.compareTo(latestStartPeriod) >= 0)
						|| (xrefEntryEndDate.compareTo(latestStartPeriod) >= 0 && xrefEntryEndDate
								.compareTo(earliestEndPeriod) <= 0)) {
					// The first overlapping xref decides the result and ends the loop.
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * converts a given effective date to a timestamp based on the timeline granularity. Removes time portion 
	 * from effective date if granularity is set to day.
	 * 
	 * @param effectiveDate
	 *            effective date as a date
	 * @return the effective date with time removed for timeline granularity as day
	 * */
	public static Timestamp truncateEffectiveTimestamp(Date effectiveDate) {
		if (effectiveDate == null) {
			return null;
		}
		Date truncatedEffectiveDate = truncateEffectiveDate(effectiveDate);
		// Only the millisecond value is carried into the Timestamp.
		long time = truncatedEffectiveDate.getTime();		
		return new Timestamp(time);
	}

	/**
	 * truncates a given effective date based on the timeline granularity. Removes time portion from effective date if granularity is set to day
	 * 
	 * @param effectiveDate
	 *            effective date as a date
	 * @return the effective date with time removed for timeline granularity as day
	 * */
	public static Date truncateEffectiveDate(Date effectiveDate) {
		if (effectiveDate == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(effectiveDate);
		// This needs setupContext on the current thread, or the granularity is null and this
		// throws. At day granularity, 14:30 on 10 March becomes 00:00 on 10 March.
		calendar = DateUtils.truncate(calendar, timelineGranularity.get().getGranularityValue());
		Date date = new Date();
		date.setTime(calendar.getTimeInMillis());
		return date;
	}
	
	/**
	 * converts a given effective date to java util date based on the timeline granularity. Removes time portion 
	 * from effective date if granularity is set to day.
	 * 
	 * @param date
	 *            effective date
	 * @return the effective date with time removed for timeline granularity as day
	 * */
	public static Date getTruncatedDate(Date date)
	{
		if(date == null) return null;
		Timestamp truncated = getTruncatedTimestamp(new Timestamp(date.getTime()));
		return truncated == null ? null : new Date(truncated.getTime());
	}
	
	/**
	 * truncates a given effective date to java sql timestamp based on the timeline granularity.
	 * 
	 * @param date
	 *            effective date
	 * @return the effective date with time removed for timeline granularity as day
	 * */
	public static Timestamp getTruncatedTimestamp(Date date)
	{
		if(date == null) return null;
		return getTruncatedTimestamp(new Timestamp(date.getTime()));
	}

	/**
	 * truncates a given effective date based on the timeline granularity.
	 * 
	 * @param timestamp
	 *            effective date
	 * @return the effective date with time removed for timeline granularity as day
	 * */
	public static Timestamp getTruncatedTimestamp(Timestamp timestamp) {

		// Values at or before BEGINNING_OF_TIME, or after END_OF_TIME, map to null. END_OF_TIME
		// itself is still truncated and returned.
		if(timestamp == null ||timestamp.equals(Period.BEGINNING_OF_TIME)
				|| timestamp.before(Period.BEGINNING_OF_TIME)
				|| timestamp.after(Period.END_OF_TIME))
		{
			return null;
		}
		
		return truncateEffectiveTimestamp(timestamp);
		
	}
	
	/**
	 * Returns a begin of time date
	 * 
	 * @return begin of time date
	 */
	public static Timestamp getBeginningOfTime() {
		// This is midnight in the default time zone and calendar, so the exact instant depends on
		// the JVM settings.
		return getTruncatedTimestamp(1, Calendar.JANUARY, 1);
	}

	/**
	 * Returns an end of time date
	 * 
	 * @return end of time date
	 */
	public static Timestamp getEndOfTime() {
		return getTruncatedTimestamp(9999, Calendar.DECEMBER, 31);
	}

	private static Timestamp getTruncatedTimestamp(int year, int month, int date) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Timestamp(cal.getTimeInMillis());
	}
	
	public static Timestamp getMaxDatabaseSupportedTimestamp() {
		Calendar cal = Calendar.getInstance();
		// This fixed value is the ceiling returned when a shift runs past END_OF_TIME.
		cal.setTimeInMillis(253402318799000L);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * Shift the date by the specified number of steps of the timeline granularity
	 * 
	 * @param date
	 *            date to be shifted
	 * @param steps
	 *            number of steps to shift by; negative values shift into the past
	 * @return date shifted date
	 */
	public static Date shiftDate(Date date, int steps) {
		// This goes through shiftTimestamp, so the same capping, truncation and null results
		// apply.
		Timestamp shifted = shiftTimestamp(new Timestamp(date.getTime()), steps);
		return shifted == null ? null : new Date(shifted.getTime());
	}
	

	/**
	 * Shift the timestamp by the specified number of steps of the timeline granularity
	 * 
	 * @param timestamp
	 *            date to be shifted
	 * @param steps
	 *            number of steps to shift by; negative values shift into the past
	 * @return date shifted date
	 */
	public static Timestamp shiftTimestamp(Timestamp timestamp, int steps) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(timestamp);
		// The granularity value is a Calendar field, so steps are added in that unit. Setup must
		// have run on this thread first, or the null granularity throws a NullPointerException.
		cal.add(timelineGranularity.get().getGranularityValue(), steps);	
		Timestamp shifted = new Timestamp(cal.getTimeInMillis());
		
		// A shift that crosses END_OF_TIME is capped at the database maximum instead of being
		// truncated. Truncating would turn a value past END_OF_TIME into null.
		if (!timestamp.after(Period.END_OF_TIME) && shifted.after(Period.END_OF_TIME) )
		{
			return getMaxDatabaseSupportedTimestamp();
		}
		else if(timestamp.after(Period.END_OF_TIME))
		{
			throw new IllegalArgumentException("Unsupported timestamp : " + (timestamp==null?"NULL":timestamp.toString()));
		}		
		
		// The result is truncated, so a shift landing at or before BEGINNING_OF_TIME yields null.
		return getTruncatedTimestamp(shifted);
		
	}

	private static Timestamp getLatestStartPeriod(List<XrefRow> xrefs,
			Timestamp effectiveDate, String smosRowid, boolean isHmEnabled) {
		if (xrefs.isEmpty()) {
			throw new IllegalArgumentException(
					"Collection of xrefs is empty. Can't calculate latest start period");
		}

		Timestamp maxStartDate = null;
		for (XrefRow xref : xrefs) {
			if (includeInFindingEarliestOrLatestDate(smosRowid, isHmEnabled,
					xref, effectiveDate)) {
				if (xref.getPeriodStartDate() != null) {
					if (maxStartDate != null) {
						if (xref.getPeriodStartDate().after(maxStartDate)) {
							// The strict comparison means a tie keeps the first maximum found.
							maxStartDate = xref.getPeriodStartDate();
						}
					} else {
						maxStartDate = xref.getPeriodStartDate();
					}
				}
			}
		}

		return maxStartDate;
	}

	private static Timestamp getEarliestEndPeriod(List<XrefRow> xrefs,
			Timestamp effectiveDate, String smosRowid, boolean isHmEnabled) {
		if (xrefs.isEmpty()) {
			throw new IllegalArgumentException(
					"Collection of xrefs is empty. Can't calculate earliest end period");
		}

		Timestamp minEndDate = null;
		for (XrefRow xref : xrefs) {
			if (includeInFindingEarliestOrLatestDate(smosRowid, isHmEnabled,
					xref, effectiveDate)) {
				if (xref.getPeriodEndDate() != null) {
					if (minEndDate != null) {
						if (xref.getPeriodEndDate().before(minEndDate)) {
							// The strict comparison means a tie keeps the first minimum found.
							minEndDate = xref.getPeriodEndDate();
						}
					} else {
						minEndDate = xref.getPeriodEndDate();
					}
				}
			}
		}

		return minEndDate;
	}

	private static boolean includeInFindingEarliestOrLatestDate(
			String smosRowid, boolean isHmEnabled, XrefRow xref,
			Timestamp effectiveDate) {
		boolean useXref = false;
		// A row counts if its hub state is pending or higher, or if it is the SMOS row when
		// smosRowid is given. In both cases it must also cover the effective date.
		if (xref.getHubStateIndicator() >= HubStateIndicator.PENDING.getValue()) {
			useXref = true;
		} else if (smosRowid != null
				&& HubStateUtil.isSmosRecord(smosRowid, isHmEnabled, xref)) {
			useXref = true;
		}

		return useXref && xref.isIncludesEffectiveDate(effectiveDate);
	}

	private static boolean includeInAggregateDateCalculation(XrefRow xref,
			String smosRowid, boolean isHmEnabled) {
		// Active rows always count. SMOS and pending-deleted rows count only when smosRowid is
		// given.
		return (HubStateIndicator.ACTIVE.getValue() == xref
				.getHubStateIndicator())
				|| (smosRowid != null && (HubStateUtil.isSmosRecord(
						smosRowid, isHmEnabled, xref) || HubStateUtil
						.isPendingDeletedRecord(smosRowid, isHmEnabled, xref)));
	}
}

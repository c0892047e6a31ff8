/*
 * Answers an effective-periods request for one base-object record by reading the start and end
 * dates of its cross-reference rows, either current or as of a history date, and folding them into
 * non-overlapping periods. process checks the request and table, and getEffectivePeriods builds
 * the table name and query and passes the rows to getEffectivePeriodsOfDataObjects. That method
 * turns each row into a start event and an end event in a sorted set, and computeEffectiveperiods
 * sweeps the set into consecutive periods. Periods inside a deleted row's span are then dropped,
 * and the open-ended bound dates are turned back into nulls.
 */
package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ObjectDataObject;
import com.torsanor.cmx.server.datalayer.access.queries.data.QueryCriteriaGetEffectivePeriods;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.StringUtil;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.GetEffectivePeriodsRequest;
import com.quanotro.sif.message.mrm.GetEffectivePeriodsResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class GetEffectivePeriodsProcessor extends RequestProcessorAdaptor {
    public static final String PERIOD_START_DATE = "PERIOD_START_DATE"; //$NON-NLS-1$
    public static final String PERIOD_END_DATE = "PERIOD_END_DATE"; //$NON-NLS-1$
    public static final String DELETED_IND = "DELETED_IND"; //$NON-NLS-1$
    /**
     * Marker value in the DELETED_IND column; a row carrying it marks a span whose wholly covered
     * periods are removed from the result.
     */
    public static final int DELETED_IND_VALUE = -999999999;

    /** Request information */
    private GetEffectivePeriodsRequest getEffectivePeriodsRequest;
    private static final Logger log = Logger.getLogger(GetEffectivePeriodsProcessor.class);

    /**
     * Used in place of a null start or end so that every period can be compared and sorted;
     * correctDatesToNull maps them back to null before the response is built.
     */
    public static final Date MIN_POSSIBLE_DATE = VersioningUtil.getBeginningOfTime();
    public static final Date MAX_POSSIBLE_DATE = VersioningUtil.getMaxDatabaseSupportedTimestamp();

    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        // The request is kept in a field because validateRequest reads it for its error text, so
        // it must be assigned before that call.
        getEffectivePeriodsRequest = (GetEffectivePeriodsRequest) request;

        GetEffectivePeriodsResponse response = new GetEffectivePeriodsResponse();

        // Rejects a table that is not a base object before any history or database check runs.
        validateRequest();

        Date historyDate = getEffectivePeriodsRequest.getHistoryDate();
        // History lookups read a separate history cross-reference table, so a history date is
        // refused with SIP-14131 when the table's history indicator is not true.
        if (historyDate != null
                && !BooleanUtil.isTrue(table().baseObject().getMetaData().getHistoryIndicator()
                        .intValue())) {

            //History requested but history is not configured for the table
            throw new SipRuntimeException("SIP-14131", table().table().getPhysicalName(), null, null); //$NON-NLS-1$
        }
        String rowid = table().rowid();
        // With no rowid no query runs, and the response is returned with neither record key nor
        // periods set.
        if (rowid != null) {
            DataAccessManager dataAccessManager = new DataAccessManager(getConnectionData());

            String tableName = table().table().getPhysicalName();

            try {
                ArrayList<EffectivePeriod> effectivePeriods = getEffectivePeriods(historyDate, rowid,
                        dataAccessManager, tableName);

                response.setRecordKey(getEffectivePeriodsRequest.getRecordKey());
                response.setEffectivePeriods(effectivePeriods);
            } catch (DataAccessException e) {
                // Database failures are wrapped as SIP-14119, with the request appended as
                // context.
                throw new SipRuntimeException("SIP-14119", null, table(), e).appendContext(request);
            }
        }

        return response;
    }

    /**
     * Find all effective period for RowIdObject in specific table.
     * 
     * @param historyDate
     * @param rowid
     * @param dataAccessManager
     * @param tableName
     * @return
     * @throws DataAccessException
     */
    public static ArrayList<EffectivePeriod> getEffectivePeriods(Date historyDate, String rowid,
            DataAccessManager dataAccessManager, String tableName) throws DataAccessException {
        Timestamp historySqlDate = null;
        // A history date switches the query to the history cross-reference table, using the suffix
        // from TableType, and is passed on as a SQL timestamp. Without a history date, the current
        // _XREF table is read and the criteria's history flag is false.
        if (historyDate != null) {
            tableName += TableType.XREF_HISTORY.getTableSuffix();
            historySqlDate = new Timestamp(historyDate.getTime());
        } else {
            tableName += "_XREF"; //$NON-NLS-1$
        }

        QueryCriteriaGetEffectivePeriods criteria = new QueryCriteriaGetEffectivePeriods(
                tableName, historyDate != null);
        // The rowid is padded with StringUtil.padRowid before it is set as the match value.
        criteria.setRowidObject(StringUtil.padRowid(rowid));
        criteria.setHistoryDate(historySqlDate);
        List<ObjectDataObject> dataObjectList = dataAccessManager.loadDataObjects(DataObjectType.OBJECT,
                criteria);
        return getEffectivePeriodsOfDataObjects(dataObjectList);
    }

    public static ArrayList<EffectivePeriod> getEffectivePeriodsOfDataObjects(
            List<ObjectDataObject> dataObjectList) throws DataAccessException {
        // Each row adds one start event and one end event to this set. A null start or end is
        // replaced by MIN_POSSIBLE_DATE or MAX_POSSIBLE_DATE, so every event has a date to sort
        // on.
        TreeSet<EffectivePeriodDateChange> dateSet = new TreeSet<EffectivePeriodDateChange>();
        for (ObjectDataObject objectDataObject : dataObjectList) {
            Timestamp sqlDate = (Timestamp) objectDataObject.getColumnObject(PERIOD_START_DATE);
            EffectivePeriod perriod = new EffectivePeriod();

            if (sqlDate != null) {
                perriod.setStartDate(new Date(sqlDate.getTime()));
            } else {
                perriod.setStartDate(MIN_POSSIBLE_DATE);
            }
            sqlDate = (Timestamp) objectDataObject.getColumnObject(PERIOD_END_DATE);
            if (sqlDate != null) {
                perriod.setEndDate(new Date(sqlDate.getTime()));
            } else {
                perriod.setEndDate(MAX_POSSIBLE_DATE);
            }
            // Each constructor inserts the new event into dateSet itself. For starts on the same
            // date, only the one whose period ends latest stays (see addToSortedSet).
            new EffectivePeriodDateChange(true, perriod, dateSet);
            new EffectivePeriodDateChange(false, perriod, dateSet);
        }
        // Periods are computed from all rows, deleted ones included; deleted spans are applied
        // only afterwards.
        List<EffectivePeriod> effetivePeriods = computeEffectiveperiods(dateSet);

        // For each row marked with DELETED_IND_VALUE, every computed period lying wholly inside
        // that row's span is removed, with both bounds inclusive. Periods that only partly overlap
        // it are kept whole. For example, a deleted span 5..10 removes 5..10 and 6..8 but keeps
        // 1..4 and 8..12.
        for (ObjectDataObject objectDataObject : dataObjectList) {
            Number deletedInd = (Number) objectDataObject.getColumnObject(DELETED_IND);
            if (deletedInd != null && deletedInd.intValue() == DELETED_IND_VALUE) {
                Timestamp sqlDate = (Timestamp) objectDataObject.getColumnObject(PERIOD_START_DATE);
                EffectivePeriod deletedPerriod = new EffectivePeriod();

                if (sqlDate != null) {
                    deletedPerriod.setStartDate(new Date(sqlDate.getTime()));
                } else {
                    deletedPerriod.setStartDate(MIN_POSSIBLE_DATE);
                }
                sqlDate = (Timestamp) objectDataObject.getColumnObject(PERIOD_END_DATE);
                if (sqlDate != null) {
                    deletedPerriod.setEndDate(new Date(sqlDate.getTime()));
                } else {
                    deletedPerriod.setEndDate(MAX_POSSIBLE_DATE);
                }

                // The iterator's remove is used so that the list can shrink while it is being
                // walked.
                Iterator<EffectivePeriod> periodIt = effetivePeriods.iterator();
                while (periodIt.hasNext()) {
                    EffectivePeriod period = periodIt.next();
                    if (period.getStartDate().compareTo(deletedPerriod.getStartDate()) >= 0
                            && period.getEndDate().compareTo(deletedPerriod.getEndDate()) <= 0) {
                        periodIt.remove();
                    }
                }
            }
        }

        ArrayList<EffectivePeriod> correctedPeriods = new ArrayList<EffectivePeriod>();
        // Convert MIN_POSSIBLE_DATE and MAX_POSSIBLE_DATE to nulls
        for (EffectivePeriod effectivePeriod : effetivePeriods) {
            correctedPeriods.add(correctDatesToNull(effectivePeriod));
        }
        return correctedPeriods;
    }

    /*
    * Convert MIN_POSSIBLE_DATE to null as start date and MAX_POSSIBLE_DATE to null as end date If dates were not
    * corrected we will have MIN_POSSIBLE_DATE as start date and MAX_POSSIBLE_DATE as end date that doesn't look well
    * on client side
    */
    private static EffectivePeriod correctDatesToNull(EffectivePeriod period) {
        // Returns a new period and leaves the given one unchanged. A bound at or beyond a sentinel
        // becomes null, so a row with neither date yields a period with both dates null.
        EffectivePeriod result = new EffectivePeriod();

        result.setStartDate(MIN_POSSIBLE_DATE.compareTo(period.getStartDate()) >= 0 ? null : period
                .getStartDate());

        result.setEndDate(MAX_POSSIBLE_DATE.compareTo(period.getEndDate()) <= 0 ? null : period
                .getEndDate());

        return result;
    }

    /**
     * Sweeps the events in date order and emits a period from each event to the next, so
     * overlapping rows are split at every boundary. contigueEndDate holds the latest period end
     * seen on start events; an end event on that date is consumed as the closing bound. Counting
     * one shiftDate step as 1: rows 1..10 and 5..20 give events S1 S5 E10 E20 and yield 1..4,
     * 5..10, 11..20. Rows 1..10 and 20..30 yield 1..10 and 20..30, and the gap is not reported.
     */
    private static List<EffectivePeriod> computeEffectiveperiods(
            TreeSet<EffectivePeriodDateChange> dateSet) {
        List<EffectivePeriod> result = new ArrayList<EffectivePeriod>();

        Calendar calendar = Calendar.getInstance();

        Date contigueEndDate = MIN_POSSIBLE_DATE;
        // The event and period listings are built only when debug logging is on; dates print as
        // day/month/year.
        if (log.isDebugEnabled()) {
            /* prepare sorted list for debug output, do't do it in production */
            log.debug("Sorted dates"); //$NON-NLS-1$
            for (EffectivePeriodDateChange effectivePeriodDateChange : dateSet) {
                String logString = effectivePeriodDateChange.isStart() + "\t"; //$NON-NLS-1$
                if (effectivePeriodDateChange.getDate() != null) {
                    calendar.setTime(effectivePeriodDateChange.getDate());
                    logString += String.format("%1$te/%1$tm/%1$tY", calendar); //$NON-NLS-1$
                } else {
                    logString += "unbounded"; //$NON-NLS-1$
                }
                log.debug(logString);
            }
        }

        // Each pass removes the first event. A period is added only if another event remains after
        // it, so a lone trailing event adds nothing.
        while (!dateSet.isEmpty()) {
            EffectivePeriod perriod = new EffectivePeriod();
            EffectivePeriodDateChange startDateChange = dateSet.pollFirst();
            // A start event opens the segment on its own date and may raise contigueEndDate. An
            // end event opens it one step after its date, because that date already closed the
            // previous segment.
            if (startDateChange.isStart()) {
                perriod.setStartDate(startDateChange.getDate());
                if (startDateChange.getEndDate().after(contigueEndDate))
                    contigueEndDate = startDateChange.getEndDate();
            } else {
                perriod.setStartDate(VersioningUtil.shiftDate(startDateChange.getDate(), 1));
            }

            if (!dateSet.isEmpty()) {
                EffectivePeriodDateChange endDateChange = dateSet.first();
                if (endDateChange.isStart()) {
                    // A following start closes the segment one step before its date. If that puts
                    // the end before the start, no period is added, e.g. an end on 10 followed by
                    // a start on 11 would give 11..10. That start is not removed here, so the next
                    // pass opens with it.
                    perriod.setEndDate(VersioningUtil.shiftDate(endDateChange.getDate(), -1));
                    if (perriod.getStartDate() != null && perriod.getEndDate() != null
                            && perriod.getStartDate().after(perriod.getEndDate())) {
                        continue;
                    }
                    if (endDateChange.getEndDate().after(contigueEndDate))
                        contigueEndDate = endDateChange.getEndDate();
                } else {
                    perriod.setEndDate(endDateChange.getDate());
                    // Only an end equal to contigueEndDate is consumed. An earlier end stays in
                    // the set and opens the next segment just after its date.
                    if (endDateChange.getEndDate().equals(contigueEndDate)) {
                        dateSet.pollFirst();//discard closed period, because it is merged with last one.
                    }
                }
                result.add(perriod);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Output aggregated periods"); //$NON-NLS-1$

            for (EffectivePeriod effectivePeriod : result) {
                String logString = ""; //$NON-NLS-1$
                if (effectivePeriod.getStartDate() != null) {
                    calendar.setTime(effectivePeriod.getStartDate());
                    logString += String.format("%1$te/%1$tm/%1$tY", calendar); //$NON-NLS-1$
                } else {
                    logString += "unbounded"; //$NON-NLS-1$
                }
                logString += "\t-\t"; //$NON-NLS-1$
                if (effectivePeriod.getEndDate() != null) {
                    calendar.setTime(effectivePeriod.getEndDate());
                    logString += String.format("%1$te/%1$tm/%1$tY", calendar); //$NON-NLS-1$
                } else {
                    logString += "unbounded"; //$NON-NLS-1$
                }
                log.debug(logString);

            }
        }
        return result;
    }

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.READ;
    }

    /**
     * Only base-object tables are accepted; the error text names the requested object uid.
     */
    private void validateRequest() throws SipRuntimeException {
        if (!this.table().isBaseObject()) {
            throw SipRuntimeException.createNotExternalized("QuanotroObjectType not supported for this operation: " //$NON-NLS-1$
                    + getEffectivePeriodsRequest.getQuanotroObjectUid(), table(), null);
        }

    }

    /**
     * If startDate is null, replace it with minimal possible date. Used in effective period comparisson to extend time
     * range to infinity
     * 
     * @param aDate
     * @return date not null
     */
    public static Date notNullStartDate(Date aDate) {
        return aDate == null ? MIN_POSSIBLE_DATE : aDate;
    }

    /**
     * If endDate is null, replace it with max possible date. Used in effective period comparisson to extend time range
     * to infinity
     * 
     * @param aDate
     * @return date not null
     */
    public static Date notNullEndDate(Date aDate) {
        return aDate == null ? MAX_POSSIBLE_DATE : aDate;
    }

    /**
     * A null date means now, so inRange with no date tests the current moment.
     */
    public static Date toCurrentDate(Date aDate) {
        return aDate == null ? new Date() : aDate;
    }

    /**
     * Indicates that date in in effective period. Across period boundaries nulls are handled as a infinities.
     * 
     * @param period
     * @param aDate
     * @return true if inside of period
     */
    public static boolean inRange(EffectivePeriod period, Date aDate) {
        Date date = toCurrentDate(aDate);
        // Both bounds are inclusive, and null bounds act as open ends.
        return notNullStartDate(period.getStartDate()).compareTo(date) <= 0
                && notNullEndDate(period.getEndDate()).compareTo(date) >= 0;
    }

    public static boolean isSamePeriod(EffectivePeriod p1, EffectivePeriod p2) {
        // Null bounds and sentinel bounds compare equal, so a period with a null start matches one
        // starting at MIN_POSSIBLE_DATE.
        return notNullStartDate(p1.getStartDate()).equals(notNullStartDate(p2.getStartDate()))
                && notNullEndDate(p1.getEndDate()).equals(notNullEndDate(p2.getEndDate()));
    }

    /**
     * One boundary of an EffectivePeriod, either its start or its end, ordered by that date. It
     * keeps the period itself, so the sweep can read the period's end date from a start event.
     */
    public static class EffectivePeriodDateChange implements Comparable<EffectivePeriodDateChange> {
        private boolean isStart;
        private EffectivePeriod perriod;

        public EffectivePeriodDateChange(boolean isStart, EffectivePeriod perriod) {
            super();
            this.isStart = isStart;
            this.perriod = perriod;
        }

        public EffectivePeriodDateChange(boolean isStart, EffectivePeriod perriod, SortedSet<EffectivePeriodDateChange> dateSet) {
            this(isStart, perriod);
            addToSortedSet(dateSet);
        }

        public boolean isStart() {
            return isStart;
        }

        public Date getDate() {
            return isStart ? perriod.getStartDate() : perriod.getEndDate();
        }

        public Date getEndDate() {
            return perriod.getEndDate();
        }

        @Override
        public int compareTo(EffectivePeriodDateChange o) {
            // Events compare by date, and on a tie a start sorts before an end. Two starts or two
            // ends on the same date compare equal, so a sorted set keeps only one of them.
            int result = this.getDate().compareTo(o.getDate());
            if (result == 0 && this.isStart() ^ o.isStart()) {
                result = this.isStart() ? -1 : 1;
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality follows compareTo, so it matches events by date and kind, not by period.
            if (obj != null && obj instanceof EffectivePeriodDateChange) {
                return this.compareTo((EffectivePeriodDateChange) obj) == 0;
            } else {
                return false;
            }
        }

        private void addToSortedSet(SortedSet<EffectivePeriodDateChange> dateSet) {
            // For a start, an existing start on the same date is removed when this period ends
            // later. Otherwise add below finds the equal element and leaves the set unchanged. For
            // example, starts on 1 for 1..10 and 1..20 leave only the 1..20 start, in either
            // order. The loop breaks right after remove, so the set is not changed under a live
            // iteration. End events are not checked here; a second end on the same date is dropped
            // by add.
            if (isStart) {
                for (EffectivePeriodDateChange effectivePeriodDateChange : dateSet) {
                    if (equals(effectivePeriodDateChange)) {
                        if (this.getEndDate().after(effectivePeriodDateChange.getEndDate())) {
                            dateSet.remove(effectivePeriodDateChange);
                            break;
                        } else {
                            //We already have longer period don't add, shorter period
                            break;
                        }
                    }
                }
            }
            dateSet.add(this);
        }
    }

}

/*
 * Turns the stored history of one business entity into paged results, either as single change
 * events or as event counts grouped into time buckets. Each request walks the type tree: for the
 * given Simple and, recursively, for each Child of a Composite that the filter tree and its depth
 * allow, one DataLoader per configured ChangeType is asked for data. The answers are merged by
 * event id or by bucket start time. The change types, entity key, history period and pager are
 * fields filled by setters, and the public methods read them, so they are set before
 * getHistoryEvents or getEventGroups runs. The pager then picks a 1-based window from the merged
 * sequence, and changed objects the caller may not read are dropped from each event.
 */
package com.valmeto.mdm.cs.steps.history.provider;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Lookup;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.steps.event.ChangeType;
import com.valmeto.mdm.cs.util.DataLoadAndShowDecision;
import com.valmeto.mdm.sdo.co.base.ChangedObject;
import com.valmeto.mdm.sdo.co.base.HistoryEvent;
import com.valmeto.mdm.sdo.co.base.HistoryGroup;
import com.valmeto.mdm.sdo.co.base.HistoryItemPager;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.Pair;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.common.SAManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.map.LazyMap;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class ListHistoryEventsProvider {

    /**
     * AUTO is not a bucket size of its own: getEventGroups replaces it through defineGranularity,
     * and calculateEndDate rejects it.
     */
    public static enum Granularity {
        YEAR, QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE, AUTO
    }

    public static class ProviderFactory {
        /**
         * Looks up the repository database for the given ORS id and passes its connection data,
         * with the step context, to the package-private constructor; a failed lookup surfaces as
         * ReposException.
         */
        public ListHistoryEventsProvider create(String orsID, final StepContext stepContext) throws ReposException {
            return new ListHistoryEventsProvider(stepContext, ReposDatabase.getDatabaseById(orsID, false).getConnection());
        }
    }

    /**
     * Holds the newest and oldest event dates seen so far; either bound may be null when no loader
     * reported one.
     */
    static class DateRange {

        /**
         * Both bounds are null, so merging another range into it yields that range's bounds
         * unchanged; getDateRange starts from it.
         */
        static DateRange EMPTY = new DateRange(null, null);

        private final Date maxDate;

        private final Date minDate;

        /**
         * Parameter order is maximum first, then minimum.
         */
        DateRange(Date maxDate, Date minDate) {
            this.maxDate = maxDate;
            this.minDate = minDate;
        }

        /**
         * Widens the range to cover both inputs: the later of the two maxima and the earlier of
         * the two minima, each ignoring null. A null argument returns this same instance, and
         * otherwise a new object is built, so EMPTY itself is never altered.
         */
        DateRange mergeWith(DateRange other) {
            if (other == null) {
                return this;
            }

            return new DateRange(max(maxDate, other.maxDate), min(minDate, other.minDate));
        }

        /**
         * A single null yields the other date and two nulls yield null; min below mirrors this
         * with before instead of after.
         */
        private Date max(Date date1, Date date2) {
            if (date1 == null && date2 == null) {
                return null;
            }
            if (date1 == null) {
                return date2;
            }
            if (date2 == null) {
                return date1;
            }
            return date1.after(date2) ? date1 : date2;
        }

        private Date min(Date date1, Date date2) {
            if (date1 == null && date2 == null) {
                return null;
            }
            if (date1 == null) {
                return date2;
            }
            if (date2 == null) {
                return date1;
            }
            return date1.before(date2) ? date1 : date2;
        }

    }

    /**
     * Reverse natural String order, so events sort by descending id, compared as text character by
     * character.
     */
    private static final Comparator<String> EVENT_ID_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return s2.compareTo(s1);
        }
    };

    /**
     * Reverse numeric order, so bucket start times run newest first.
     */
    private static final Comparator<Long> TIME_COMPARATOR = new Comparator<Long>() {
        @Override
        public int compare(Long time1, Long time2) {
            return time2.compareTo(time1);
        }
    };

    private static final Logger LOG = Logger.getLogger(ListHistoryEventsProvider.class);

    private final SDOFactory sdoFactory;

    private final Repository repository;

    private final StepContext stepContext;

    private final ConnectionData connectionData;

    /**
     * Each change type selects one DataLoader; the results of all selected types are merged at
     * each level of the type tree.
     */
    private EnumSet<ChangeType> changeTypes;

    private BusinessEntityKey beKey;

    /**
     * Passed unchanged to every DataLoader; this class does not read it itself.
     */
    private EffectivePeriod historyPeriod;

    /**
     * Supplies the 1-based first record and the page size for both public methods, and must be set
     * before either runs.
     */
    private PagerWrapper pager;

    /**
     * Computes a bucket's end by adding one unit of the granularity to its start, in the default
     * time zone; for example, an HOUR bucket starting at 14:00 ends at 15:00, and a QUARTER bucket
     * is three months long.
     */
    private static Date calculateEndDate(Date startDate, ListHistoryEventsProvider.Granularity granularity) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        switch (granularity) {
            case YEAR:
                calendar.add(Calendar.YEAR, 1);
                break;
            case QUARTER:
                calendar.add(Calendar.MONTH, 3);
                break;
            case MONTH:
                calendar.add(Calendar.MONTH, 1);
                break;
            case WEEK:
                // Adding one to WEEK_OF_MONTH moves the date forward by seven days.
                calendar.add(Calendar.WEEK_OF_MONTH, 1);
                break;
            case DAY:
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case HOUR:
                calendar.add(Calendar.HOUR, 1);
                break;
            case MINUTE:
                calendar.add(Calendar.MINUTE, 1);
                break;
            // Reached only by AUTO, which getEventGroups resolves before any end date is computed.
            default:
                throw new UnsupportedOperationException(granularity + " is not supported in SQL");
        }

        return calendar.getTime();
    }

    /**
     * Default factory; setDataLoaderFactory replaces it, and each request asks it for a loader per
     * change type.
     */
    private DataLoader.DataLoaderFactory dataLoaderFactory = new DataLoader.DataLoaderFactory();

    /**
     * Takes the repository and builds the SDO factory from the step context once, so all results
     * are created through that context's helper context.
     */
    ListHistoryEventsProvider(StepContext stepContext, ConnectionData connectionData) {
        this.stepContext = stepContext;
        this.sdoFactory = new SDOFactory(this.stepContext.getHelperContext());
        this.repository = this.stepContext.getRepository();
        this.connectionData = connectionData;
    }

    public void setChangeTypes(EnumSet<ChangeType> changeTypes) {
        this.changeTypes = changeTypes;
    }

    public void setHistoryPeriod(EffectivePeriod historyPeriod) {
        this.historyPeriod = historyPeriod;
    }

    public void setBeKey(BusinessEntityKey beKey) {
        this.beKey = beKey;
    }

    public void setPager(PagerWrapper pager) {
        this.pager = pager;
    }

    public void setDataLoaderFactory(DataLoader.DataLoaderFactory dataLoaderFactory) {
        this.dataLoaderFactory = dataLoaderFactory;
    }

    /**
     * Loads all matching events first, so the record count reported is the full merged total, and
     * only then builds SDOs for the requested page. Example: with 25 events, first record 11 and
     * 10 records to return, the skip drops 10 events and the limit keeps events 11 to 20; first
     * record 31 gives an empty page, first record 0 and record count 25.
     */
    public HistoryItemPager getHistoryEvents(Simple simple, CoFilterNode filter) throws DataAccessException, StepException {
        Collection<DataLoader.Event> events = loadEvents(simple, filter);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loaded " + events.size() + " events for " + this.beKey.getName() + " " + this.beKey.getKey().getRowid());
        }

        List<HistoryEvent> result = new ArrayList<HistoryEvent>(events.size());
        // The pager's first record is 1-based, hence the minus one; skip and limit are lazy views
        // over the ordered collection.
        Iterable<DataLoader.Event> eventsPage = Iterables.limit(Iterables.skip(events, this.pager.getFirstRecord() - 1), this.pager.getRecordsToReturn());
        for (DataLoader.Event event : eventsPage) {
            HistoryEvent historyEvent = this.sdoFactory.create(HistoryEvent.class);
            historyEvent.setEventId(event.getEventId());
            historyEvent.setEventDate(event.getEventDate());
            historyEvent.setUser(event.getUser());
            // Change types become their toString forms, in the iteration order of the event's own
            // collection.
            List<String> changeTypes = FluentIterable.from(event.getChangeTypes()).transform(Functions.toStringFunction()).toList();
            historyEvent.setChangeType(changeTypes);

            List<ChangedObject> changedObjects = new ArrayList<ChangedObject>();

            Map<Pair<String, String>, Pair<String, String>> pairMap = event.getChangedObjects();
            for (Map.Entry<Pair<String, String>, Pair<String, String>> entry : pairMap.entrySet()) {

                Pair<String, String> nameAndId = entry.getKey();
                Pair<String, String> nameAndLabel = entry.getValue();

                // The permission check uses the changed object's full name from the value pair;
                // objects the caller may not read are left out, but the event itself is still
                // returned and counted.
                if (isNotAllowedToRead(stepContext, nameAndLabel.getObject1())) {
                    continue;
                }

                ChangedObject changedObject = this.sdoFactory.create(ChangedObject.class);
                changedObject.setName(nameAndLabel.getObject1());
                changedObject.setLabel(nameAndLabel.getObject2());

                Key key = this.sdoFactory.create(Key.class);
                // The row id comes from the second element of the key pair; the first element of
                // that pair is not used here.
                key.setRowid(nameAndId.getObject2());
                changedObject.setKey(key);

                changedObjects.add(changedObject);
            }
            // Ordering by name makes the output independent of the map's iteration order.
            Collections.sort(changedObjects, new Comparator<ChangedObject>() {
                @Override
                public int compare(ChangedObject o1, ChangedObject o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            historyEvent.setChangedObject(changedObjects);

            result.add(historyEvent);
        }
        // Now prepare result with appropriate header object
        HistoryItemPager historyPager = this.sdoFactory.create(HistoryItemPager.class);
        // An empty page reports first record 0 instead of the requested position.
        historyPager.setFirstRecord(result.isEmpty() ? 0 : this.pager.getFirstRecord());
        // Total before paging, so a client can derive the page count from it and the page size.
        historyPager.setRecordCount(events.size());
        historyPager.setEvent(result);
        historyPager.setPageSize(this.pager.getRecordsToReturn());

        return historyPager;
    }

    /**
     * Returns true when the current user lacks read access to the named type. A null context, an
     * empty name or a name that StepHelper.getSimple cannot resolve fails through Validate with
     * IllegalArgumentException instead of returning a value.
     */
    public static boolean isNotAllowedToRead(final StepContext stepContext, final String simpleFullName) {

        Validate.notNull(stepContext);
        Validate.notEmpty(simpleFullName);

        final Simple simple = StepHelper.getSimple(stepContext.getRepository(), simpleFullName);
        Validate.notNull(simple);

        final DataLoadAndShowDecision d = new DataLoadAndShowDecision(stepContext, simple.getHubObject().getUid().getName());
        SecureResource secureResource = new SecureResource(SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), simple.getHubObject()
                .getUid().toString()));

        // The secure resource id combines the ORS id with the hub object's uid, and the decision
        // is made for the uid's name; the result is the negation of isAllowed.
        return !d.isAllowed(secureResource);
    }

    /**
     * Applies the same paging as getHistoryEvents to time buckets: the record count is the number
     * of buckets, and each group carries its event count and a period from the bucket start to the
     * start plus one granularity unit.
     */
    public HistoryItemPager getEventGroups(Simple simple, CoFilterNode filter, Granularity granularity) throws DataAccessException {
        if (Granularity.AUTO.equals(granularity)) {
            // defineGranularity returns null for types without history and for references;
            // countEvents then returns an empty map under the same test, so the null never reaches
            // calculateEndDate.
            granularity = defineGranularity(simple, filter);
        }

        Map<Long, AtomicInteger> counterMap = countEvents(simple, filter, granularity);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loaded " + counterMap.size() + " event groups for " + this.beKey.getName() + " " + this.beKey.getKey().getRowid());
        }

        List<HistoryGroup> result = new ArrayList<HistoryGroup>(counterMap.size());
        // Entries arrive newest bucket first because of TIME_COMPARATOR, and the same 1-based skip
        // and limit as for events selects the page.
        Iterable<Map.Entry<Long, AtomicInteger>> groupsPage = Iterables.limit(Iterables.skip(counterMap.entrySet(), this.pager.getFirstRecord() - 1),
                this.pager.getRecordsToReturn());
        for (Map.Entry<Long, AtomicInteger> entry : groupsPage) {
            HistoryGroup group = this.sdoFactory.create(HistoryGroup.class);
            group.setEventCount(entry.getValue().intValue());

            EffectivePeriod period = this.sdoFactory.create(EffectivePeriod.class);
            // Map keys are bucket starts in epoch milliseconds as reported by the loaders.
            Date startDate = new Date(entry.getKey().longValue());
            period.setStartDate(startDate);
            period.setEndDate(calculateEndDate(startDate, granularity));
            group.setPeriod(period);

            result.add(group);
        }
        // Now prepare result with appropriate header object
        HistoryItemPager historyPager = this.sdoFactory.create(HistoryItemPager.class);
        historyPager.setFirstRecord(result.isEmpty() ? 0 : this.pager.getFirstRecord());
        historyPager.setRecordCount(counterMap.size());
        historyPager.setGroup(result);
        historyPager.setPageSize(this.pager.getRecordsToReturn());

        return historyPager;
    }

    /**
     * Picks the coarsest unit that still splits the stored span, comparing calendar fields rather
     * than elapsed time. It returns null instead of a Granularity for types without history and
     * for references.
     */
    private Granularity defineGranularity(Simple simple, CoFilterNode filter) throws DataAccessException {
        if (simple.getHubObject().isHistoryEnabled() && !(simple instanceof Reference)) {
            DateRange dateRange = getDateRange(simple, filter);
            // Missing bounds mean no dated events were reported, so the finest automatic unit is
            // used.
            if (dateRange.maxDate == null || dateRange.minDate == null) {
                return Granularity.HOUR;
            }
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTime(dateRange.maxDate);
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(dateRange.minDate);

            // A year difference of exactly 1 falls through to the month test, which counts
            // months across the year boundary, and minimum month 2 with maximum month 5 gives 3
            // and so MONTH; the day test counts days across month and year boundaries alike.
            int yearDiff = maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR);
            if (yearDiff > 1) {
                return Granularity.YEAR;
            } else if (yearDiff * 12 + maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH) > 1) {
                return Granularity.MONTH;
            } else if (yearDiff * minDate.getActualMaximum(Calendar.DAY_OF_YEAR)
                    + maxDate.get(Calendar.DAY_OF_YEAR) - minDate.get(Calendar.DAY_OF_YEAR) > 1) {
                // Reached, for example, with the minimum on day 364 of a 365-day year in month
                // index 11 and the maximum on day 2 of the next year in month index 0: the month
                // test gives 12 + 0 - 11 = 1, not above 1, and the day test gives 365 + 2 - 364 =
                // 3.
                return Granularity.DAY;
            } else {
                return Granularity.HOUR;
            }
        }
        return null;
    }

    /**
     * Merges the date range of every loader at this level with those of the allowed Child members,
     * recursively, following the same depth and filter rules as countEvents and loadEvents. The
     * history and reference test is made only once, by defineGranularity at the top, not at each
     * level here.
     */
    private DateRange getDateRange(Simple simple, CoFilterNode filter) throws DataAccessException {
        DateRange result = DateRange.EMPTY;
        // A suppressed filter skips the loaders at this level only; children are still visited
        // below.
        if (!filter.isSuppress()) {
            for (ChangeType changeType : this.changeTypes) {
                DataLoader dataLoader = dataLoaderFactory.getDataLoader(changeType);
                dataLoader.setBeKey(this.beKey);
                dataLoader.setConnectionData(this.connectionData);
                dataLoader.setHistoryPeriod(this.historyPeriod);

                result = result.mergeWith(dataLoader.getDateRange(simple));
            }
        }

        // Only members that are Child instances are followed; other Constrained members of a
        // Composite are skipped.
        if (simple instanceof Composite) {
            Composite composite = (Composite) simple;
            Collection<Constrained> children = composite.getChildren();
            for (final Constrained constrained : children) {
                if (!(constrained instanceof Child)) {
                    continue;
                }
                final String constrainedName = constrained.getName();

                List<CoFilterNode> childrenFilters = filter.getObject();
                Optional<CoFilterNode> childFilterOption = Iterables.tryFind(childrenFilters, new Predicate<CoFilterNode>() {
                    public boolean apply(CoFilterNode input) {
                        return input.getName().equals(constrainedName);
                    }
                });

                // Stop the recursion at the last allowed depth level
                // when there is no filter node for this child
                if (filter.getDepth() <= 1 && !childFilterOption.isPresent()) {
                    continue;
                }

                // When a node matches, that node from the caller's filter tree is used and its
                // depth is changed in place on the next line; otherwise an empty filter for the
                // child's name is built from the repository. That empty filter is created on every
                // pass, because the argument of or is evaluated before the call.
                CoFilterNode childFilter = childFilterOption.or(CoFilterHelper.createEmptyFilter(this.repository, constrainedName));
                // The child filter may already carry its own depth; keep the larger one
                childFilter.setDepth(Math.max(filter.getDepth() - 1, childFilter.getDepth()));

                // Folding in the child's range makes the result span all visited levels.
                result = result.mergeWith(getDateRange(constrained.getChild(), childFilter));
            }

        }

        return result;
    }

    /**
     * Returns bucket start mapped to event count, newest first, summing counts from every change
     * type at this level and from each allowed Child below. Types without history and references
     * give an immutable empty map.
     */
    private Map<Long, AtomicInteger> countEvents(Simple simple, CoFilterNode filter, Granularity granularity) throws DataAccessException {
        if (simple.getHubObject().isHistoryEnabled() && !(simple instanceof Reference)) {
            // LazyMap creates a zero counter on the first get of a missing key, so the additions
            // below never meet a null; equal keys from several loaders add up, for example 2 and 3
            // for one bucket give 5.
            Map<Long, AtomicInteger> result = LazyMap.decorate(new TreeMap<Long, AtomicInteger>(TIME_COMPARATOR), new Factory() {
                public Object create() {
                    return new AtomicInteger(0);
                }
            });
            if (!filter.isSuppress()) {
                for (ChangeType changeType : this.changeTypes) {
                    DataLoader dataLoader = dataLoaderFactory.getDataLoader(changeType);
                    dataLoader.setBeKey(this.beKey);
                    dataLoader.setConnectionData(this.connectionData);
                    dataLoader.setHistoryPeriod(this.historyPeriod);

                    Map<Long, Integer> counterMap = dataLoader.countEvents(simple, filter, granularity);
                    for (Map.Entry<Long, Integer> entry : counterMap.entrySet()) {
                        // This get inserts the bucket key if needed, so the loop both creates and
                        // fills buckets.
                        result.get(entry.getKey()).addAndGet(entry.getValue().intValue());
                    }
                }
            }

            if (simple instanceof Composite) {
                Composite composite = (Composite) simple;
                Collection<Constrained> children = composite.getChildren();
                for (final Constrained constrained : children) {
                    if (!(constrained instanceof Child)) {
                        continue;
                    }
                    final String constrainedName = constrained.getName();

                    List<CoFilterNode> childrenFilters = filter.getObject();
                    Optional<CoFilterNode> childFilterOption = Iterables.tryFind(childrenFilters, new Predicate<CoFilterNode>() {
                        public boolean apply(CoFilterNode input) {
                            return input.getName().equals(constrainedName);
                        }
                    });

                    // Stop the recursion at the last allowed depth level
                    // when there is no filter node for this child
                    if (filter.getDepth() <= 1 && !childFilterOption.isPresent()) {
                        continue;
                    }

                    CoFilterNode childFilter = childFilterOption.or(CoFilterHelper.createEmptyFilter(this.repository, constrainedName));
                    // The child filter may already carry its own depth; keep the larger one
                    childFilter.setDepth(Math.max(filter.getDepth() - 1, childFilter.getDepth()));

                    // The child gets the reduced depth; for example, parent depth 3 with a
                    // matching node of depth 1 gives the child depth 2, and at parent depth 1 only
                    // children with their own filter node are visited.
                    Map<Long, AtomicInteger> childCounterMap = countEvents(constrained.getChild(), childFilter, granularity);
                    for (Map.Entry<Long, AtomicInteger> entry : childCounterMap.entrySet()) {
                        // Child buckets with the same start time add into the parent's counter.
                        result.get(entry.getKey()).addAndGet(entry.getValue().intValue());
                    }
                }
            }

            return result;
        }
        return Collections.emptyMap();
    }

    /**
     * Load all history events for selected filter for specific BE type (and all
     * it's children if applicable)
     * 
     * @param simple
     *            describe type of BE for what we are loading events
     * @param filter
     *            define which BE we are going to load events for
     * @return all history events, grouped by theirs id (in descending order)
     * @throws DataAccessException
     *             in case of any database access problems
     * @throws StepException
     */
    private Collection<DataLoader.Event> loadEvents(Simple simple, CoFilterNode filter) throws DataAccessException, StepException {

        // Unlike countEvents, lookups are excluded here as well as references, so they contribute
        // no events. The map is keyed by event id, so an event reported by several change types or
        // several levels appears once.
        if (simple.getHubObject().isHistoryEnabled() && !(simple instanceof Reference) && !(simple instanceof Lookup)) {
            // Descending event id order fixes the order of the page built in getHistoryEvents.
            Map<String, DataLoader.Event> eventMap = new TreeMap<String, DataLoader.Event>(EVENT_ID_COMPARATOR);
            if (!filter.isSuppress()) {
                for (ChangeType changeType : this.changeTypes) {
                    DataLoader dataLoader = dataLoaderFactory.getDataLoader(changeType);
                    dataLoader.setBeKey(this.beKey);
                    dataLoader.setConnectionData(this.connectionData);
                    dataLoader.setHistoryPeriod(this.historyPeriod);

                    // Loader results for this level are merged into the map before any child is
                    // visited.
                    mergeEvents(eventMap, dataLoader.loadEvents(this.repository, simple, filter));
                }
            }

            if (simple instanceof Composite) {
                Composite composite = (Composite) simple;
                Collection<Constrained> children = composite.getChildren();
                for (final Constrained constrained : children) {
                    if (!(constrained instanceof Child)) {
                        continue;
                    }
                    final String constrainedName = constrained.getName();

                    List<CoFilterNode> childrenFilters = filter.getObject();
                    Optional<CoFilterNode> childFilterOption = Iterables.tryFind(childrenFilters, new Predicate<CoFilterNode>() {
                        public boolean apply(CoFilterNode input) {
                            return input.getName().equals(constrainedName);
                        }
                    });

                    // Stop the recursion at the last allowed depth level
                    // when there is no filter node for this child
                    if (filter.getDepth() <= 1 && !childFilterOption.isPresent()) {
                        continue;
                    }

                    CoFilterNode childFilter = childFilterOption.or(CoFilterHelper.createEmptyFilter(this.repository, constrainedName));
                    // The child filter may already carry its own depth; keep the larger one
                    childFilter.setDepth(Math.max(filter.getDepth() - 1, childFilter.getDepth()));

                    mergeEvents(eventMap, loadEvents(constrained.getChild(), childFilter));
                }
            }

            // A live view of the map's values in key order; its size is the total that
            // getHistoryEvents reports.
            return eventMap.values();
        }
        // Immutable empty list; getHistoryEvents then returns an empty page with record count 0.
        return Collections.emptyList();
    }

    /**
     * A new id is stored as given, while a known id adds its change types and changed objects to
     * the event already stored. That stored event object is changed in place, so the first event
     * seen for an id collects the data of the others.
     */
    private void mergeEvents(Map<String, DataLoader.Event> eventMap, Collection<DataLoader.Event> events) {
        for (DataLoader.Event event : events) {
            if (eventMap.containsKey(event.getEventId())) {
                DataLoader.Event existingEvent = eventMap.get(event.getEventId());
                // Whether repeated change types collapse depends on the collection the event
                // returns.
                existingEvent.getChangeTypes().addAll(event.getChangeTypes());
                // putAll keeps one entry per changed-object key; for an equal key the later
                // event's name and label pair replaces the earlier one.
                existingEvent.getChangedObjects().putAll(event.getChangedObjects());
            } else {
                eventMap.put(event.getEventId(), event);
            }
        }
    }
}

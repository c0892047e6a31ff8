/*
 * Runs history queries for one business object type and turns the rows into events, per-period
 * counts or a date range. Each subclass supplies the SQL for the three query kinds plus its change
 * type, and the factory picks the subclass for a change type. The setters must run before queries:
 * loadRecords and addRowIdFilter read the connection data, and addDateFilter reads the history
 * period. loadEvents and countEvents can narrow the subclass query to one rowid from a filter
 * node. loadEvents then groups rows into Event objects keyed by their millisecond timestamp, while
 * countEvents wraps the query in an outer GROUP BY on the truncated date.
 */
package com.valmeto.mdm.cs.steps.history.provider;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.DataLayerUtil;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ObjectDataObject;
import com.torsanor.cmx.server.datalayer.access.queries.data.QueryCriteriaSelectStatement;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.Function;
import com.torsanor.util.database.sql.FunctionColumn;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.steps.LabelFormatter;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.steps.event.ChangeType;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.dba.deala.dialect.Dialect;
import com.valmeto.mdm.dba.deala.dialect.SqlServerDialect;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.Pair;
import com.quanotro.mrm.repository.beans.schema.COSimple;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Loads history events.
 * 
 */
public abstract class DataLoader
{
	/**
	 * Maps each change type to its loader and returns a fresh instance on every call, so setters
	 * applied to one loader never affect another; any change type without a case here ends in
	 * IllegalArgumentException.
	 */
	static class DataLoaderFactory {
		/**
		 * Creates data loader for the change type.
		 *
		 * @param changeType the change type to create data loader for
		 * @return data loader instance
		 * @throws IllegalArgumentException if unsupported type of change specified
		 */
		DataLoader getDataLoader(ChangeType changeType) {
			DataLoader loader;
			switch (changeType) {
			case BO:
				loader = new BoDataLoader();
				break;
			case XREF:
				loader = new XrefDataLoader();
				break;
			case BVT:
				loader = new BvtDataLoader();
				break;
			case MERGE_AS_SOURCE:
				loader = new MergeDataLoader.MergeAsSourceDataLoader();
				break;
			case MERGE_AS_TARGET:
				loader = new MergeDataLoader.MergeAsTargetDataLoader();
				break;
			case UNMERGE_AS_SOURCE:
				loader = new MergeDataLoader.UnmergeAsSourceDataLoader();
				break;
			case UNMERGE_AS_TARGET:
				loader = new MergeDataLoader.UnmergeAsTargetDataLoader();
				break;
			default:
				throw new IllegalArgumentException("Unknown change type");
			}
			return loader;
		}
	}

	/**
	 * History event grouped by its creation date.
	 */
	public static class Event {

		/**
		 * Holds the create date formatted to the millisecond with zone offset; processRecords uses
		 * the same string as its grouping key, so it is unique per returned event.
		 */
		private String eventId;

		private Date eventDate;

		private String user;

		/**
		 * Filled by processRecords; being an EnumSet, each change type appears once no matter how
		 * many rows add it.
		 */
		private Set<ChangeType> changeTypes = EnumSet.noneOf(ChangeType.class);

		// (object full name, rowid) -> (object full name, label)
		private Map<Pair<String, String>, Pair<String, String>> changedObjects =
				new HashMap<Pair<String, String>, Pair<String, String>>();

		public Event(String eventId, Date eventDate, String user) {
			this.eventId = eventId;
			this.eventDate = eventDate;
			this.user = user;
		}

		String getEventId() {
			return eventId;
		}

		Date getEventDate() {
			return eventDate;
		}

		String getUser() {
			return user;
		}

		Set<ChangeType> getChangeTypes() {
			return changeTypes;
		}

		/**
		 * Returns the live map rather than a copy, which processRecords relies on to add entries
		 * in place.
		 */
		Map<Pair<String, String>, Pair<String, String>> getChangedObjects() {
			return changedObjects;
		}

	}

	private static final Logger LOG = Logger.getLogger(DataLoader.class);

	/**
	 * Read by loadRecords and by the subquery builder in addRowIdFilter, so it has to be set
	 * before any query runs.
	 */
	private ConnectionData connectionData;
	private BusinessEntityKey beKey;
	/**
	 * When null, addDateFilter adds no date bounds at all.
	 */
	private EffectivePeriod historyPeriod;

	public void setConnectionData(ConnectionData connectionData) {
		this.connectionData = connectionData;
	}

	public void setBeKey(BusinessEntityKey beKey) {
		this.beKey = beKey;
	}

	public void setHistoryPeriod(EffectivePeriod historyPeriod) {
		this.historyPeriod = historyPeriod;
	}

	protected ConnectionData getConnectionData() {
		return this.connectionData;
	}

	protected BusinessEntityKey getBeKey() {
		return this.beKey;
	}

	/**
	 * Instances come only from subclasses and are configured afterwards through the setters.
	 */
	protected DataLoader() {
	}

	/**
	 * Loads list of events.
	 *
	 * @param repository the repository
	 * @param simple the simplified business object
	 * @param filterNode the filter node
	 * @return list of events or empty list
	 * @throws DataAccessException if low level error occurred
	 * @throws StepException if low level error occurred
	 */
	public Collection<Event> loadEvents(Repository repository, Simple simple, CoFilterNode filterNode) throws DataAccessException,
			StepException {
		// The rowid condition is joined with AND, so the subclass query must already carry a where
		// condition; the filter key's rowid is matched against the hub object's ROWID_OBJECT
		// column.
		SelectStatementBuilder select = generateSQL(simple);
		if (filterNode.getKey() != null) {
			select.getWhereClause().addLogicalOperator(LogicalOperator.AND);
			String boName = simple.getHubObject().getUid().getName();
			select.getWhereClause().addStringComparison(new SimpleColumn(boName, ROWID_OBJECT),
					ComparisonOperator.EQUALS, filterNode.getKey().getRowid());
		}
		List<ObjectDataObject> records = loadRecords(select);
		LOG.debug("Loaded " + simple.getName() + " " + getEventType() + " event records: " + records.size());
		return processRecords(repository, simple, records);
	}

	/**
	 * Counts events grouped by truncated date.
	 *
	 * @param simple the simplified business object
	 * @param filterNode the filter node
	 * @param granularity the granularity
	 * @return event counts by truncated date or empty map
	 * @throws DataAccessException if low level error occurred
	 */
	public Map<Long, Integer> countEvents(Simple simple, CoFilterNode filterNode,
			ListHistoryEventsProvider.Granularity granularity) throws DataAccessException {
		// The granularity query is used as an inner select aliased EVENTS and must expose a
		// TRUNCATED_DATE column for the outer grouping.
		SelectStatementBuilder select = generateGranularitySQL(simple, granularity);

		if (filterNode.getKey() != null) {
			select.getWhereClause().addLogicalOperator(LogicalOperator.AND);
			String boName = simple.getHubObject().getUid().getName();
			select.getWhereClause().addStringComparison(new SimpleColumn(boName, ROWID_OBJECT),
					ComparisonOperator.EQUALS, filterNode.getKey().getRowid());
		}
		// The wrapper counts rows per truncated date; for example, three inner rows truncated to
		// the same day become one row with EVENT_COUNT 3.
		SelectStatementBuilder wrapper = getConnectionData().createSelectStatementBuilder();
		wrapper.addToFromList(select, "EVENTS");
		wrapper.addToSelectList(TRUNCATED_DATE);
		wrapper.addToSelectList(new FunctionColumn(Function.COUNT, "*", EVENT_COUNT));
		wrapper.addGroupBy(new SimpleColumn("EVENTS", TRUNCATED_DATE));

		List<ObjectDataObject> records = loadRecords(wrapper);
		LOG.debug("Loaded " + simple.getName() + " " + getEventType() + " event group records: " + records.size());
		return processGroupRecords(records, granularity);
	}

	public ListHistoryEventsProvider.DateRange getDateRange(Simple simple) throws DataAccessException {
	    // History-disabled hub objects and references return EMPTY without touching the database.
	    if (!simple.getHubObject().isHistoryEnabled() || simple instanceof Reference) {
	        return ListHistoryEventsProvider.DateRange.EMPTY; // No date range without history or for references.
	    }
	    
		SelectStatementBuilder select = generateDateRangeSQL(simple);
		List<ObjectDataObject> resultSet = loadRecords(select);
		if (resultSet.isEmpty()) {
			return ListHistoryEventsProvider.DateRange.EMPTY;
		}

		// Only the first row is read, since the date range query is expected to give one aggregate
		// row; note the constructor takes the max date first, then the min.
		ObjectDataObject record = resultSet.iterator().next();
		Date maxDate = (Date) record.getColumnObject(MAX_DATE);
		Date minDate = (Date) record.getColumnObject(MIN_DATE);
		return new ListHistoryEventsProvider.DateRange(maxDate, minDate);
	}

	protected abstract SelectStatementBuilder generateSQL(Simple simple);

	protected abstract SelectStatementBuilder generateGranularitySQL(Simple simple,
			ListHistoryEventsProvider.Granularity granularity);

	protected abstract SelectStatementBuilder generateDateRangeSQL(Simple simple);

	protected abstract ChangeType getEventType();

	protected static final String ROWID_OBJECT = "ROWID_OBJECT";
	protected static final String HIST_CREATE_DATE = "HIST_CREATE_DATE";
	protected static final String UPDATED_BY = "UPDATED_BY";
	protected static final String TRUNCATED_DATE = "TRUNCATED_DATE";
	protected static final String EVENT_COUNT = "EVENT_COUNT";
	protected static final String EVENTS = "EVENTS";
	protected static final String MAX_DATE = "MAX_DATE";
	protected static final String MIN_DATE = "MIN_DATE";

	/**
	 * Builds a partly filled data object from the row's non-system columns, read by the second
	 * segment of each column name, and formats its label. A DataAccessException is logged and
	 * yields an empty label, so one failed label does not stop event loading.
	 */
	private static Pair<String, String> getChangedObject(Repository repository, Simple simple, ObjectDataObject record) throws StepException {
		String existsLabel = "";

		try {
			DataObject dataObject = repository.getCoOrsTypes().createObject(
					simple.getXmlType().getLocalPart());    // Not fully populated
			for (Field field : simple.getFields()) {
				if (!field.isSystem()) {
					Object columnObject = record.getColumnObject(field.getColumn().getNameSegment(1));
					dataObject.set(field.getName(), columnObject);
				}
			}
			existsLabel = (new LabelFormatter(StepHelper.getMrmRepository(repository))).getExistsLabel(simple, dataObject);
		} catch (DataAccessException e) {
			LOG.error("Can't build label: " + e.getLocalizedMessage(), e);
		}
		return new Pair<String, String>(simple.getFullName(), existsLabel);
	}

	protected void addRowIdFilter(BusinessEntityKey beKey, Simple simple, SelectStatementBuilder select) {
		String boName = simple.getHubObject().getUid().getName();
		// For the business entity's own object the rowid is compared directly; for any other
		// object the row must appear in the subquery DataLoaderHelper builds from the key's rowid.
		// No leading AND is added here, unlike addDateFilter, so this serves as the first where
		// condition.
		if (simple.getName().equals(beKey.getName())) {
			select.getWhereClause().addStringComparison(new SimpleColumn(boName, ROWID_OBJECT),
					ComparisonOperator.EQUALS, beKey.getKey().getRowid());
		} else {
			SelectStatementBuilder filter = connectionData.createSelectStatementBuilder();
			// Cast to the implementation to reach its repository delegate
			COSimple delegate = ((SimpleImpl)simple).getDelegate();
			DataLoaderHelper.getFilterInSubQuery(delegate, filter, beKey.getKey().getRowid());
			select.getWhereClause().addStringSubQueryInComparison(new SimpleColumn(boName, ROWID_OBJECT), filter);
		}
	}

	/**
	 * Adds an optional half-open window: start inclusive, end exclusive, each bound skipped when
	 * null. Both are joined with AND, so the select must already hold a condition.
	 */
	protected void addDateFilter(String historyTableName, SelectStatementBuilder select, String dateColumnName) {
		if (historyPeriod != null) {
			Date startDate = historyPeriod.getStartDate();
			if (startDate != null) {
				select.getWhereClause().addLogicalOperator(LogicalOperator.AND);
				select.getWhereClause().addDateComparison(new SimpleColumn(historyTableName, dateColumnName),
						ComparisonOperator.GREATER_THAN_OR_EQUAL, startDate);
			}

			Date endDate = historyPeriod.getEndDate();
			if (endDate != null) {
				select.getWhereClause().addLogicalOperator(LogicalOperator.AND);
				select.getWhereClause().addDateComparison(new SimpleColumn(historyTableName, dateColumnName),
						ComparisonOperator.LESS_THAN, endDate);
			}
		}
	}

	private Collection<Event> processRecords(Repository repository, Simple simple, List<ObjectDataObject> records)
			throws DataAccessException,
	StepException {
		if (records.isEmpty()) {
			return Collections.emptyList();
		}

		// A local instance per call is used because SimpleDateFormat is not thread-safe.
		// Milliseconds and zone are included, so only rows with exactly the same HIST_CREATE_DATE
		// share an event.
		SimpleDateFormat eventIdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		Map<String, Event> result = new HashMap<String, Event>();
		for (ObjectDataObject record : records) {
			Object rowidObject = record.getColumnObject(ROWID_OBJECT);
			if (LOG.isDebugEnabled()) {
				LOG.debug("RECORD: " + record.getColumnObject(HIST_CREATE_DATE) + "\t" + rowidObject + "\t" + getEventType());
			}
			Date histCreateDate = (Date) record.getColumnObject(HIST_CREATE_DATE);
			String eventId = eventIdFormat.format(histCreateDate);

			Event historyEvent = result.get(eventId);
			// The user comes from the first row seen for an event; UPDATED_BY of later rows with
			// the same timestamp is ignored.
			if (historyEvent == null) {
				Object user = record.getColumnObject(UPDATED_BY);
				historyEvent = new Event(eventId, histCreateDate, user != null ? user.toString() : null);
				result.put(eventId, historyEvent);
			}
			historyEvent.getChangeTypes().add(getEventType());
			// Keys by full name and rowid, so for example two rows at the same millisecond with
			// rowids 5 and 7 give one event with two changed objects, while a repeated rowid skips
			// the label lookup; a null rowid becomes the string "null".
			Pair<String, String> key = new Pair<String, String>(simple.getFullName(), String.valueOf(rowidObject));
			if (!historyEvent.getChangedObjects().containsKey(key)) {
				Pair<String, String> changedObject = getChangedObject(repository, simple, record);
				historyEvent.getChangedObjects().put(key, changedObject);
			}
		}

		// Values come back in hash order, not sorted by date.
		return result.values();
	}

	private Map<Long, Integer> processGroupRecords(List<ObjectDataObject> records,
			ListHistoryEventsProvider.Granularity granularity) throws DataAccessException {
		if (records.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<Long, Integer> result = new HashMap<Long, Integer>(records.size());
		for (ObjectDataObject record : records) {
			LOG.debug("RECORD: " + record.getColumnObject(TRUNCATED_DATE)
					+ "\t" + record.getColumnObject(EVENT_COUNT) + "\t" + getEventType());

			Date startDate = (Date) record.getColumnObject(TRUNCATED_DATE);
			Integer eventCount = DataLayerUtil.object2Int(record.getColumnObject(EVENT_COUNT));

			// Keys are the truncated date in epoch milliseconds; the GROUP BY makes each truncated
			// date appear once, so no count is overwritten.
			result.put(startDate.getTime(), eventCount);
		}

		return result;
	}

	private List<ObjectDataObject> loadRecords(SelectStatementBuilder select) throws DataAccessException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Loading data objects: " + select.getSqlStatement());
		}

		QueryCriteriaSelectStatement query = new QueryCriteriaSelectStatement(select);
		// A new manager is built for every query from the current connection data.
		DataAccessManager dataAccessManager = new DataAccessManager(connectionData);

		return dataAccessManager.loadDataObjects(DataObjectType.OBJECT, query);
	}

	/**
	 * Maps each supported granularity one to one onto the dialect's truncation unit; any other
	 * value throws UnsupportedOperationException.
	 */
	static Dialect.TruncateDateType getTruncateType(ListHistoryEventsProvider.Granularity granularity) {
		switch (granularity) {
		case YEAR:
			return Dialect.TruncateDateType.YEAR;
		case QUARTER:
			return Dialect.TruncateDateType.QUARTER;
		case MONTH:
			return Dialect.TruncateDateType.MONTH;
		case WEEK:
			return Dialect.TruncateDateType.WEEK;
		case DAY:
			return Dialect.TruncateDateType.DAY;
		case HOUR:
			return Dialect.TruncateDateType.HOUR;
		case MINUTE:
			return Dialect.TruncateDateType.MINUTE;
		default:
			throw new UnsupportedOperationException(granularity + " is not supported in SQL");
		}
	}

  /**
   * Uses the same non-system filter and second name segment as getChangedObject, so a subclass
   * that selects these columns provides exactly what the label building reads.
   */
  protected String[] getColumnNames(Simple simple) {
    ArrayList<String> columns = new ArrayList<String>();
    for (Field field : simple.getFields()) {
      if (!field.isSystem()) {
        String columnName = field.getColumn().getNameSegment(1);
        columns.add(columnName);
      }
    }

    return columns.toArray(new String[columns.size()]);
  }

  /**
   * Adds correct ORDER BY clause based on dialect.
   *
   * @param historyTableName the history table name
   * @param select the select builder
   * @param dialect the dialect to build SQL for
   */
  protected void addOrderByClause(String historyTableName, SelectStatementBuilder select, Dialect dialect) {
    if (dialect instanceof SqlServerDialect) {
      // SQL Server needs OFFSET with ORDER BY when the select is used as a subquery
      select.addOrderByClause("" + historyTableName + "." + HIST_CREATE_DATE + " DESC OFFSET 0 ROWS");
    } else {
      // Other dialects get a plain descending order, newest history rows first.
      select.addOrderByDescending(new SimpleColumn(historyTableName, HIST_CREATE_DATE));
    }
  }

}

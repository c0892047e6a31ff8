/*
 * Runs a smart search for a root or view business entity and fills a pager data object with one
 * read record per hit, plus facet counts and a search token. The public search method checks the
 * parameters, asks the search server for hits, and reads each hit's record through the step
 * invoker. When sorting is requested or data security filters apply to the user, the hits are
 * re-ordered and filtered by an SQL query on the hub tables. The result is then cached in a temp
 * table registered under a search token. A later call that carries that token pages through the
 * cached rows and does not search again.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposSearchResultStateDataAccessObject;
import com.torsanor.cmx.server.datalayer.access.ReposSearchResultStateDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.util.AppPropertyAcccessor;
import com.torsanor.util.database.DataType;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.ddl.ColumnDdl;
import com.torsanor.util.database.ddl.CreateTableBuilder;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.InsertStatementBuilder;
import com.torsanor.util.database.sql.Join;
import com.torsanor.util.database.sql.JoinType;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.OrderBy;
import com.torsanor.util.database.sql.OrderByDirection;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.Table;
import com.valmeto.mdm.cs.securityfilter.locator.SecurityFilterFieldLocator;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.securityfilter.sql.util.SqlSecurityFilterUtil;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.CoCsSqlBuilderHelper;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.sdo.co.base.Pager;
import com.valmeto.mdm.sdo.co.base.SmartSearchPager;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.sss.SmartSearchClient;
import com.valmeto.mdm.sss.SmartSearchClientFactory;
import com.valmeto.mdm.sss.SmartSearchFacetResult;
import com.valmeto.mdm.sss.SmartSearchFacetResultEntry;
import com.valmeto.mdm.sss.SmartSearchRequest;
import com.valmeto.mdm.sss.SmartSearchResponse;
import com.valmeto.mdm.sss.exception.SmartSearchSortException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.common.SipException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.db.DBUtil;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COChild;
import com.quanotro.mrm.repository.beans.schema.COConstrained;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SearchableRoot;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.server.SearchResultManager;
import com.quanotro.sif.server.mrm.SearchQueryBvtUtil;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.ReadEntityParameters;
import mdm.informatica.cs_ors.ReadEntityReturn;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SearchCO {

	/**
	 * Column alias for the root rowid in the sort query; storePagedResults and
	 * getRecordCountOfFilteredResults read each row by this alias.
	 */
	private static final String RESULT_ROWID_OBJECT = "RESULT_ROWID_OBJECT";
	private static final Logger LOG = Logger.getLogger(SearchCO.class);
	/**
	 * Temp table columns in this order: sort position, root rowid, the serialized search document,
	 * and the serialized facet list. The insert parameters 1 to 4 and the cache reads index this
	 * array by position.
	 */
	public static final String[] tempTableColumnNames = new String[] { "ROW_NUM", "ROWID_OBJECT_T", "docs", "facets" };
	/**
	 * Facet entry counts at or below this value are left out of the pager, so setting a count to
	 * -1 hides it.
	 */
	public static final int FACET_COUNT_TO_HIDE = -1;

	private StepContext stepContext;

	public SearchCO(StepContext stepContext) {
		this.stepContext = stepContext;
	}

	/**
	 * Package-private, so a subclass in this package can return a different accessor.
	 */
	AppPropertyAcccessor getAppPropertyAccessor() {
		return AppPropertyAcccessor.getInstance();
	}

	public SmartSearchPager search(SearchCOParams searchCOParams)
			throws StepException {
		// The private overload creates the pager from the "<root>.SmartSearch.Pager" type, so the
		// cast to SmartSearchPager relies on that type.
		return (SmartSearchPager) search(stepContext, searchCOParams);
	}

	private DataObject search(final StepContext stepContext, SearchCOParams searchCOParams) throws StepException {

		if (!getAppPropertyAccessor().isSmartSearchEnabled()) {
			throw new StepException("SIP-50121", null);
		}
		// At least one of the two queries must be non-null, but a blank non-null query passes this
		// check. Only two non-blank queries are rejected together.
		if (searchCOParams.getQuery() == null && searchCOParams.getFieldedQuery() == null) {
			throw new StepException("SIP-50129", null);
		}

		if (StringUtils.isNotBlank(searchCOParams.getQuery())
				&& StringUtils.isNotBlank(searchCOParams.getFieldedQuery())) {
			throw new StepException("SIP-50130", null);
		}

		try {
			com.valmeto.mdm.cs.steps.PagerWrapper pagerWrapper = SearchCOHelper.getPager(stepContext,
					searchCOParams);

			CoFilter coFilterFromParams = searchCOParams.getCoFilter();
			String rootName = coFilterFromParams.getObject().getName();
			// A pager with a first record below 1 or a page size below 1 fails here, before any
			// database or search call.
			validatePager(pagerWrapper, rootName);

			String searchToken = pagerWrapper.getSearchToken();
			ConnectionData connectionData = getConnectionData(stepContext);
			MrmRepository mrmRepository = MetaDataUtils.getMrmRepository(stepContext.getOrsId());
			validateRootCo(mrmRepository, rootName);
			// A view name is swapped for the name of its underlying entity, and the pager type and
			// the hub tables come from that name.
			String coRootName = getContainerName(rootName, mrmRepository);
			DataObject pagerObject = stepContext.getRepository().getCoOrsTypes()
					.createObject(coRootName + ".SmartSearch.Pager");
			List<SmartSearchFacetResult> facetResult;
			Collection<Map<String, Object>> docsPage = null;
			// A token means a sorted or filtered search already ran. Its cached rows are read
			// back, docsPage becomes non-null, and the search server is not called again.
			if (searchToken != null) {
				try {
					docsPage = pagedSearch(connectionData, pagerObject, pagerWrapper, searchToken);
				} catch (Exception ex) {
					throw new SmartSearchSortException("Failed to load results from Paging, due to " + ex.getMessage());
				}
			}

			boolean isSortRequested = StringUtils.isNotBlank(searchCOParams.getOrder());
			int maxSortedRecords = searchCOParams.getMaxSortedRecords();

			SmartSearchResponse searchResponse = null;
			// Takes the first root with this name, so at least one must exist or iterator().next()
			// throws.
			CORoot coRoot = mrmRepository.getCOConfig().findCoRootsByName(coRootName).iterator().next();
			Simple rootSimple = (Simple) stepContext.getRepository().getCoElement(coRootName);
			// Filters apply only when the root has security filters configured and the user is not
			// an administrator.
			boolean dataSecurityFiltersEnabled = coRoot.hasSecurityFilters() && !stepContext.isAdministrator();

			if (docsPage == null) {
				// Runs only when no cached page was read. In that case searchResponse is set here,
				// which the sort branch below depends on.
				searchResponse = doSearch(dataSecurityFiltersEnabled, stepContext, searchCOParams, rootName,
						connectionData, pagerObject, pagerWrapper, isSortRequested, maxSortedRecords);
				docsPage = searchResponse.getDocsPage();
				facetResult = searchResponse.getFacetResult();
				if (dataSecurityFiltersEnabled) {
					applyDataSecurityFiltersToFacetResults(stepContext, rootSimple, facetResult);
				}
				addFacetResults(pagerObject, facetResult);
				((Pager) pagerObject)
				 .setRecordCount((int) searchResponse.getSearchHitCount());
				((Pager) pagerObject).setFirstRecord(pagerWrapper.getFirstRecord());
				((Pager) pagerObject).setPageSize(pagerWrapper.getRecordsToReturn());
			}

			// Only a fresh search builds and caches a sorted or filtered result. A paged call with
			// a token already holds its ordered page.
			if (searchToken == null && (isSortRequested || dataSecurityFiltersEnabled)) {
				try {
					String tempTableName = getTempTableName();
					// Creates the temp table and gets the token that later calls use to page
					// through it. The table is filled only in storePagedResults below.
					searchToken = createAndRegisterTempTable(connectionData, tempTableName);
					HashMap<String, Boolean> orderByClause = createOrderByClauseFromInputParam(
							searchCOParams.getOrder());
					SelectStatementBuilder selectPagedResults = getSelectForPagedResults(connectionData, coRoot,
							orderByClause, docsPage);
					// Restrict the sorted hits to what the data security filters allow
					int[] stateValues = SqlSecurityFilterUtil
							.extractStates(coFilterFromParams.getObject(), false);
					// Qualified rowid column of the root hub table, which the security filter
					// condition is attached to.
					String hubObjectName = coRoot.getHubObject() + ".ROWID_OBJECT";
					SqlSecurityFilter sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, rootSimple, stateValues);
					SqlSecurityFilterUtil.addDataSecurityFilterToSelectStatementBuilder(sqlSecurityFilter, rootSimple, hubObjectName, selectPagedResults);

					// With a filter condition present, the count is the number of distinct
					// filtered rowids. Otherwise it is the search hit count capped at
					// maxSortedRecords.
					int recordCount = 	getRecordCount(connectionData, sqlSecurityFilter, rootSimple, hubObjectName, 
												selectPagedResults, maxSortedRecords, (int) searchResponse.getSearchHitCount());

					// Replaces docsPage with only the requested slice of the sorted, filtered
					// hits. All hits are written to the temp table.
					docsPage = storePagedResults(connectionData, pagerWrapper, docsPage, tempTableName,
							searchResponse.getFacetResult(), selectPagedResults);

					((Pager) pagerObject).setSearchToken(searchToken);
					((Pager) pagerObject).setRecordCount(recordCount);

				} catch (Exception ex) {
					// Any failure while sorting or caching, including one from the temp table, is
					// reported as a sort failure.
					throw new SmartSearchSortException("Unable to sort results. " + ex.getMessage());
				}
			
			}
			// Runs on every path, so the pager's item list always follows the final order of
			// docsPage.
			populatePagerObjectWithCoData(stepContext, coFilterFromParams, rootName, pagerObject, searchCOParams,
					docsPage);
			return pagerObject;
		} catch (StepException stepEx) {
			throw stepEx;
		} catch (SipException e) {
			// SIP errors should be 100% converted to StepException
			throw new StepException(e, e.getErrorCode(), e.getLocalizedMessage());
		} catch (Exception e) {
			throw new StepException(e);
		}
	}

	private int getRecordCount(ConnectionData connectionData, SqlSecurityFilter sqlSecurityFilter, Simple rootSimple,
			String hubObjectName, SelectStatementBuilder selectPagedResults, int maxSortedRecords, int sizeBeforeSort) 
												throws Exception {
		// The filter result is turned into an Optional so that an absent condition falls through
		// to the capped hit count.
		Optional<String> whereCaluse = Optional.ofNullable(sqlSecurityFilter.getFilter(rootSimple, hubObjectName).orNull());
		if (whereCaluse.isPresent()) {
			return getRecordCountOfFilteredResults(connectionData, maxSortedRecords, selectPagedResults);
		}
		
		// Picks the smaller value. For example, maxSortedRecords 500 and 120 hits give 120, and
		// 500 and 2000 give 500.
		return maxSortedRecords < sizeBeforeSort ? maxSortedRecords : sizeBeforeSort;
	}

	/**
	 * Reuses the paged select with its ordering stripped, and counts the distinct root rowids it
	 * returns.
	 */
	private int getRecordCountOfFilteredResults(ConnectionData connectionData, int maxSortedRecords,
			SelectStatementBuilder selectStmt) throws Exception {

		SelectStatementBuilder countStmt = connectionData.createSelectStatementBuilder();
		countStmt.copyFrom(selectStmt);
		// The copy keeps the joins and where clause, including the security filter, but drops the
		// ordering, which does not change the count.
		countStmt.clearOrderBy();

		try (Connection connection = connectionData.getDatabaseConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(countStmt.getSqlStatement());
				ResultSet resultSet = preparedStatement.executeQuery()) {
			Set<String> distinctRowids = new HashSet<>();
			// Rows repeat when one-to-many joins match several child rows, so rowids are counted
			// through a set. Counting stops once maxSortedRecords distinct rowids are seen.
			while (resultSet.next() && distinctRowids.size() < maxSortedRecords) {
				distinctRowids.add(StringUtils.trim(resultSet.getString(RESULT_ROWID_OBJECT)));
			}
			return distinctRowids.size();
		}
	}

	/**
	 * Parses a comma-separated sort spec into field-to-ascending entries, kept in input order so
	 * that the first field is the primary sort key. For example, "-name, +addr.city" gives
	 * name=false and addr.city=true.
	 */
	private HashMap<String, Boolean> createOrderByClauseFromInputParam(String order) throws Exception {
		HashMap<String, Boolean> orderByWithClause = new LinkedHashMap<>();
		if (StringUtils.isNotBlank(order)) {
			// Each field is an optional leading sign and an alphanumeric segment, followed by
			// further segments separated by one character, such as a dot.
			Pattern pattern = Pattern.compile("[\\+|-]?[a-zA-Z0-9]+(.[a-zA-Z0-9]+)*$", Pattern.CASE_INSENSITIVE);
			String[] orderByFields = order.split(",");
			boolean isAscending = true;
			for (String field : orderByFields) {

				field = StringUtils.trim(field);
				boolean isProper = pattern.matcher(field).matches();

				if (isProper == false) {
					throw new SmartSearchSortException("Order Field is malformed. Please very the string at " + field);
				}

				// Only a leading "-" makes a field descending. No sign or "+" means ascending.
				isAscending = !field.startsWith("-");
				// Removes every sign character from the field, not only the leading one, before it
				// is used as a path.
				field = field.replaceAll("\\-", "");
				field = field.replaceAll("\\+", "");
				// A repeated field keeps its first position in the map but takes the direction
				// given last.
				orderByWithClause.put(field, isAscending);
			}

		}
		return orderByWithClause;
	}

	/**
	 * Java-serializes the object into the given stream and returns its bytes. A failure is logged
	 * instead of thrown, and the bytes the stream holds are returned.
	 */
	private byte[] convertObjectTOByteArray(Object object, ByteArrayOutputStream bos) {

		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(object);
		} catch (Exception ex) {
			LOG.warn("Exception occurred while converting object to byte array." + ex.getMessage());
		}
		return bos.toByteArray();
	}

	private void addColumnFilters(SelectStatementBuilder builder, COSimple<?, ?> cOSimple) {
		CoCsSqlBuilderHelper.addFilters(builder.getWhereClause(), cOSimple, cOSimple.getHubObject());
	}

	/**
	 * Walks every prefix of a dotted path and keeps the child and reference nodes, ordered from
	 * the root outward. For "a.b.c" it looks up "a", then "a.b", then "a.b.c".
	 */
	private static List<COConstrained> getCOConstrainedFromCOPath(CORoot coRoot, String userParentPath) {
		List<COConstrained> paths = new ArrayList<>();
		String[] cos = StringUtils.split(userParentPath, '.');
		for (int i = 0; i < cos.length; i++) {
			String currentPath = StringUtils.join(cos, '.', 0, i + 1);
			XmlObject<?, ?> xmlObject = COUtil.getNode(coRoot, currentPath);
			if (xmlObject instanceof COChild) {
				paths.add((COChild) xmlObject);
			} else if (xmlObject instanceof COReference) {
				paths.add((COReference) xmlObject);
			}
		}
		return paths;
	}

	/**
	 * Writes every distinct rowid from the sorted query into the temp table with its 1-based
	 * position and its search document, and returns only the documents of the requested page.
	 */
	private Collection<Map<String, Object>> storePagedResults(ConnectionData connectionData, PagerWrapper pager,
			Collection<Map<String, Object>> docsPage, String orderByTempTableName,
			List<SmartSearchFacetResult> facetResult, SelectStatementBuilder query) throws Exception {
		// Index from search document id to the document, used to attach each sorted rowid to its
		// document.
		Map<String, Map<String, Object>> map = new HashMap<>();
		for (Map<String, Object> item : docsPage) {
			map.put((String) item.get("co_id"), item);
		}

		boolean facetsAdded = false;
		String insertQuery = getInsertQuery(connectionData.getDatabaseType(), orderByTempTableName,
				tempTableColumnNames);
		List<ByteArrayOutputStream> listOfStreams = new ArrayList<>();
		Collection<Map<String, Object>> sortedDocsPage = new ArrayList<>();
		try (Connection connection = connectionData.getDatabaseConnection();
				PreparedStatement orderByStmt = connection.prepareStatement(query.getSqlStatement());
				ResultSet resultSet = orderByStmt.executeQuery();
				PreparedStatement insertStmt = connection.prepareStatement(insertQuery);) {

			int start = pager.getFirstRecord();
			// An inclusive 1-based window. For example, first record 11 and page size 10 give
			// positions 11 to 20.
			int end = start + pager.getRecordsToReturn() - 1;
			int position = 0;
			Set<String> processed = new LinkedHashSet<String>();
			while (resultSet.next()) {

				String co_id = StringUtils.trim(resultSet.getString(RESULT_ROWID_OBJECT));
				// Rowids repeated by one-to-many joins are skipped, so each root keeps the
				// position of its first row, which is its sort position.
				if (!processed.add(co_id)) {
					continue;
				}

				position++;
				insertStmt.clearParameters();
				insertStmt.setInt(1, position);
				insertStmt.setString(2, co_id);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				listOfStreams.add(bos);
				byte[] byteArray = convertObjectTOByteArray(map.get(co_id), bos);
				ByteArrayInputStream docsStream = new ByteArrayInputStream(byteArray);
				insertStmt.setBinaryStream(3, docsStream, byteArray.length);

				// The facet list is stored once, with the first row. pagedSearch reads facets only
				// from the first cached row, and all other rows get a null facet column.
				if (facetResult != null && !facetsAdded) {
					bos = new ByteArrayOutputStream();
					listOfStreams.add(bos);
					byteArray = convertObjectTOByteArray(facetResult, bos);
					docsStream = new ByteArrayInputStream(byteArray);
					insertStmt.setBinaryStream(4, docsStream, byteArray.length);
					facetsAdded = true;
				} else {
					insertStmt.setNull(4, Types.BLOB);
				}

				insertStmt.addBatch();

				// The row at position end+1 is batched before the break. The loop below starts
				// with the next row, so no row is lost.
				if (position > end) {
					break;
				}

				if (position < start) {
					continue;
				}

				// Only positions inside the window reach the returned page, in sorted order.
				sortedDocsPage.add(map.get(co_id));

			}

			String co_id;
			// Continues the same result set after the break, batching the remaining distinct rows
			// without facets. Later pages can then be served from the cache.
			while(resultSet.next()) {
				insertStmt.clearParameters();
				co_id = StringUtils.trim(resultSet.getString(RESULT_ROWID_OBJECT));
				if (!processed.add(co_id)) {
					continue;
				}

				position++;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				listOfStreams.add(bos);
				byte[] byteArray = convertObjectTOByteArray(map.get(co_id), bos);
				ByteArrayInputStream docsStream = new ByteArrayInputStream(byteArray);
				insertStmt.setInt(1, position);
				insertStmt.setString(2, co_id);
				insertStmt.setBinaryStream(3, docsStream, byteArray.length);
				insertStmt.setNull(4, Types.BLOB);
				insertStmt.addBatch();
			}

			try {
				// All inserts run as a single batch after the sorted query has been read to the
				// end.
				insertStmt.executeBatch();
			}catch (BatchUpdateException ex) {
				throw ex;
			} finally {
				for (ByteArrayOutputStream stream : listOfStreams) {
					stream.close();
				}
			}
		} catch (Exception ex) {
			throw ex;
		}

		docsPage = sortedDocsPage;

		return docsPage;
	}

	/**
	 * Builds a query that returns the root rowids of the current hits, in the requested sort
	 * order. Each sort field becomes a derived table Tn, which yields the sort column and the root
	 * rowid as Cn and is joined to the root by rowid.
	 */
	private SelectStatementBuilder getSelectForPagedResults(ConnectionData connection, CORoot coRoot,
			Map<String, Boolean> orderByClause, Collection<Map<String, Object>> docsPage)
			throws SmartSearchSortException {
		SelectStatementBuilder builder = connection.createSelectStatementBuilder();

		// Select the root rowid of every hit, restricted to the ids of the current docs
		builder.addToSelectList(new SimpleColumn(coRoot.getHubObject(), "ROWID_OBJECT", RESULT_ROWID_OBJECT));
		builder.addToFromList(coRoot.getHubObject());

		SimpleColumn rootRowidColumn = null;
		// Each id, padded as the rowid column stores it, gets a trailing comma. split drops the
		// trailing empty string, so "a,b," gives two ids, while an empty docs page gives one
		// empty-string id.
		String ids = "";
		Iterator<Map<String, Object>> it = docsPage.iterator();
		while(it.hasNext()) {
			Map<String, Object> item = it.next();
			String coId = (String) item.get("co_id");
			ids += com.torsanor.util.StringUtil.padRowid(coId.trim()) + ",";
		}

		rootRowidColumn = new SimpleColumn(coRoot.getHubObject(), "ROWID_OBJECT");
		// Limits the sort to the hits that the search server returned.
		builder.getWhereClause().addInComparison(rootRowidColumn, ids.split(","));

		// This set is reset for each sort field, so a constraint is joined only once within
		// each derived table.
		Collection<COConstrained> coConstraints_AlreadyJoined = new HashSet<>();
		int counter = 0;

		SimpleColumn rootRowIdColumn = new SimpleColumn(coRoot.getHubObject(), "ROWID_OBJECT");
		for (Map.Entry<String, Boolean> entry : orderByClause.entrySet()) {
			coConstraints_AlreadyJoined.clear();
			SelectStatementBuilder rightSideWhereClause = connection.createSelectStatementBuilder();
			String userParentCoPath = entry.getKey();
			// The path can name a field or a reference-one node. Any other node type reaches the
			// COField cast below.
			Object xmlObject = COUtil.getNode(coRoot, userParentCoPath, true);

			SimpleColumn parentColumn = null;
			COField sortField = null;

			if (xmlObject == null) {
				throw new SmartSearchSortException("Sort order field [" + userParentCoPath
						+ "] is invalid. Please provide a valid sort order field and try again");
			} else if (xmlObject instanceof COReferenceOne) {
				ForeignKey lkp = new ForeignKey(((COConstrained) xmlObject).getConstraint());
				if (lkp == null) {
					throw new SmartSearchSortException("Sort order field [" + userParentCoPath
							+ "] is invalid. Please provide a valid sort order field and try again");
				}
				parentColumn = new SimpleColumn(lkp.getParentTable(), lkp.getParentColumn());
			} else {
				sortField = (COField) xmlObject;
				String hubObject1 = ((COSimple<?, ?>) sortField.getParent()).getHubObject();
				parentColumn = new SimpleColumn(hubObject1, sortField.getColumnName());
			}

			List<COConstrained> coConstraints = getCOConstrainedFromCOPath(coRoot, userParentCoPath);

			for (COConstrained constraint : coConstraints) {
				if (coConstraints_AlreadyJoined.contains(constraint)) {
					continue;
				} else {
					coConstraints_AlreadyJoined.add(constraint);
				}

				ForeignKey fk = new ForeignKey(constraint.getConstraint());
				SimpleColumn childColumn = new SimpleColumn(fk.getChildTable(), fk.getChildColumn());
				SimpleColumn joinParentColumn = new SimpleColumn(fk.getParentTable(), fk.getParentColumn());

				Join join;
				// The left side of each join is where the constraint's direction starts: the
				// parent table for a many-constraint, the child table otherwise.
				if (((BENode) constraint).isMany()) {
					join = new Join(JoinType.LEFT_OUTER, new Table(fk.getParentTable()),
							new Table(fk.getChildTable()), joinParentColumn, childColumn);
				} else {
					join = new Join(JoinType.LEFT_OUTER, new Table(fk.getChildTable()),
							new Table(fk.getParentTable()), childColumn, joinParentColumn);
				}
				rightSideWhereClause.addJoin(join);
				COSimple<?, ?> cOSimple = constraint.getConstrainedObject();
				// Applies the constrained object's column filters inside the derived table, so
				// only rows that pass them supply sort values.
				addColumnFilters(rightSideWhereClause, cOSimple);
			}

			boolean order = entry.getValue();

			rightSideWhereClause.addToSelectList(parentColumn);
			// Every derived table exposes the root rowid under its own alias Cn, which the outer
			// where clause matches against the root.
			SimpleColumn colToBeUsedInJoin = new SimpleColumn(coRoot.getHubObject(), "ROWID_OBJECT", "C" + counter);
			rightSideWhereClause.addToSelectList(colToBeUsedInJoin);

			// we will select from the root co table if and only if there is missing
			// join info. That is, if we have an order by entry that is directly
			// on a CO field with no joins.
			if (rightSideWhereClause.getJoins() == null) {
				rightSideWhereClause.addToFromList(coRoot.getHubObject());
			}

			builder.addToFromList(rightSideWhereClause, "T" + counter);
			// Order entries are added in map order. With "-name,addr.city", T0's column is sorted
			// descending first, then T1's ascending.
			builder.addOrderBy(new OrderBy(new SimpleColumn("T" + counter, parentColumn.getColumnName()),
					order ? OrderByDirection.ASCENDING : OrderByDirection.DESCENDING));
			// Every comparison after the first rowid IN condition is joined with AND.
			if (builder.getWhereClause().hasConditions()) {
				builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
			}
			SimpleColumn rightColumn = new SimpleColumn("T" + counter, "C" + counter);
			builder.getWhereClause()
					.addComparison(new Comparison(rootRowIdColumn, ComparisonOperator.EQUALS, rightColumn));
			counter++;
		}

		LOG.info(String.format("Select for paged results: %s", builder.getSqlStatement()));
		return builder;
	}

	private SmartSearchResponse doSearch(boolean dataSecurityFiltersEnabled, StepContext stepContext,
			SearchCOParams searchCOParams, String rootName, ConnectionData connectionData, DataObject pagerObject,
			PagerWrapper pagerWrapper, boolean isSortRequested, int maxSortedRecords)
			throws SipException, StepException {

		// Starts with an empty item list, which populatePagerObjectWithCoData appends to.
		pagerObject.setList("item", new ArrayList());
		SmartSearchResponse searchResponse;
		String userName = stepContext.getUsername();
		ReposUser reposUser = ReposUser.getUser(userName);
		connectionData.setConnectedUser(reposUser);

		SmartSearchRequest searchRequest = new SmartSearchRequest();
		searchRequest.setOrsId(stepContext.getOrsId());
		searchRequest.setCoName(rootName);
		searchRequest.setQuery(searchCOParams.getQuery());
		searchRequest.setQueryOperator(searchCOParams.getQueryOperator());
		searchRequest.setFieldedQuery(searchCOParams.getFieldedQuery());
		searchRequest.setFacetField(searchCOParams.getFacetField());
		searchRequest.setFilter(searchCOParams.getFilter());
		searchRequest.setUserName(userName);
		// Without sorting or filtering, the server returns just the page, and the 1-based first
		// record becomes a 0-based offset: 21 becomes 20. Otherwise the first maxSortedRecords
		// hits are requested from offset 0, so sorting and filtering cover the whole window.
		if (!isSortRequested && !dataSecurityFiltersEnabled) {
			searchRequest.setFirstRecord(pagerWrapper.getFirstRecord() - 1);
			searchRequest.setRecordsToReturn(pagerWrapper.getRecordsToReturn());
		} else {
			searchRequest.setFirstRecord(0);
			searchRequest.setRecordsToReturn(maxSortedRecords);
		}

		searchResponse = getSmartSearchClient().search(searchRequest);
		return searchResponse;
	}

	/**
	 * Package-private, so a subclass in this package can supply a different search client.
	 */
	SmartSearchClient getSmartSearchClient() {
		return SmartSearchClientFactory.clientForSearch();
	}

	/**
	 * Reads one page and the facets from the temp table registered under the token, and fills the
	 * pager's first record, page size, token and total row count.
	 */
	private Collection<Map<String, Object>> pagedSearch(ConnectionData connectionData, DataObject pagerObject,
			PagerWrapper pager, String searchToken) throws Exception {

		Connection connection = null;
		ResultSet resultSet = null;
		try {

			connection = connectionData.getDatabaseConnection();

			List<SmartSearchFacetResult> facetResult = null;
			Collection<Map<String, Object>> docsPage = new ArrayList<>();
			ReposSearchResultStateDataObject reposSearchResultStateDO = SearchResultManager.getInstance()
					.updateAndGetDataObject(connectionData, searchToken, "SearchCO");
			String tableName = reposSearchResultStateDO.getTableName();

			int firstRecord = pager.getFirstRecord();
			int recordsToReturn = pager.getRecordsToReturn();
			pager.getDefaultPageSize();

			((Pager) pagerObject).setFirstRecord(firstRecord);
			((Pager) pagerObject).setPageSize(recordsToReturn);
			((Pager) pagerObject).setSearchToken(searchToken);
			((Pager) pagerObject).setRecordCount(getRecordCountOfCacheTable(connection, tableName));

			
			// Start building the select SQL for the cache table that we created during sorting
			DatabaseType databaseType = connectionData.getDatabaseType();
			SqlBuilderFactory sqlBuilderFactory = SqlBuilderFactory.createInstance(databaseType);
			SelectStatementBuilder selectStatementBuilder = sqlBuilderFactory.createSelectStatementBuilder();
			selectStatementBuilder.addToSelectList(tableName, tempTableColumnNames);
			selectStatementBuilder.addToFromList(tableName);
			// Reading in ROW_NUM order returns the stored sort order.
			selectStatementBuilder.addOrderByAscending(tempTableColumnNames[0]);

			String selectQuery = selectStatementBuilder.getSqlStatement();
			resultSet = null;
			
			try {
				resultSet = executeQuery(connection, selectQuery);
			}catch (Exception ex) {
				throw new SmartSearchSortException("Unable to load results from temp table.");
			}
			
			if (resultSet == null) {
				throw new SmartSearchSortException("Unable to load results from temp table.");
			}

			int index = 0;
			boolean checkForFacets = true;
			// Index is 1-based like firstRecord. With firstRecord 11 and page size 10, rows 1 to
			// 10 are skipped and rows 11 to 20 are read.
			while (resultSet.next() && recordsToReturn > 0) {
				InputStream is = null;
				// Only the first row is checked for facets, because storePagedResults stores them
				// only there.
				if (checkForFacets) {
					is = resultSet.getBinaryStream(tempTableColumnNames[3]);
					checkForFacets = false;
					if (is != null) {
						try {
							facetResult = (List<SmartSearchFacetResult>) readObjectFromInputStream(is);
							is.close();
						} catch (IOException ex) {
						}
					}
				}
				++index;
				if (firstRecord > index) {
					continue;
				}

				try {
					is = resultSet.getBinaryStream(tempTableColumnNames[2]);
					// An IOException from a document read or close is swallowed, but the slot
					// still counts against the page size.
					--recordsToReturn;
					docsPage.add((HashMap<String, Object>) readObjectFromInputStream(is));
					is.close();
				} catch (IOException ex) {
				}
			}

			addFacetResults(pagerObject, facetResult);
			return docsPage;

		} catch (SQLException sqlEx) {
			LOG.warn("Unable to load resutls from cache. " + sqlEx.getMessage());
			throw new SmartSearchSortException("Unable to load results from temp table.");
		} catch (DataAccessException da) {
			LOG.warn("Unable to find the temp table in server cache. " + da.getMessage());
			throw new SmartSearchSortException("Unable to load results from temp table.");
		} finally {
			// Closing the statement that produced the result set also closes the result set, and
			// then the connection is closed.
			closeStatementQuietly(resultSet);
			DBUtil.closeQuietly(connection);
		}
	}

	/**
	 * Closes the statement behind a result set. Under JDBC this also closes the result set, and a
	 * failure is only logged.
	 */
	private static void closeStatementQuietly(ResultSet resultSet) {
		if (resultSet == null) {
			return;
		}
		try {
			resultSet.getStatement().close();
		} catch (SQLException e) {
			LOG.warn("Unable to close statement. " + e.getMessage());
		}
	}

	/**
	 * Returns -1 when the query gives no result set or reading it fails, otherwise the value of
	 * the last row read.
	 */
	private int getRecordCountOfCacheTable(Connection connection, String tableName) throws Exception{
		String countQuery = "SELECT COUNT(*) FROM " + tableName;
		ResultSet rs = executeQuery(connection, countQuery);
		if (rs == null) {
			return -1;
		}

		int count = -1;
		try {
			while(rs.next()) {
				count = rs.getInt(1);
			}
		}catch (SQLException se) {
			count = -1;
		} finally {
			closeStatementQuietly(rs);
		}
		return count;
	}

	/**
	 * Deserializes one Java object from the stream. A ClassNotFoundException or IOException from
	 * readObject leaves the result null.
	 */
	private Object readObjectFromInputStream(InputStream is) {

		ObjectInputStream in = null;
		Object object = null;
		try {
			in = new ObjectInputStream(is);
		} catch (IOException e) {
		}

		try {
			object = in.readObject();
		} catch (ClassNotFoundException | IOException e) {
		}
		return object;
	}

	/**
	 * Returns null and closes the statement when the SQL produces no result set. A returned result
	 * set keeps its statement open, so the caller must close it with closeStatementQuietly.
	 */
	private ResultSet executeQuery(Connection connection, String selectQuery) throws Exception{
		Statement sqlStatement = null;
		try {

			sqlStatement = connection.createStatement();
			boolean isResultSetAvailable = sqlStatement.execute(selectQuery);
			if (!isResultSetAvailable) {
				sqlStatement.close();
				return null;
			}
			return sqlStatement.getResultSet();
		} catch (Exception sqlE) {
			if (sqlStatement != null) {
				sqlStatement.close();
			}
			throw sqlE;
		}
	}

	/**
	 * Appends one record per document in docsPage order. Each record is either a rowid-only record
	 * or the full record read through ReadEntity from the document's url.
	 */
	private void populatePagerObjectWithCoData(StepContext stepContext, CoFilter coFilterFromParams, String rootName,
			DataObject pagerObject, SearchCOParams searchCOParams, Collection<Map<String, Object>> docsPage)
			throws StepException {
		HelperContext helperContext = stepContext.getRepository().getHelperContext();
		for (Map<String, Object> item : docsPage) {

			DataObject readResult;
			String co_id = (String) item.get("co_id");
			// A non-empty caller filter makes every item a rowid-only record, and ReadEntity is
			// not called.
			if (isEmpty(coFilterFromParams) == false) {
				readResult = createRowIdOnlyRecord(stepContext, rootName, co_id);
			} else {

				DataObject readCoFilter = SearchCOHelper.createCoFilter(helperContext, (String) item.get("url"));
				readCoFilter.set("object/name", rootName);
				((CoFilter) readCoFilter).getObject()
						.setRecordState(Arrays.asList(HubStateIndicator.PENDING.getName(), HubStateIndicator.ACTIVE.getName()));

				try {
					SDOFactory sdoFactory = new SDOFactory(stepContext.getHelperContext());
					ReadEntityParameters readEntityParameters = sdoFactory
							.create(ReadEntityParameters.class);
					readEntityParameters.setCoFilter((CoFilter) readCoFilter);
					readEntityParameters.setReadSystemFields(searchCOParams.isReadSystemFields());
					readEntityParameters.setDefaultPageSize(BigInteger.valueOf(searchCOParams.getDefaultPageSize()));
					ReadEntity readEntity = sdoFactory.create(ReadEntity.class);
					readEntity.setParameters(readEntityParameters);
					ReadEntityReturn readEntityReturn = (ReadEntityReturn) stepContext.getInvoker().invoke(readEntity,
							null);
					readResult = (DataObject) readEntityReturn.getObject();
				} catch (StepException e) {
					// With error SIP-50105 the hit still appears, as a rowid-only record. Any
					// other step error stops the whole search.
					if ("SIP-50105".equals(e.getErrorCode())) {
						readResult = createRowIdOnlyRecord(stepContext, rootName, co_id);
					}else {
						throw e;
					}
				}
			}

			pagerObject.getList("item").add(readResult);
		}
	}

	/**
	 * Creates the root-typed wrapper with a nested root object that holds only rowidObject.
	 */
	private static DataObject createRowIdOnlyRecord(final StepContext stepContext, String rootName, String co_id) {
		DataObject readResult = (DataObject) stepContext.getRepository().getCoOrsTypes().create(rootName);
		DataObject root = readResult.createDataObject(rootName);
		root.setString("rowidObject", co_id);
		return readResult;
	}

	/**
	 * Facets on fields with a security filter are removed entirely. On the other facets every
	 * count is set to -1, so addFacetResults leaves out counts that the search server computed
	 * before filtering.
	 */
	private void applyDataSecurityFiltersToFacetResults(final StepContext stepContext, Simple rootSimple, List<SmartSearchFacetResult> facetResults) {
		if (stepContext.isAdministrator()) {
			return;
		}

		if (facetResults != null) {
			SecurityFilterFieldLocator filterFieldLocator = new SecurityFilterFieldLocator(stepContext, rootSimple);
			Iterator<SmartSearchFacetResult> facetResultItr = facetResults.iterator();
			while (facetResultItr.hasNext()) {
				SmartSearchFacetResult facetResult = facetResultItr.next();
				String fieldName = facetResult.getFieldName();
				if (filterFieldLocator.hasFieldFilter(rootSimple, fieldName)) {
					// Removing through the iterator avoids a ConcurrentModificationException on
					// the list being walked.
					facetResultItr.remove();
				} else {
					List<SmartSearchFacetResultEntry> entries = facetResult.getEntries();
					for (SmartSearchFacetResultEntry facetResultEntry : entries) {
						facetResultEntry.setCount(-1);
					}
				}
			}
		}
	}

	/**
	 * Adds one "facet" child per result, with an "entry" child per value. A null list adds
	 * nothing.
	 */
	private void addFacetResults(DataObject pagerObject, List<SmartSearchFacetResult> facetResults) {
		if (facetResults != null) {
			for (SmartSearchFacetResult facetResult : facetResults) {
				DataObject facets = pagerObject.createDataObject("facet");
				facets.setString("field", facetResult.getFieldName());

				List<SmartSearchFacetResultEntry> entries = facetResult.getEntries();
				for (SmartSearchFacetResultEntry facetResultEntry : entries) {
					DataObject entry = facets.createDataObject("entry");
					// A count of -1 or lower is left out, and the entry keeps only its label.
					if (facetResultEntry.getCount() > FACET_COUNT_TO_HIDE) {
						entry.setInt("count", facetResultEntry.getCount());
					}
					entry.setString("label", facetResultEntry.getDisplayLabel());
				}
			}
		}
	}

	/**
	 * Creates the temp table on a JDBC connection and registers it with the search result manager,
	 * which returns the token. Any failure is logged and gives null.
	 */
	private String createAndRegisterTempTable(final ConnectionData connectionData, String sssTableName) {
		AbstractConnectionData jdbcConnData = SearchQueryBvtUtil.getJDBCConnection(connectionData);
		try (Connection connection = jdbcConnData.getDatabaseConnection();) {
			String ddlForTempTable = getTempTableDDL(connectionData, sssTableName);
			SqlHelper.executeUpdate(connection, ddlForTempTable);
			ReposSearchResultStateDataAccessObject dataObject = new ReposSearchResultStateDataAccessObject();
			dataObject.setTableName(sssTableName);
			return SearchResultManager.getInstance().addStateForSmartSearch(jdbcConnData, dataObject,
					"query", "admin", "SmartSearchOrderBy");
		} catch (Exception ex) {
			LOG.warn("+++++ unable to register temp table");
			return null;
		}
	}

	/**
	 * Builds a parameterized insert whose placeholders follow the column order. storePagedResults
	 * fills them as parameters 1 to 4.
	 */
	private String getInsertQuery(DatabaseType databaseType, String tableName, String[] columns) {
		SqlBuilderFactory sqlBuilderFactory = SqlBuilderFactory.createInstance(databaseType);
		InsertStatementBuilder insertStatementBuilder = sqlBuilderFactory.createInsertStatementBuilder();
		insertStatementBuilder.setTableToInsertInto(tableName);
		for (String column : columns) {
			insertStatementBuilder.addToColumnList(column);
		}
		return insertStatementBuilder.prepareStatement();
	}

	/**
	 * The last flag is true only for the facets column, the one column that storePagedResults sets
	 * to null.
	 */
	private String getTempTableDDL(final ConnectionData connection, String tempTableName) {

		List<ColumnDdl> columns = new ArrayList<ColumnDdl>();
		columns.add(new ColumnDdl(tempTableColumnNames[0], DataType.INT, 5, false));
		columns.add(new ColumnDdl(tempTableColumnNames[1], DataType.CHAR, com.torsanor.util.StringUtil.ROWID_LENGTH, false));
		columns.add(new ColumnDdl(tempTableColumnNames[2], DataType.BLOB, 1024, false));
		columns.add(new ColumnDdl(tempTableColumnNames[3], DataType.BLOB, 1024, true));

		return getCreateTableDDL(connection.getDatabaseType(), tempTableName, columns);
	}

	/**
	 * Built from the temp table suffix and the name counter from SearchQueryBvtUtil.
	 */
	private String getTempTableName() {
		return ("T_SSS_" + SearchQueryBvtUtil.getBvtTempTableSuffix() + "_" + SearchQueryBvtUtil.getNameInc());
	}

	/**
	 * This method returns is the coFilter is empty or not In a CoFilter, root is of
	 * type CoFilterNode, Child is of type CoFilterNode, CoFilterField is used to
	 * define field/coColumn level filtering
	 * 
	 * @param coFilter the filter to check
	 * @return true if the filter is null or its root has no objects and no depth
	 */
	private static boolean isEmpty(CoFilter coFilter) {

		// A filter whose object node is null also counts as empty.
		if (coFilter == null) {
			return true;
		}
		CoFilterNode root = coFilter.getObject();
		if (root != null) {
			if (!root.getObject().isEmpty()) {
				return false;
			}
			if (root.getDepth() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps a view name to the entity name it is built on. Any other name is returned unchanged.
	 */
	private static String getContainerName(String rootCoOrViewCoName, MrmRepository repository) {
		if (repository.getViewConfig() != null) {

			Iterator<ViewRoot> it = repository.getViewConfig().findViewRootsByName(rootCoOrViewCoName).iterator();
			if (it.hasNext()) {
				// return the co name of the view. This represents the physical table
				// in the database.
				return it.next().getCoName();
			}
		}

		return rootCoOrViewCoName;
	}

	MrmRepository getMrmRepository(String orsId) throws ReposException {
		return MetaDataUtils.getMrmRepository(orsId);
	}

	/**
	 * Looks up the database of the step's ORS and binds the calling user to its connection.
	 */
	ConnectionData getConnectionData(StepContext stepContext) throws ReposException {
		ConnectionData cd = ReposDatabase.getDatabaseById(stepContext.getOrsId(), false).getConnection();
		ReposUser user = ReposUser.getUser(stepContext.getUsername());
		cd.setConnectedUser(user);
		return cd;
	}

	/**
	 * First record is 1-based and the page size must be positive. For example, first record 0
	 * fails with SIP-50107 and page size 0 fails with SIP-50108.
	 */
	private static void validatePager(PagerWrapper pager, String coRootName) throws StepException {
		if (pager.getFirstRecord() < 1) {
			throw new StepException("SIP-50107",
					new Object[] { coRootName });
		}

		if (pager.getRecordsToReturn() < 1) {
			throw new StepException("SIP-50108",
					new Object[] { coRootName });
		}

	}

	/**
	 * The root must exactly match, case-sensitively, the name of a configured searchable root.
	 * Otherwise SIP-50207 is thrown.
	 */
	private static void validateRootCo(final MrmRepository mrmRepository, String rootName) throws StepException {
		List<SearchableRoot> searchableRoots = mrmRepository.getSearchableCOConfig().getSearchableRoots();
		for (SearchableRoot searchableRoot : searchableRoots) {
			if (searchableRoot.getName().equals(rootName)) {
				return;
			}
		}
		throw new StepException("SIP-50207", new Object[] { rootName });
	}

	/**
	 * Only Oracle, SQL Server and DB2 are accepted. Any other database type throws before any DDL
	 * is built.
	 */
	private static String getCreateTableDDL(DatabaseType databaseType, String tableName, List<ColumnDdl> columns) {
		boolean isOracleDatabaseType = databaseType.isSameDatabase(DatabaseType.ORACLE);
		boolean isSQLServerDatabaseType = databaseType.isSameDatabase(DatabaseType.SQLSERVER);
		boolean isDb2DatabaseType = databaseType.isSameDatabase(DatabaseType.DB2);
		if (!(isOracleDatabaseType || isSQLServerDatabaseType || isDb2DatabaseType)) {
			throw new SipRuntimeException("Coding error. Database not yet supported");
		}

		CreateTableBuilder createTableBuilder = new CreateTableBuilder(tableName);
		for (ColumnDdl columnDdl : columns) {
			createTableBuilder.addColumn(columnDdl);
		}
		return createTableBuilder.getDdlText(databaseType);
	}

}

/*
 * Base for loaders that page through records related to one root record by issuing SIF search
 * queries. A subclass supplies the base object to search, an SQL subquery of matching ROWID_OBJECT
 * values and the sort order. createSearchQueryRequest wraps that subquery in an IN filter and adds
 * a security filter, an optional check for active cross-references and the record states. load
 * chooses between a fresh query and a fetch by search token, then may preview each record for an
 * interaction and enriches lookups. The fluent setters fill the shared state and must run before
 * load, the pager in particular.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.SqlStatementBuilderHelper;
import com.torsanor.util.database.sql.WhereClause;
import com.google.common.base.Optional;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.Relationship;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.Page;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.cs.steps.ReadCOHelper;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsResponse;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchQueryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class RelatedLoader {
	/**
	 * Aliases shared with subclass SQL; the security filter and the cross-reference subquery reach
	 * ROWID_OBJECT through REL_TABLE_ALIAS for many-to-many relationships and through
	 * PARENT_TABLE_ALIAS otherwise.
	 */
	public static final String PARENT_TABLE_ALIAS = "p";
	public static final String CHILD_TABLE_ALIAS = "c";
	public static final String REL_TABLE_ALIAS = "rel";
	
	/**
	 * getInHSI returns these arrays themselves rather than copies, so callers must not write into
	 * them.
	 */
	protected static final int[] ALL_HSI = new int[] { -1, 0, 1 };
	protected static final int[] ACTIVE_HSI = new int[] { 1 };
	private static final Logger LOGGER = Logger.getLogger(RelatedLoader.class);
	
	protected final StepContext stepContext;
	protected final MrmRepository mrmRepository;
	protected final String rootRowidObject;
	/**
	 * Owned list: setHubStateIndicators copies into it and getHubStateIndicators exposes a
	 * read-only view; when it is empty, convert and getInHSI both use the single value 1.
	 */
	protected List<HubStateIndicator> hubStateIndicators = new ArrayList<>();
	protected String relationshipLabel;
	protected String entityLabel;
	protected Date effectiveDate;
	protected PagerWrapper pager;
	protected String from;
	protected Map<String, List<String>> shell2types = Collections.emptyMap();
	protected String interactionId;
	/**
	 * When true, createSearchQueryRequest drops records that have a cross-reference valid at the
	 * effective date with HUB_STATE_IND 1, and the effective date is not set on the request.
	 */
	protected boolean loadInactive = false;
	private PreviewPromoteCalculator calculator;
	/**
	 * Held as a private copy; setFilterForPendingRels stores null as an empty map.
	 */
	private Map<CORelationship<?>, Set<String>> filterForPendingRels = Collections.emptyMap();

	RelatedLoader(StepContext stepContext, String rootRowidObject) {
		this.stepContext = stepContext;
		this.mrmRepository = stepContext.getMrmRepository();
		this.rootRowidObject = rootRowidObject;
		this.calculator = new PreviewPromoteCalculator(stepContext);
	}	
	
	/**
	 * @return the interactionId
	 */
	public String getInteractionId() {
		return interactionId;
	}

	/**
	 * @param interactionId the interactionId to set
	 */
	public void setInteractionId(String interactionId) {
		this.interactionId = interactionId;
	}

	/**
	 * Load filtered and ordered related records.
	 *
	 * @param rel relationship
	 * @return page of related records
	 * @throws StepException if error
	 */
	public Page<Record> load(CORelationship rel) throws StepException {
		// Stays null on the token path, because that path never reads a count from the server.
		Integer totalCount = null;

		String searchToken = null;
		int firstRecord = pager.getFirstRecord();
		// A non-positive requested size falls back to the pager default; for example, 0 requested
		// with a default page size of 25 gives 25. This value overrides the size that
		// createSearchQueryRequest copies from the pager.
		int recordsToReturn = pager.getRecordsToReturn() > 0 ? pager.getRecordsToReturn() : pager.getDefaultPageSize();
		LookupEnricher lookupEnricher = new LookupEnricher(stepContext, rel);

		// Lookup data is gathered before any query runs, and enrichRecords applies it once the
		// final records, previewed or not, are known.
		lookupEnricher.collectData();
		List<Record> allRecords;

		// There are three ways to get records. A page past the first reruns the search with a
		// total and then fetches the page by the new token. A first page whose pager carries a
		// token fetches results by that token. Otherwise a single search query returns the first
		// page and its count directly.
		if(firstRecord > 1){
			SearchQueryRequest searchQueryRequest = createSearchQueryRequest(rel);
			searchQueryRequest.setRecordsToReturn(recordsToReturn);
			searchQueryRequest.setReturnTotal(true);

			SearchQueryResponse searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(searchQueryRequest);
			searchToken = searchQueryResponse.getSearchToken();
			totalCount = searchQueryResponse.getRecordCount();

			// The results request takes the page position from the pager and the token from the
			// search just run.
			GetSearchResultsRequest getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager, searchToken, recordsToReturn);
			GetSearchResultsResponse getSearchResultsResponse;

			try {
				getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(getSearchResultsRequest);
			} catch (StepException e) {
				// Retry with a new search query on SIP-14152.
				if (!"SIP-14152".equals(e.getErrorCode())) {
					throw e;
				} else{
					// The retry repeats the whole query-then-fetch sequence once and replaces both
					// totalCount and searchToken; a failure in the retry is not caught and
					// propagates.
					searchQueryRequest = createSearchQueryRequest(rel);
					searchQueryRequest.setRecordsToReturn(recordsToReturn);
					searchQueryRequest.setReturnTotal(true);
					searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(searchQueryRequest);
					totalCount = searchQueryResponse.getRecordCount();
					getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager, searchQueryResponse.getSearchToken(), recordsToReturn);
					searchToken = searchQueryResponse.getSearchToken();
					getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(getSearchResultsRequest);
				}
			}
			allRecords = getSearchResultsResponse.getRecords();
			firstRecord = pager.getFirstRecord();
		} else if (StringUtils.isNotEmpty(pager.getSearchToken())){
			GetSearchResultsRequest getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager, pager.getSearchToken(), recordsToReturn);
			GetSearchResultsResponse getSearchResultsResponse; 

			try {
				getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(getSearchResultsRequest);
			} catch (StepException e) {
				// Retry with a new search query on SIP-14152.
				if (!"SIP-14152".equals(e.getErrorCode())) {
					throw e;
				} else{
					// Unlike the other retry, this one does not force the total and reads no
					// count, so the page still has no total. This is also the only place on this
					// path that sets searchToken; it stays null when the first fetch succeeds.
					SearchQueryRequest searchQueryRequest = createSearchQueryRequest(rel);
					searchQueryRequest.setRecordsToReturn(recordsToReturn);
					SearchQueryResponse searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(searchQueryRequest);
					getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager, searchQueryResponse.getSearchToken(), recordsToReturn);
					searchToken = searchQueryResponse.getSearchToken();
					getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(getSearchResultsRequest);
				}
			}
			allRecords = getSearchResultsResponse.getRecords();
			firstRecord = pager.getFirstRecord();
		} else {
			SearchQueryRequest searchQueryRequest = createSearchQueryRequest(rel);			
			searchQueryRequest.setRecordsToReturn(recordsToReturn);
			SearchQueryResponse searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(searchQueryRequest);
			searchToken = searchQueryResponse.getSearchToken();		
			allRecords = searchQueryResponse.getRecords();		
			totalCount = searchQueryResponse.getRecordCount();
		}
		MrmBaseObject bo = getBo(rel);
				
		// Preview runs before lookup enrichment, so enrichment sees the replaced records.
		allRecords = previewBvt(allRecords, bo);
		lookupEnricher.enrichRecords(allRecords); 
		
		return new Page<>(allRecords, totalCount, firstRecord, searchToken, recordsToReturn);
	}
	
	private List<Record> previewBvt(List<Record> allRecords, MrmBaseObject bo) {
		// Without an interaction there is nothing to preview, and the original list is returned as
		// is.
		if (StringUtils.isBlank(interactionId)){
			return allRecords;
		}
		List<Record> buffer = new ArrayList<>(allRecords.size());
		// Builds a new list in the same order; a calculator failure surfaces as
		// SipRuntimeException and aborts the whole page.
		allRecords.forEach(r->buffer.add(calculator.process(r, bo, interactionId, effectiveDate)));
		return buffer;
	}

	/**
	 * Create SearchQueryRequest.
	 *
	 * @param rel relationship
	 * @return SearchQueryRequest
	 */
	protected SearchQueryRequest createSearchQueryRequest(CORelationship rel) throws StepException {
		SearchQueryRequest searchQueryRequest = new SearchQueryRequest();
		MrmBaseObject bo = getBo(rel);
		String uid = bo.getQuanotroObjectUid(mrmRepository);

		searchQueryRequest.setQuanotroObjectUid(uid);

		String filterSql = buildFilterSql(rel);
		// The final criteria read '<this column uid> IN (<subquery>)', so the subquery from
		// buildFilterSql is expected to yield ROWID_OBJECT values of this base object.
		String rowidColumn = QuanotroObjectType.COLUMN.makeUid(bo.getName(), "ROWID_OBJECT");
		boolean isM2m = GetRelatedHelper.isM2M(rel);
		String relTableAlias = isM2m ? REL_TABLE_ALIAS : PARENT_TABLE_ALIAS;
		
		Relationship relationship = (Relationship) stepContext.getRepository().getCoElement(rel.getName());
		// convert turns the requested states into the int form the security filter factory takes:
		// null for objects that are not state enabled, and {1} when no states are set.
		SqlSecurityFilter sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, relationship, convert(bo, hubStateIndicators) );
		Optional<String> securityFilter;
		try{
		// The security condition is tied to ROWID_OBJECT under the relationship alias or the
		// parent alias, so the subclass subquery has to expose that alias.
		securityFilter = sqlSecurityFilter.getFilter(relationship, new StringBuilder().append(relTableAlias).append(".ROWID_OBJECT").toString());
		} catch(DataAccessDeniedException ex){
			if ("SIP-55101".equals(ex.getErrorCode())){
				// For this error code, denied access becomes an empty result instead of an
				// exception: ' (1 = 0) ' is false for every row, so the AND below removes
				// everything.
				securityFilter = Optional.of(" (1 = 0) ");
			}
			else {
				throw ex;
			}
		}
		
		if (securityFilter.isPresent()){
			filterSql += " AND " + securityFilter.get(); 	
		}

		ArrayList<Parameter> filterParameters = new ArrayList<>();
		if(loadInactive){		
			// The cross-reference window is checked at the effective date, or at the current time
			// when none was set. The same date is bound twice, once for each placeholder, start
			// date first.
			Date nonNullDate = java.util.Optional.ofNullable(effectiveDate).orElse(new java.util.Date());
			String xrefTable = rel.findHubObject(mrmRepository).getName() + "_XREF";
			// This is a correlated subquery on the hub object's _XREF table. A cross-reference
			// counts when its period contains the date (open ends allowed) and its HUB_STATE_IND
			// is 1; NOT EXISTS keeps only rows that have no such cross-reference.
			String selectActiveXrefs = "SELECT 1 FROM "
					+ xrefTable + " x "
					+ "WHERE  x.ROWID_OBJECT = " + relTableAlias + ".ROWID_OBJECT AND  "
					+ "(x.PERIOD_START_DATE IS NULL OR x.PERIOD_START_DATE <= ?) AND  "
					+ " (x.PERIOD_END_DATE IS NULL OR x.PERIOD_END_DATE > ?) AND  "
					+ "x.HUB_STATE_IND IN (1)";
			filterSql += " AND NOT EXISTS (" + selectActiveXrefs + ")";
			filterParameters.add(new Parameter(nonNullDate));	
			filterParameters.add(new Parameter(nonNullDate));				
		}
		else{
			// In the normal case the date goes on the request itself; with loadInactive it only
			// feeds the subquery parameters.
			searchQueryRequest.setEffectiveDate(effectiveDate);
		}
		
		String filterCriteria = rowidColumn + " IN (" + filterSql + ")";
		LOGGER.debug(filterCriteria);
		searchQueryRequest.setFilterCriteria(filterCriteria);
		searchQueryRequest.setFilterParameters(filterParameters);
		// Record states are sent only for state-enabled objects, and the list is copied so the
		// request does not share the loader's list.
		if (bo.isStateEnabled()) {
			searchQueryRequest.setRecordStates(new ArrayList<>(hubStateIndicators));
		}

		// load overrides the size afterwards and forces the total for later pages; when there is
		// no pager at all, the total is requested.
		if (pager != null) {
			searchQueryRequest.setRecordsToReturn(pager.getRecordsToReturn());
			searchQueryRequest.setReturnTotal(pager.isReturnTotal());
		} else {
			searchQueryRequest.setReturnTotal(true);
		}

		searchQueryRequest.setSortCriteria(buildOrderBy(rel));

		return searchQueryRequest;
	}

	abstract MrmBaseObject getBo(CORelationship rel);

	/**
	 * Build SQL filter for the table.
	 *
	 * @param rel relationship
	 * @return SQL filter
	 * @throws StepException if SQL filter can not be built.
	 */
	protected abstract String buildFilterSql(CORelationship rel) throws StepException;

	/**
	 * Returns null rather than an empty array for objects without state, so callers must accept
	 * null. Otherwise, for example, two indicators give a two-element array of their getValue()
	 * results in list order. Unlike getInHSI, a list of three entries is copied as is.
	 */
	protected int[] convert(MrmBaseObject bo, List<HubStateIndicator> hubStateIndicators) {
		if (!bo.isStateEnabled()) {
			return null;
		} else if ( hubStateIndicators == null || hubStateIndicators.isEmpty() ){
				return new int[] { 1 };
		} else {
			int[] ints = new int[hubStateIndicators.size()];

			for (int i = 0; i < ints.length; i++) {
				ints[i] = hubStateIndicators.get(i).getValue();
			}
			return ints;
		} 
	}

	/**
	 * Build ORDER BY clause for Search Query.
	 *
	 * @param rel relationship
	 * @return ORDER BY clause
	 */
	protected abstract String buildOrderBy(CORelationship rel);

	/**
	 * Adds join condition between parent and child table to the where clause.
	 *
	 * @param where where builder
	 * @param foreignKey foreign key joining the tables
	 * @param parentAlias parent table alias
	 * @param childAlias child table alias
	 */
	protected void addJoin(WhereClause where, ForeignKey foreignKey, String parentAlias, String childAlias) {
		SimpleColumn parentColumn = new SimpleColumn(parentAlias, foreignKey.getParentColumn());
		SimpleColumn childColumn = new SimpleColumn(childAlias, foreignKey.getChildColumn());

		// AND is placed only between conditions, so the join can be the first comparison of an
		// empty clause.
		if (StringUtils.isNotBlank(where.toString())) {
			where.addLogicalOperator(LogicalOperator.AND);
		}

		where.addComparison(new Comparison(parentColumn, ComparisonOperator.EQUALS, childColumn));
	}

	/**
	 * Set effective date for search.
	 *
	 * @param effectiveDate effective date.
	 */
	protected RelatedLoader setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;

		return this;
	}
	
	/**
	 * Load only related records without active cross-references.
	 *
	 * @param loadInactive If true, search only records without active cross-references.
	 */
	public RelatedLoader setLoadInactive(boolean loadInactive){
		this.loadInactive = loadInactive;
		return this;
	}

	/**
	 * Add "like" filter for label and field filters.
	 *
	 * @param where where clause builder.
	 */
	protected void addFilters(WhereClause where, String filteredTableAlias, Simple simple, String labelFormat, String label) {
		addLabelFilter(where, filteredTableAlias, simple, labelFormat, label);
		addFieldsFilters(where, filteredTableAlias, simple);
	}

	private void addLabelFilter(WhereClause where, String filteredTableAlias, Simple simple, String labelFormat, String label) {
		// A label filter needs both a label format and a label value; if either is empty, the
		// clause is left unchanged.
		if (StringUtils.isEmpty(labelFormat) || StringUtils.isEmpty(label)) {
			return;
		}

		DatabaseType databaseType = stepContext.getConnectionData().getDatabaseType();
		// The label expression depends on the database type; an empty expression means the label
		// cannot be filtered, so nothing is added.
		String filter = GetRelatedHelper.getDbFilter(simple, labelFormat, filteredTableAlias, databaseType);

		if(filter.isEmpty()) {
			return;
		}

		if (StringUtils.isNotEmpty(where.getWhereClause())) {
			where.addLogicalOperator(LogicalOperator.AND);
		}

		where.addOpenBracket();
		where.addPreparedStringComparison(filter, ComparisonOperator.LIKE, label);
		where.addCloseBracket();
	}

	private void addFieldsFilters(WhereClause where, String filteredTableAlias, Simple simple) {
		SqlStatementBuilderHelper helper = SqlBuilderFactory.getSqlStatementBuilderHelper(stepContext.getConnectionData().getDatabaseType());

		// Fields are scanned only to find whether any has a filter. The first hit triggers one
		// call that builds conditions for the whole simple, and then the loop stops.
		for (Field field : simple.getFields()) {
			Filter filter = field.getFilter();

			if (filter == null) {
				continue;
			}

			String filters = GetRelatedHelper.createDbFieldsFilters(helper, simple, filteredTableAlias);

			// AND is added without checking for earlier content, so this relies on the clause
			// already holding a condition, such as the root comparison that RelationshipsLoader
			// adds first.
			if (StringUtils.isNotBlank(filters)) {
				where.addLogicalOperator(LogicalOperator.AND);
				where.addOpenBracket();
				where.addToClause(filters);
				where.addCloseBracket();
			}

			break;
		}
	}

	/**
	 * Create select builder.
	 *
	 * @return select statement builder
	 */
	protected SelectStatementBuilder createSelectStatementBuilder() {
		return stepContext.getConnectionData().createSelectStatementBuilder();
	}

	protected String getRelationshipLabel() {
		return relationshipLabel;
	}

	protected RelatedLoader setRelationshipLabel(String relationshipLabel) {
		this.relationshipLabel = relationshipLabel;

		return this;
	}

	protected RelatedLoader setFrom(String from) {
		this.from = from;

		return this;
	}

	protected String getEntityLabel() {
		return entityLabel;
	}

	protected RelatedLoader setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;

		return this;
	}

	public RelatedLoader setShell2types(Map<String, List<String>> shell2types) {
		this.shell2types = shell2types;
		return this;
	}

	protected PagerWrapper getPager() {
		return pager;
	}

	protected RelatedLoader setPager(PagerWrapper pager) {
		this.pager = pager;

		return this;
	}
	
	protected int[] getInHSI(){
		return getInHSI(getHubStateIndicators());
	}
	

	protected int[] getInHSI(List<HubStateIndicator> list){
		// An empty list means {1}. Exactly three entries are answered with ALL_HSI without reading
		// them, and any other size is mapped value by value in list order.
		if ( list.isEmpty() ){
			return ACTIVE_HSI;
		}
		if ( list.size() == 3 ){ // all three states requested
			return ALL_HSI;
		}
		int[] hsis = new int[list.size()];
		for ( int i = 0; i < list.size() ; i++ )
			hsis[i] = list.get(i).getValue();

		return hsis;
	}

	protected List<HubStateIndicator> getHubStateIndicators() {
		return Collections.unmodifiableList(hubStateIndicators);
	}

	protected RelatedLoader setHubStateIndicators(List<HubStateIndicator> hubStateIndicators) {
		// Clearing and then copying keeps the same list object, so views returned earlier by
		// getHubStateIndicators show the new contents; the caller's list is not retained.
		this.hubStateIndicators.clear();		
		this.hubStateIndicators.addAll(hubStateIndicators);
		return this;
	}

	protected Map<CORelationship<?>, Set<String>> getFilterForPendingRels() {
		return Collections.unmodifiableMap(filterForPendingRels);
	}

	public RelatedLoader setFilterForPendingRels(Map<CORelationship<?>, Set<String>> filterForPendingRels) {
		// A null map becomes an empty one and any other map is copied, so the caller's later
		// changes do not reach the loader.
		this.filterForPendingRels = filterForPendingRels == null ? Collections.<CORelationship<?>, Set<String>> emptyMap() 
				: new HashMap<>(filterForPendingRels);
		return this;
	}
	
}

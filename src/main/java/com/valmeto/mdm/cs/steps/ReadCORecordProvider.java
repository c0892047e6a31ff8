/*
 * Reads composite-object records through SIF requests, applying data security filters, record-type
 * access checks, hub-state checks and paging. readOne fetches one record by key with a GetRequest,
 * and can hand the result to the data loader helper to add system children. readMany pages through
 * children. The first page comes from a SearchQueryRequest and later pages from a search token,
 * with one re-search if the token has expired. The inherited sqlSecurityFilter is created by
 * readOne when it is null, and createSearchQueryRequest also uses it to add security criteria to
 * child searches.
 */
package com.valmeto.mdm.cs.steps;

import com.google.common.base.Optional;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.securityfilter.sql.AlwaysAllowSqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.securityfilter.sql.util.SqlSecurityFilterUtil;
import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Relationship;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordTypes;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsResponse;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchQueryResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version of RecordProvider used for ReadCO. Provides
 * additional extension points around handling records.
 */
public class ReadCORecordProvider extends RecordProvider {
	
	/**
	 * Limits the parent walk in getRootSimple, so a broken or cyclic chain of Child parents ends
	 * in an exception instead of looping forever.
	 */
	private static int MAX_DEPTH = 1000;
	
	private static final Pattern RECORD_TYPE_PATTERN = Pattern.compile("@(\\w*)"); 
	/**
	 * Supplies the effective date, history date, default page size and case-insensitivity flag
	 * used by the reads below.
	 */
	protected ReadCOParams params;
	
	/**
	 * Constructor
	 */
	public ReadCORecordProvider(StepContext stepContext, ReadCOParams params) {
		super(stepContext);
		this.params = params;
	}

	/**
	 * Constructor
	 */
	public ReadCORecordProvider(StepContext stepContext) {
		// Uses a default ReadCOParams, so effective date, history date and page size come from its
		// defaults.
		this(stepContext, new ReadCOParams());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRecordStorage readOne(RecordKey recordKey, final Simple simple, CoFilterNode filterNode, boolean isReference) throws StepException {
		GetRequest getRequest = new GetRequest();
		getRequest.setRecordKey(recordKey);
		
		// Data Security Filter - start
		if (sqlSecurityFilter == null) {
			// The filter is built once and then reused by later reads and by child searches. When
			// enabled, it is scoped to the root Simple and to the states taken from the filter
			// node; otherwise every read is allowed.
			if (sqlSecurityFilterEnabled) {
				final Simple rootSimple = getRootSimple(simple);
				final int[] rootObjectStates = SqlSecurityFilterUtil.extractStates(filterNode, includePendingToSqlSecurityFilter);
				sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, rootSimple, rootObjectStates);
			}else {
				sqlSecurityFilter =  new AlwaysAllowSqlSecurityFilter();
			}
		}
		
		Optional<String> dbDataFilter;
		
		// References get a new filter on each call, built with null states instead of the cached
		// one. A denial with code SIP-55101 turns into NoRecordStorage, and any other denial is
		// rethrown.
		if (isReference) {
			try {
				final Simple rootSimple = getRootSimple(simple);
				dbDataFilter = SqlSecurityFilterFactory
						.sqlSecurityFilter(stepContext, rootSimple, null)
						.getFilter(simple, recordKey);
			}catch (DataAccessDeniedException e) {
				// Filter found a violation, we treat this as unallocated reference
				if ("SIP-55101".equals(e.getErrorCode())) {
					return new NoRecordStorage();
				}else {
					throw e;
				}
			}
		}else {
			dbDataFilter = sqlSecurityFilter.getFilter(simple, recordKey);
		}
		// Data Security Filter - end
				
		if (dbDataFilter.isPresent()) {
			getRequest.setDataFilter(dbDataFilter.get());
		}
		final HubObject hubObject = simple.getHubObject();
		getRequest.setQuanotroObjectUid(hubObject.getUid().toString());
		// The effective date is sent only for version-enabled objects; search requests follow the
		// same rule.
		if (hubObject.isVersionEnabled()) {
			getRequest.setEffectiveDate(this.params.getEffectiveDate());
		}
		
		// Record types must be set before correctAccessDecisions, which reads these flags to
		// decide which resources to check.
		updateRecordTypes(filterNode.getContentMetadata(), getRequest, simple);
		
		// Administrators skip the check. For other users, record types they may not read are
		// cleared before the call.
		if (!stepContext.isAdministrator()) {
			correctAccessDecisions(getRequest, stepContext, hubObject);
		}
		
		GetResponse getResponse = (GetResponse) stepContext.getSif().call(getRequest);
		List<Record> records = getResponse.getRecords();
		
		// The first record is treated as the main record. An empty list gives null, which leads to
		// the not-found branch.
		Record mainRecord = records.isEmpty() ? null : records.get(0);
		
		List<HubStateIndicator> hubStates = getHubStates(filterNode);
		// The null check comes first, so the hub-state and filter checks never see a null record.
		if(mainRecord != null && isHubStateMatched(hubStates, hubObject, mainRecord) && isFilterPassed(simple, mainRecord)) {
			BoStorage response = new BoStorage(records);
			
			// The aggregate period of the response becomes the effective period of the result.
			if (hubObject.isVersionEnabled()) {
				EffectivePeriod effectivePeriod = new EffectivePeriod();
				effectivePeriod.setStartDate(getResponse.getAggregatePeriodStartDate());
				effectivePeriod.setEndDate(getResponse.getAggregatePeriodEndDate());
				response.setEffectivePeriod(effectivePeriod);
			}
			
			// Extra loading runs when a history date is set or the metadata requires system
			// children. Only the pager's default page size is used here.
			if (needExtraDataProcessing(filterNode)) {
				PagerWrapper pager = CoFilterHelper.getPager(stepContext, filterNode, params.getDefaultPageSize());
				
				return getDataLoaderHelper().readBoWithSystemChildren(simple, response, filterNode, pager.getDefaultPageSize());
			} else {
				return response;
			}
		} else {
			// Not found or filtered out: a reference gives NoRecordStorage, a CoRoot or
			// Relationship throws SIP-50105, and any other Simple gives null.
			if (isReference) {
				return new NoRecordStorage();
			} else if (simple instanceof CoRoot || simple instanceof Relationship) {
				//Result is a BO or Relationship (no CO record)
				throw new StepException("SIP-50105", new Object[]{simple.getFullName()});
			}
			return null;
		}
	}
	
	/**
	 * Follows Child parents up to the first Simple that is not a Child. For a grandchild that
	 * takes two steps. The 1001st step throws, even if it reached a root.
	 */
	private Simple getRootSimple(final Simple simple) {
		Simple rootSimple = simple;
		int i=0;
		while (rootSimple instanceof Child) {
			rootSimple = ((Child)rootSimple).getParent();
			i++;
			if (i > MAX_DEPTH) {
				throw new RuntimeException("Parent for " + simple.getFullName() + " was not found!");
			}
		}
		return rootSimple;
	}
	
	private boolean needExtraDataProcessing(CoFilterNode filterNode) throws StepException {
		// Either condition is enough to trigger system-children loading in readOne.
		return this.params.getHistoryDate() != null || ReadCoMetadataHelper.mustLoadSystemChildren(filterNode.getContentMetadata());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Page<IRecordStorage> readMany(Constrained constrained, Simple child, CoFilterNode childFilterNode, StringBuilder builder, String cName, String pValue) throws StepException {
		List<IRecordStorage> children;
		// Paging comes from the child filter node, falling back to the default page size from
		// params.
		PagerWrapper pager = CoFilterHelper.getPager(stepContext, childFilterNode, this.params.getDefaultPageSize());
		String searchToken = pager.getSearchToken();
		int recordsToReturn = pager.getRecordsToReturn();
		Integer totalCount = null;
		List<Record> records = null;
		int firstRecord = 1;
		List<HubStateIndicator> states = getHubStates(childFilterNode);
				
		// No token means a first page: run a new search, which also gives the total count and a
		// token for later pages.
		if (searchToken == null) {		
			SearchQueryRequest searchQueryRequest = createSearchQueryRequest(child, builder, pValue, states, pager, recordsToReturn);
			addExtraParametersForSearchRequest(stepContext, child, childFilterNode, searchQueryRequest);
			SearchQueryResponse searchQueryResponse = (SearchQueryResponse)stepContext.getSif().call(searchQueryRequest);
			records = searchQueryResponse.getRecords();
			totalCount = searchQueryResponse.getRecordCount();
			searchToken = searchQueryResponse.getSearchToken();
		} else {
			// With a token, the next slice is fetched from the stored results. totalCount stays
			// null and firstRecord comes from the pager.
			GetSearchResultsRequest getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager, searchToken, recordsToReturn);
			GetSearchResultsResponse getSearchResultsResponse;

			try {				
				getSearchResultsResponse = (GetSearchResultsResponse)stepContext.getSif().call(getSearchResultsRequest);
			} catch (StepException se) {
				/* SIP-14152: the search token is invalid or the search results are no longer available.
				 * Retry the search to get new results to return.
				 */
				if ("SIP-14152".equals(se.getErrorCode())) {
					// Re-runs the search, then fetches the requested slice again using the new
					// token. That token goes into the returned Page, so the next call uses it
					// instead of the expired one.
					SearchQueryRequest searchQueryRequest = createSearchQueryRequest(child, builder, pValue, states, pager, recordsToReturn);
					addExtraParametersForSearchRequest(stepContext, child, childFilterNode, searchQueryRequest);
					SearchQueryResponse searchQueryResponse = (SearchQueryResponse)stepContext.getSif().call(searchQueryRequest);
					getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager, searchQueryResponse.getSearchToken(), recordsToReturn);
					searchToken = searchQueryResponse.getSearchToken();
					getSearchResultsResponse = (GetSearchResultsResponse)stepContext.getSif().call(getSearchResultsRequest);
				} else {
					throw se;
				}
			}
			records = getSearchResultsResponse.getRecords();
			firstRecord = pager.getFirstRecord();
		}

		// States and filter node are passed so the records can be turned into child storages.
		children = getChildren(child, states, records, childFilterNode, pager.getDefaultPageSize());
		return new Page<IRecordStorage>(children, totalCount, firstRecord, searchToken, recordsToReturn);
	}
	
	/**
	 * Filter parameters are positional. pValue is added first, then each field filter value, in
	 * the same order that createSearchQueryRequest and addFieldFilterToFilterCriteria append "?"
	 * placeholders after whatever the caller already put in builder.
	 */
	protected SearchQueryRequest createSearchQueryRequest(Simple child, StringBuilder builder, String pValue, List<HubStateIndicator> states, PagerWrapper pager,  int recordsToReturn) throws StepException {
		HubObject hubObject = child.getHubObject();
		SearchQueryRequest searchQueryRequest = new SearchQueryRequest();
		searchQueryRequest.setQuanotroObjectUid(hubObject.getUid().toString());
		ArrayList<Parameter> filterParameters = new ArrayList<Parameter>();
		filterParameters.add(createParameter(pValue));
		addFieldFilterToFilterCriteria(child, filterParameters, builder);
		// The column takes the form "<object name>.ROWID_OBJECT", which the security filter uses
		// to restrict rows in the criteria.
		final String rowidObjectColumn = hubObject.getUid().getName() + ".ROWID_OBJECT";
		SqlSecurityFilterUtil.addDataSecurityFilterToStringBuilderFilterCriteria(sqlSecurityFilter, child, rowidObjectColumn, builder);
		searchQueryRequest.setFilterCriteria(builder.toString());
		searchQueryRequest.setFilterParameters(filterParameters);
		// Record states are sent only for state-enabled objects. The list is copied so the request
		// does not hold the caller's list.
		if (hubObject.isStateEnabled()) {
			searchQueryRequest.setRecordStates(new ArrayList<HubStateIndicator>(states));
		}
		if (hubObject.isVersionEnabled()) {
			searchQueryRequest.setEffectiveDate(this.params.getEffectiveDate());
		}
		searchQueryRequest.setRecordsToReturn(recordsToReturn);
		searchQueryRequest.setReturnTotal(pager.isReturnTotal());
		return searchQueryRequest;
	}
	

	private static Parameter createParameter(String stringValue) {
		Parameter parameter = new Parameter();
		parameter.setStringValue(stringValue);
		return parameter;
	}

	/**
	 * For each field with a non-empty filter, appends one parenthesised clause. A value of "NULL"
	 * in any case becomes an IS test instead of a parameter. Ignoring extra spaces, values
	 * ["A","null"] on column T|C give "(T.C IN (?) OR T.C IS NULL)"; with NOT_IN they give "(T.C
	 * NOT IN (?) AND T.C IS NOT NULL)".
	 */
	public static void addFieldFilterToFilterCriteria(Simple child, Collection<Parameter> filterParameters, StringBuilder queryBuilder) {
	    for (Field field : child.getFields()) {
	        Filter f = field.getFilter();
	        if (f != null) {
	            Collection<String> filterValues = f.getValues();
	            Filter.Operator filterOperator = f.getOperator();
	            
	            if (!filterValues.isEmpty()) {
	                // AND is added only when the builder already holds criteria, such as the
	                // caller's text or an earlier field's clause.
	                if (queryBuilder.length() > 0) {
	                    queryBuilder.append(" AND ");
	                }
	                
	                boolean hasNull = hasNULL(filterValues);
	                filterValues =removeNULL(filterValues);
	                
	                
	                // Pipes in the column name become dots, the separator used between the two
	                // parts of a column name.
	                String columnName = field.getColumn().getName().replace("|", ".");
	                queryBuilder.append(" ( ");

	                boolean notIn = filterOperator == Filter.Operator.NOT_IN;
	                
	                // When every value was NULL, the IN list is skipped and only the IS clause is
	                // written.
	                if (!filterValues.isEmpty()) {	                
	 
	                	queryBuilder.append(columnName);
	                	if (notIn) {
		                    queryBuilder.append(" NOT ");
		                } 
	                	queryBuilder.append(" IN (");
	                	for (String filterValue : filterValues) {
	                		queryBuilder.append("?,");
	                		filterParameters.add(createParameter(filterValue));
	                	}
	                	// Each value appended "?,", so the final comma is dropped before the list
	                	// is closed.
	                	queryBuilder.deleteCharAt(queryBuilder.length() - 1); //remove trailing comma 
	                	queryBuilder.append(")");  
	                
		                // The connector depends on the operator: IN or NULL uses OR, while NOT IN
		                // uses AND with NOT NULL.
		                if (hasNull) {
		                	if (notIn) {
		                		queryBuilder.append(" AND ");
		                	}else {
		                		queryBuilder.append(" OR ");
		                	}
		                }
	                }
	                    
                    if (hasNull) {
	                	queryBuilder.append(columnName);
	                	queryBuilder.append(" IS ");
	                	
	                	if (notIn) {
	                		queryBuilder.append(" NOT ");
	                	}
	                	queryBuilder.append(" NULL ");
	                }
	                 
	                queryBuilder.append(" )");
	            }
	        }
	    }
	}
	

	/**
	 * Keeps order and drops every NULL marker, so no parameter is created for it.
	 */
	private static Collection<String> removeNULL(Collection<String> filterValues) {
		List<String> strings = new ArrayList<String>();
		
		for (String filterValue:filterValues) {
			if (!isNULL(filterValue)) {
				strings.add(filterValue);
			}
		}
		return strings;
	}

	private static boolean hasNULL(Collection<String> filterValues) {
		
		for (String filterValue:filterValues) {
			if (isNULL(filterValue)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Matches the literal "NULL" in any case, such as "null" or "Null".
	 */
	private static boolean isNULL(String filterValue) {
		return "NULL".equalsIgnoreCase(filterValue);
	}
	
	/**
	 * Asks for READ decisions on the object itself plus one resource per requested record-type
	 * family. Denied types are then cleared on the RecordTypes returned by
	 * getRequest.getRecordTypes() before readOne sends the request.
	 */
	void correctAccessDecisions(GetRequest getRequest, StepContext stepContext, HubObject hubObject) {
		PrivilegeType privilegeType = PrivilegeType.READ;
		List<SecureResource> resourceList = new ArrayList<>();
		resourceList.add(new SecureResource(SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), hubObject.getUid().toString())));

		// Any of the three xref flags adds a single XREF resource, and a denial on it clears all
		// three.
		if (getRequest.getRecordTypes().isXrefType() || getRequest.getRecordTypes().isPendingXrefType() || getRequest.getRecordTypes().isDeletedXrefType()) {
			resourceList.add(new SecureResource(SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), QuanotroObjectType.XREF.makeUid(hubObject.getUid().getName()))));
		}

		if (getRequest.getRecordTypes().isHistoryType()) {
			resourceList.add(new SecureResource(SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), QuanotroObjectType.HISTORY.makeUid(hubObject.getUid().getName()))));
		}

		if (getRequest.getRecordTypes().isXrefHistoryType()) {
			resourceList.add(new SecureResource(SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), QuanotroObjectType.XREF_HISTORY.makeUid(hubObject.getUid().getName()))));
		}
		
		// Decisions are keyed by resource uid, and the loop below reads the record-type tag back
		// from each denied uid.
		Map<String, AuthorizationDecision> receivedDecisions = stepContext.getAuthorizationDecisions(resourceList, privilegeType);
		
		final RecordTypes recordTypes = getRequest.getRecordTypes(); 

		for (Map.Entry<String, AuthorizationDecision> entry: receivedDecisions.entrySet()) {
			String uid = entry.getKey();
			AuthorizationDecision authorizationDecision = entry.getValue(); 
			if (!authorizationDecision.isAllowed()) {
				Matcher m = RECORD_TYPE_PATTERN.matcher(uid);		
				if (m.find()) {
					// A tag with no matching case, or a denied uid without an '@', changes no
					// flag.
					switch (m.group(1)) {
					case "XREF":
						recordTypes.setXrefType(false);
						recordTypes.setPendingXrefType(false);
						recordTypes.setDeletedXrefType(false);
						break;
					case "HISTORY":
							recordTypes.setHistoryType(false);

						break;
					case "XREF_HISTORY":
						recordTypes.setXrefHistoryType(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean throwErrorIfNotChildOfCO() {
		// Returns false only when a history date is set, and true otherwise.
		boolean result = true;
		if (this.params.getHistoryDate() != null) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Allows to add additional parameters to search query
	 * @param stepContext context
	 * @param child is a BO or Reference
	 * @param childFilterNode is a child filter node
	 * @param searchQueryRequest is a search query
	 * @throws StepException exception
	 */
	protected void addExtraParametersForSearchRequest(StepContext stepContext, Simple child, CoFilterNode childFilterNode, SearchQueryRequest searchQueryRequest)
			throws StepException {
		// Adds sorting and the data filter of the child filter node
		StepHelper.addSorting(stepContext, searchQueryRequest, childFilterNode.getOrder(), child);
		// Adds sorting from the node's order, then its data filter, matched without regard to case
		// when params ask for it.
		StepHelper.addDbDataFilter(searchQueryRequest, childFilterNode.getFilter(), child, stepContext, this.params.isCaseInsensitive());
	}
}

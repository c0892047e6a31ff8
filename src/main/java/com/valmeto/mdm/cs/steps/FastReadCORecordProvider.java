package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.cs.securityfilter.sql.util.SqlSecurityFilterUtil;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.ObjectContainer;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsResponse;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchQueryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the children of a given type for all parents with a single query, using a sub query on the rowid of the root
 * object, and caches the results grouped by parent so that later reads of that child type are served from the cache.
 */
public class FastReadCORecordProvider extends ReadCORecordProvider {

    /**
     * Search token returned with a first page served from the cache. When a later page comes back
     * with this token, a new search is run for that one parent.
     */
    public static final String MULTI = "multi";

    //Map of property name -> Map of BO rowid -> List of property nodes
    private Map<String, Map<String, List<Record>>> recordCache = new LinkedHashMap<>();
    //Map of property name -> flag for whether all children have been read
    private Map<String, Boolean> allRead = new HashMap<>();
    /**
     * Taken from the first record readOne returns and never changed afterwards. The sub query in
     * buildSql restricts children to this root, so readMany's first-page path needs readOne to
     * have returned a record first.
     */
    private String rootRowId;

    /**
     * Upper limit on rows fetched by the single all-children query. Children beyond it are not in
     * the cache.
     */
    private int maxChildRecords = 10000;

    public FastReadCORecordProvider(StepContext stepContext, ReadCOParams params) {
        super(stepContext, params);
    }

    /**
     * Save off the rowid for the root object. That is, the object being read of the type being read. This is so that
     * we can build a "WHERE ROWID_OBJECT IN (select ...)" query for all of the child objects.
     */
    @Override
    public IRecordStorage readOne(CoFilterNode filterNode) throws StepException {
        IRecordStorage record = super.readOne(filterNode);
        // Only the first non-null record sets the root, so later readOne calls cannot redirect the
        // cached child reads.
        if ((rootRowId == null) && (record != null)) {
            Record boRecord = record.getBoRecord();
            rootRowId = boRecord.getField("ROWID_OBJECT").getStringValue();
        }
        return record;
    }

    @Override
    protected Page<IRecordStorage> readMany(Constrained constrained, Simple child, CoFilterNode childFilterNode,
                                            StringBuilder builder, String cName, String pValue) throws StepException {
        // Get the paging information: the current search token and the number of records to return
        PagerWrapper pager = CoFilterHelper.getPager(stepContext, childFilterNode, params.getDefaultPageSize());
        String searchToken = pager.getSearchToken();
        int recordsToReturn = pager.getRecordsToReturn();

        List<IRecordStorage> children = null;
        Integer totalCount = null;
        List<Record> records = null;
        int firstRecord = 1;
        List<HubStateIndicator> stateIndicators = getHubStates(childFilterNode);

        // No token means a first page. It is served from the per-type cache, filling that cache
        // with one query if needed.
        if (searchToken == null) {
            // Do a search request (with no search token) on all children of the given type
            // and cache them grouped by parent.
            String fullName = child.getFullName();
            Map<String, List<Record>> allChildRecords = recordCache.get(fullName);
            // Cache miss for this child type. One query loads the children of every parent, and
            // later parents reuse the result.
            if (allChildRecords == null) {
                allChildRecords = new LinkedHashMap<>();

                SearchQueryRequest searchQueryRequest = readAllSearchQueryRequest(child, stateIndicators);
                addExtraParametersForSearchRequest(stepContext, child, childFilterNode, searchQueryRequest);
                SearchQueryResponse searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(
                        searchQueryRequest);
                List<Record> allRecords = searchQueryResponse.getRecords();
                // Groups by the string value of the cName column. Lookup by pValue below works
                // only if it matches this value exactly.
                for (Record record : allRecords) {
                    Field cField = record.getField(cName);
                    String cValue = valueOf(cField);
                    List<Record> recordsForParent = allChildRecords.get(cValue);
                    if (recordsForParent == null) {
                        recordsForParent = new ArrayList<>();
                        allChildRecords.put(cValue, recordsForParent);
                    }
                    recordsForParent.add(record);
                }
                recordCache.put(fullName, allChildRecords);
                Integer recordCount = searchQueryResponse.getRecordCount();
                allRead.put(fullName, recordCount != null && allRecords.size() >= recordCount);
            }
            records = allChildRecords.get(pValue);
            if (records == null) {
                records = Collections.emptyList();
            }

            // Total is reported only when the flag set at load time is true. Otherwise totalCount
            // stays null.
            Boolean allReadFlag = allRead.get(fullName);
            if (pager.isReturnTotal() && allReadFlag != null && allReadFlag) {
                totalCount = records.size();
            }
            // Cached lists hold all children of a parent, so only the first page is returned here.
            // Further pages go through the MULTI branch.
            if (records.size() > pager.getRecordsToReturn()) {
                records = records.subList(0, pager.getRecordsToReturn());
            }
            // Copy, because subList is a view of the cached list and emptyList is immutable.
            // Changes to the page then cannot reach the cache.
            records = new ArrayList<>(records);
            searchToken = MULTI;
        } else if (MULTI.equals(searchToken)) {
            // Page after a cached first page: run a real search for this parent, then fetch the
            // requested page. The new token replaces MULTI, so later pages take the last branch.
            SearchQueryRequest searchQueryRequest = createSearchQueryRequest(child, builder, pValue, stateIndicators,
                    pager, recordsToReturn);
            addExtraParametersForSearchRequest(stepContext, child, childFilterNode, searchQueryRequest);
            SearchQueryResponse searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(
                    searchQueryRequest);
            GetSearchResultsRequest getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager,
                    searchQueryResponse.getSearchToken(), recordsToReturn);
            searchToken = searchQueryResponse.getSearchToken();
            GetSearchResultsResponse getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(
                    getSearchResultsRequest);
            records = getSearchResultsResponse.getRecords();
            firstRecord = pager.getFirstRecord();
            totalCount = searchQueryResponse.getRecordCount();
        } else {
            // A search token from a provider was returned so we can use this to do a regular search
            // for the next set of children
            GetSearchResultsRequest getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager,
                    searchToken, recordsToReturn);
            GetSearchResultsResponse getSearchResultsResponse;
            try {
                getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(getSearchResultsRequest);
            } catch (StepException e) {
                // Only this error code reruns the search and issues a new token. Any other
                // StepException propagates.
                if (!"SIP-14152".equals(e.getErrorCode())) {
                    throw e;
                }

                SearchQueryRequest searchQueryRequest = createSearchQueryRequest(child, builder, pValue, stateIndicators,
                        pager, recordsToReturn);
                addExtraParametersForSearchRequest(stepContext, child, childFilterNode, searchQueryRequest);
                SearchQueryResponse searchQueryResponse = (SearchQueryResponse) stepContext.getSif().call(
                        searchQueryRequest);
                getSearchResultsRequest = ReadCOHelper.createGetSearchResultsRequest(pager,
                        searchQueryResponse.getSearchToken(), recordsToReturn);
                searchToken = searchQueryResponse.getSearchToken();
                getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif().call(getSearchResultsRequest);
            }
            records = getSearchResultsResponse.getRecords();
            // totalCount stays null on this path.
            firstRecord = pager.getFirstRecord();
        }

        children = getChildren(child, stateIndicators, records, childFilterNode, pager.getDefaultPageSize());
        return new Page<>(children, totalCount, firstRecord, searchToken, recordsToReturn);
    }

    /**
     * Builds a search query to read all of the child nodes of the given type. The query itself (the SQL that is built)
     * includes a sub query to fetch the rowids of the child nodes of the given type for the root object.
     */
    private SearchQueryRequest readAllSearchQueryRequest(Simple child, List<HubStateIndicator> stateIndicators)
            throws StepException {
        COSimple<?, ?> coSimple = ((SimpleImpl) child).getDelegate();
        HubObject hubObject = child.getHubObject();

        // Column qualified by the hub object uid name, e.g. name X gives "X.ROWID_OBJECT". The
        // same column is passed to the security filter.
        String rowidObjectColumn = hubObject.getUid().getName() + ".ROWID_OBJECT";
        String filterCriteria = rowidObjectColumn + " IN (" + buildSql(coSimple) + ")";
        SearchQueryRequest searchQueryRequest = new SearchQueryRequest();
        searchQueryRequest.setQuanotroObjectUid(hubObject.getUid().toString());
        searchQueryRequest.setFilterCriteria(filterCriteria);
        SqlSecurityFilterUtil.addDataSecurityFilterToSearchRequestFilterCriteria(sqlSecurityFilter, child,
                rowidObjectColumn, searchQueryRequest);

        // Record states are sent only for state-enabled objects, and the effective date only for
        // version-enabled ones.
        if (hubObject.isStateEnabled()) {
            searchQueryRequest.setRecordStates(new ArrayList<>(stateIndicators));
        }
        if (hubObject.isVersionEnabled()) {
            searchQueryRequest.setEffectiveDate(params.getEffectiveDate());
        }
        searchQueryRequest.setRecordsToReturn(maxChildRecords);
        // Always asks for the total. readMany uses the returned count to set the allRead flag.
        searchQueryRequest.setReturnTotal(true);

        return searchQueryRequest;
    }

    /**
     * This creates a sub query to use with the TABLENAME.ROWID_OBJECT IN (query) part of the where clause.
     */
    private String buildSql(ObjectContainer childNode) throws StepException {
        // Uses rootRowId, so this must run after readOne has captured it.
        SelectStatementBuilder builder = DataLoaderHelper.getFilterInSubQuery(childNode, createSelectStatementBuilder(),
                rootRowId);
        return builder.getSqlStatement();
    }

    SelectStatementBuilder createSelectStatementBuilder() throws StepException {
        ConnectionData connectionData = getConnectionData(stepContext.getOrsId());
        return connectionData.createSelectStatementBuilder();
    }

    ConnectionData getConnectionData(String orsId) throws StepException {
        try {
            // ReposException is wrapped so callers only handle StepException.
            return ReposDatabase.getDatabaseById(orsId, false).getConnection();
        } catch (ReposException e) {
            throw new StepException(e);
        }
    }

}

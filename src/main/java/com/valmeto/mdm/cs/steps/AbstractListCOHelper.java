/*
 * Reads one page of records for a lookup through SIF search calls. When the pager holds a search
 * token, readMany fetches the requested page with a GetSearchResultsRequest. If SIF rejects that
 * token with error code SIP-14152, readMany runs the search again to get a fresh token and then
 * fetches the same page with it. Without a token, it issues a new search whose response supplies
 * the records, total count and token. Each search request gets the object UID, relationship and
 * field filters, sorting, data filters and a security filter built from the root of the lookup's
 * parent chain; subclasses build the base request through createSearchQueryRequest.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.securityfilter.sql.util.SqlSecurityFilterUtil;
import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.QuanotroUID;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsResponse;
import com.quanotro.sif.message.mrm.SearchRequestBase;
import com.quanotro.sif.message.mrm.SearchResponseBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helper class for paged list reads through SIF search requests
 *
 * @param <P> type of params for reading
 */
abstract class AbstractListCOHelper<P extends AbstractListCOParams> {

    protected final StepContext stepContext;

    AbstractListCOHelper(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * The Page carries records, total count, first record number, token and page size. For
     * example, a pager with a token, first record 21 and size 10 asks SIF for 10 records starting
     * at 21, and the Page reports a null count.
     */
    public Page<RecordStorage> readMany(P readParams, Simple simple, CoFilterNode node)
            throws StepException {
        // get pager or create default one
        //
        PagerWrapper pager = getPager(node);

        SearchRequestBase sipReq;

        String searchToken = pager.getSearchToken();
        int pageSize = pager.getRecordsToReturn();

        // Stays null on the plain token path, which reads no count.
        Integer totalRecordCount = null;
        SearchResponseBase sipResp;
        QuanotroUID entityTypeSipUid = simple.getHubObject().getUid();

        // create token request
        //
        if (Objects.nonNull(searchToken)) {
            // Copies the token, page size and first record straight from the pager.
            GetSearchResultsRequest getSearchResultsRequest = createGetSearchResultsRequest(pager);

            try {
                GetSearchResultsResponse getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif()
                        .call(getSearchResultsRequest);

                return new Page<RecordStorage>(
                        ReadCORecordProvider.convertListRecordsToListRecordStorages(getSearchResultsResponse.getRecords()),
                        totalRecordCount, pager.getFirstRecord(), searchToken, pageSize);
            } catch (StepException se) {
                // expired search token: search again and read the page with the new token
                if ("SIP-14152".equals(se.getErrorCode())) {
                    // The retry builds its request exactly as the fresh search further down does,
                    // so both paths filter the same way.
                    sipReq = createSearchQueryRequest(readParams, simple, node, pager);

                    // setting the discriminator field values as filters
                    // setting UID of object in quanotroObjectUid
                    setRequestFilterParameters(simple, node, entityTypeSipUid, sipReq);

                    // add sorting
                    StepHelper.addSorting(stepContext, sipReq, node.getOrder(), simple);
                    // add filter
                    StepHelper.addDbDataFilterWithBinds(sipReq, node.getFilter(), simple, stepContext, readParams.isCaseInsensitive());

                    // use the root of the lookup's parent chain
                    Simple rootSimple = simple;
                    // Walks up through Child parents until a non-Child is reached; the security
                    // filter is built for that root with the states taken from the node.
                    while(rootSimple instanceof Child) {
                        rootSimple = ((Child)rootSimple).getParent();
                    }

                    SqlSecurityFilter sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, rootSimple,
                            SqlSecurityFilterUtil.extractStates(node, false));
                    // Uses the lookup's own hub object rather than the root; a UID named X gives
                    // "X.ROWID_OBJECT".
                    String rowIdFullName = simple.getHubObject().getUid().getName() + ".ROWID_OBJECT";
                    SqlSecurityFilterUtil.addDataSecurityFilterToSearchRequestFilterCriteria(sqlSecurityFilter, simple, rowIdFullName, sipReq);

                    sipResp = (SearchResponseBase) stepContext.getSif().call(sipReq);
                    searchToken = sipResp.getSearchToken();
                    totalRecordCount = sipResp.getRecordCount();

                    // Keeps the pager's first record and size and swaps in only the new token; the
                    // new token and count go into the Page so the caller can continue with them.
                    getSearchResultsRequest = createGetSearchResultsRequest(pager);
                    getSearchResultsRequest.setSearchToken(searchToken);

                    GetSearchResultsResponse getSearchResultsResponse = (GetSearchResultsResponse) stepContext.getSif()
                            .call(getSearchResultsRequest);

                    return new Page<RecordStorage>(
                            ReadCORecordProvider.convertListRecordsToListRecordStorages(getSearchResultsResponse.getRecords()),
                            totalRecordCount, pager.getFirstRecord(), searchToken, pageSize);
                } else {
                    // Any other error code is rethrown unchanged, as is any failure raised during
                    // the retry itself.
                    throw se;
                }
            }
        }

        // create search request
        //
        sipReq = createSearchQueryRequest(readParams, simple, node, pager);

        // setting the discriminator field values as filters
        // setting UID of object in quanotroObjectUid
        setRequestFilterParameters(simple, node, entityTypeSipUid, sipReq);

        // add sorting
        StepHelper.addSorting(stepContext, sipReq, node.getOrder(), simple);
        // add filter
        StepHelper.addDbDataFilterWithBinds(sipReq, node.getFilter(), simple, stepContext, readParams.isCaseInsensitive());

        // use the root of the lookup's parent chain
        Simple rootSimple = simple;
        while(rootSimple instanceof Child) {
            rootSimple = ((Child)rootSimple).getParent();
        }

        SqlSecurityFilter sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, rootSimple,
                SqlSecurityFilterUtil.extractStates(node, false));
        String rowIdFullName = simple.getHubObject().getUid().getName() + ".ROWID_OBJECT";
        SqlSecurityFilterUtil.addDataSecurityFilterToSearchRequestFilterCriteria(sqlSecurityFilter, simple, rowIdFullName, sipReq);
        
        // do search
        sipResp = (SearchResponseBase) stepContext.getSif().call(sipReq);

        // A fresh search returns its first page, so the Page reports first record 1 whatever the
        // pager asked for.
        totalRecordCount = sipResp.getRecordCount();

        return new Page<RecordStorage>(
                ReadCORecordProvider.convertListRecordsToListRecordStorages(sipResp.getRecords()),
                totalRecordCount, 1, sipResp.getSearchToken(), pageSize);
    }

    /**
     * For partial or full query.
     *
     * @param lookup
     * @param coFilter
     * @param entityTypeSipUid
     * @param searchQueryRequest
     */
    private static void setRequestFilterParameters(Simple lookup, CoFilterNode coFilter, QuanotroUID entityTypeSipUid, SearchRequestBase searchQueryRequest) {
        // Builds the criteria string with ? placeholders and a parameter list in the same order,
        // so each placeholder binds to the parameter at its position.
        searchQueryRequest.setQuanotroObjectUid(entityTypeSipUid.toString());

        List<Parameter> filterParameters = new ArrayList<>();
        StringBuilder filterCriteria = new StringBuilder();

        if (lookup instanceof Constrained) {
            Constrained constrained = (Constrained) lookup;
            QuanotroUID filterColumnName = constrained.getChildColumn();

            // Only a Constrained lookup with a key gets the relationship condition, which binds
            // the key's rowid to the child column; otherwise no relationship condition is added.
            if (coFilter.getKey() != null) {
                filterCriteria.append(filterColumnName).append(" = ? ");//since this is related to relationship, we only use =                        
                filterParameters.add(new Parameter(coFilter.getKey().getRowid()));
            }
        }

        // Field filters are appended after any relationship condition, so the criteria string can
        // still be empty when neither applies.
        ReadCORecordProvider.addFieldFilterToFilterCriteria(lookup, filterParameters, filterCriteria);

        searchQueryRequest.setFilterCriteria(filterCriteria.toString());
        searchQueryRequest.setFilterParameters(filterParameters);
    }

    /**
     * Subclasses supply the concrete request; readMany then adds the UID, filters, sorting and
     * security filter to it.
     */
    abstract SearchRequestBase createSearchQueryRequest(P readParams, Simple lookup, CoFilterNode node, PagerWrapper pager) throws StepException;

    private static GetSearchResultsRequest createGetSearchResultsRequest(PagerWrapper pager) {
        GetSearchResultsRequest getSearchResultsRequest = new GetSearchResultsRequest();
        getSearchResultsRequest.setSearchToken(pager.getSearchToken());
        getSearchResultsRequest.setRecordsToReturn(pager.getRecordsToReturn());//page size
        getSearchResultsRequest.setFirstRecord(pager.getFirstRecord());
        return getSearchResultsRequest;
    }

    /**
     * A missing pager is replaced by a new Pager object from the CS base types, and the default
     * page size is passed to PagerWrapper with it.
     */
    PagerWrapper getPager(CoFilterNode node) {
        Pager pager = node.getPager();
        if (Objects.isNull(pager)) {
            pager = (Pager) stepContext.getRepository().getCsBaseTypes().createObject("Pager");
        }

        return new PagerWrapper(pager, getDefaultPageSize());
    }

    /**
     * Package-private and not final, so a subclass can change the default of 10.
     */
    int getDefaultPageSize() {
        return 10;
    }

}

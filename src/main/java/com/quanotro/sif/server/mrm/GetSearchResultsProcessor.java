package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposSearchResultStateDataObject;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sam.SecureResource;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.quanotro.sif.server.SearchResultManager;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Answers a GetSearchResultsRequest with a page of the records of an earlier SearchQuery, read
 * through the temp table of the search's rowids that its search token keeps. Each read renews the
 * last access of the temp table, so that SearchResultManager keeps it while it is read.
 */
public class GetSearchResultsProcessor extends RequestProcessorAdaptor {

    private static final String DROP_LIST = "@dropTableRowidList@"; //$NON-NLS-1$

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.READ;
    }

    /**
     * The base object the search read.
     */
    @Override
    protected List<SecureResource> getRequestedResourceList(QuanotroRequest request) {
        SearchState state = state((GetSearchResultsRequest) request, false);
        List<SecureResource> resources = new ArrayList<>();
        resources.add(new SecureResource(makeResourceUid(state.uid)));
        return resources;
    }

    /**
     * @throws SipRuntimeException SIP-14152 when the token names no search, or its results are no
     *         longer kept; SIP-14119 when they cannot be read
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        GetSearchResultsRequest getSearchResults = (GetSearchResultsRequest) request;
        SearchState state = state(getSearchResults, true);
        int first = Math.max(1, getSearchResults.getFirstRecord());
        int pageSize = SearchQueryProcessor.pageSize(getSearchResults.getRecordsToReturn());
        GetSearchResultsResponse response = new GetSearchResultsResponse();
        response.setSearchToken(getSearchResults.getSearchToken());
        try (Connection connection = getConnectionData().getDatabaseConnection()) {
            Deala deala = new Deala(connection);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (String rowid : state.tempTableRowids) {
                if (deala.update("UPDATE C_REPOS_SEARCH_RESULT_STATE SET LAST_ACCESS_DATE = ?, ACCESS_BY = ?"
                        + " WHERE ROWID_SEARCH_RESULT_STATE = ?", now, getUsername(), rowid) == 0) {
                    // the temp table has been dropped, or is about to be
                    throw new SipRuntimeException("SIP-14152", null, null, null);
                }
            }
            List<Object> values = Arrays.asList(first, (int) Math.min(Integer.MAX_VALUE, (long) first + pageSize - 1));
            for (Map<String, Object> row : SearchQueryProcessor.queryRows(connection, state.pageQuery, pageSize, values)) {
                response.getRecords().add(GetProcessor.record(state.uid, row));
            }
        } catch (SQLException | DataAccessException e) {
            throw new SipRuntimeException("SIP-14119", state.uid, null, e);
        }
        return response;
    }

    /**
     * @param access true to record the access, as a page read does
     * @return the state of the search the request's token names
     * @throws SipRuntimeException SIP-14152 when the token names no SearchQuery
     */
    private SearchState state(GetSearchResultsRequest request, boolean access) {
        ReposSearchResultStateDataObject dataObject;
        try {
            dataObject = access
                    ? SearchResultManager.getInstance().updateAndGetDataObject(getConnectionData(), request.getSearchToken(), getUsername())
                    : SearchResultManager.getInstance().getDataObject(getConnectionData(), request.getSearchToken(), getUsername());
        } catch (DataAccessException e) {
            throw new SipRuntimeException("SIP-14152", null, null, e);
        }
        if (!SearchQueryProcessor.SEARCH_TYPE.equals(dataObject.getSearchType()) || dataObject.getQuery() == null) {
            throw new SipRuntimeException("SIP-14152", null, null, null);
        }
        return new SearchState(new String(dataObject.getQuery(), StandardCharsets.UTF_8));
    }

    /**
     * A search as SearchResultManager keeps it: the object uid, whether duplicates were removed and
     * the page query, separated by '~', then the rowids of the registrations of its temp tables.
     */
    private static final class SearchState {

        private final String uid;

        private final String pageQuery;

        private final List<String> tempTableRowids = new ArrayList<>();

        SearchState(String key) {
            int uidEnd = key.indexOf('~');
            int queryStart = key.indexOf('~', uidEnd + 1) + 1;
            int dropList = key.lastIndexOf(DROP_LIST);
            uid = key.substring(0, uidEnd);
            pageQuery = key.substring(queryStart, dropList);
            for (String rowid : key.substring(dropList + DROP_LIST.length()).split("\\|")) {
                if (!rowid.isEmpty()) {
                    tempTableRowids.add(rowid);
                }
            }
        }
    }
}

/*
 * Tests search queries on a sample ORS, where a query returns its first page and, when the total
 * is asked, a token under which later pages are read. Each test builds a fresh ORS with ors() and
 * sends requests through SifOrs.process. It then checks the joined FIRST_NAME values, the record
 * count, the registered result table or the error code of a refused request. The helpers search
 * and page only build requests, and code() turns a refusal into its error code.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;
import com.quanotro.sif.message.mrm.GetSearchResultsResponse;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchQueryResponse;
import com.quanotro.sif.message.mrm.SearchResponseBase;
import com.quanotro.sif.server.SifOrs;

class SearchQueryProcessorTest {

    /**
     * @return a new sample ORS, with the server cache, where search tokens live, set up as the
     *         start sets it up
     */
    private static String ors(String... sql) throws Exception {
        // The statements in sql run against the new ORS, as the second test uses to change a hub
        // state before it searches.
        String ors = SifOrs.create(sql);
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // MERGE with KEY makes this step repeatable: a later call in the same JVM updates the
            // existing row instead of failing on a duplicate key.
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        // The cache is initialized only after the master database row is in place.
        ServerCache.initialize("sif-search-test");
        return ors;
    }

    /**
     * Each parameter is wrapped in its own Parameter in the given order, so the n-th ? of the
     * criteria binds the n-th argument. Return of the total is always set here, so a test that
     * wants no token must clear it afterwards.
     */
    private static SearchQueryRequest search(String criteria, int recordsToReturn, Object... parameters) {
        SearchQueryRequest request = new SearchQueryRequest();
        request.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        request.setFilterCriteria(criteria);
        request.setFilterParameters(Arrays.stream(parameters).map(Parameter::new).collect(Collectors.toList()));
        request.setRecordsToReturn(recordsToReturn);
        request.setReturnTotal(true);
        return request;
    }

    /**
     * first counts from 1, as the tests use it: after a first page of 2, first 3 reads the third
     * record.
     */
    private static GetSearchResultsRequest page(String token, int first, int size) {
        GetSearchResultsRequest request = new GetSearchResultsRequest();
        request.setSearchToken(token);
        request.setFirstRecord(first);
        request.setRecordsToReturn(size);
        return request;
    }

    /**
     * Joins the FIRST_NAME values with commas in the order the response holds them, giving an
     * empty string for no records.
     */
    private static String names(SearchResponseBase response) {
        return response.getRecords().stream().map(r -> r.getField("FIRST_NAME").getStringValue())
                .collect(Collectors.joining(","));
    }

    private static String code(String ors, QuanotroRequest request) {
        // The test fails if the request succeeds or throws any other exception type.
        return assertThrows(QuanotroRequestException.class, () -> SifOrs.process(ors, request)).getErrorCode();
    }

    @Test
    void aSearchLargerThanAPageIsReadOnThroughItsToken() throws Exception {
        String ors = ors();
        // Three parties have a last name other than Orr. Sorted by FIRST_NAME descending with 2 to
        // a page, the first page is Di,Bob and the count is 3.
        SearchQueryRequest request = search("COLUMN.C_PARTY|LAST_NAME <> ?", 2, "Orr");
        request.setSortCriteria("C_PARTY.FIRST_NAME DESC");
        SearchQueryResponse first = SifOrs.process(ors, request);
        assertEquals("Di,Bob", names(first));
        assertEquals(3, first.getRecordCount());
        // the temp table of the results is registered for dropping, with its last access
        assertEquals("BVT_TABLE_GARBAGE_COLLECTION", SifOrs.query(ors, "SELECT SEARCH_TYPE FROM C_REPOS_SEARCH_RESULT_STATE"
                + " WHERE TABLE_NAME LIKE 'T_SRCH_%' AND LAST_ACCESS_DATE IS NOT NULL"));

        // From record 3 with a size of 2 only one record is left, so the page is shorter than
        // asked.
        GetSearchResultsResponse next = SifOrs.process(ors, page(first.getSearchToken(), 3, 2));
        assertEquals("Ann", names(next));
        // A size larger than the rest, starting again at record 1, returns all three from the
        // stored result.
        assertEquals("Di,Bob,Ann", names(SifOrs.process(ors, page(first.getSearchToken(), 1, 5))));
    }

    @Test
    void aSearchReadsTheAskedHubStatesAndFitsInOnePageWithoutATokenUnlessTheTotalIsAsked() throws Exception {
        // With the hub state of record 2 changed, the default search below returns three names,
        // and the PENDING search at the end finds Bob.
        String ors = ors("UPDATE C_PARTY SET HUB_STATE_IND = 0 WHERE ROWID_OBJECT = '2'");
        SearchQueryRequest withoutTotal = search(null, 10);
        withoutTotal.setReturnTotal(false);
        SearchQueryResponse active = SifOrs.process(ors, withoutTotal);
        assertEquals("Ann,Cy,Di", names(active));
        // Without the total, all three records fit in a page of 10 and no token comes back.
        assertNull(active.getSearchToken());
        // with the total, any page can be read through the token, as GetRelated reads a later one
        SearchQueryResponse counted = SifOrs.process(ors, search(null, 10));
        // Starting at record 2 of the three counted records skips Ann.
        assertEquals("Cy,Di", names(SifOrs.process(ors, page(counted.getSearchToken(), 2, 10))));

        SearchQueryRequest pending = search("C_PARTY.LAST_NAME LIKE ?", 10, "K%");
        // The PENDING state and the criteria LIKE 'K%' must both hold, and together they leave one
        // record.
        pending.setRecordStates(Collections.singletonList(HubStateIndicator.PENDING));
        assertEquals("Bob", names(SifOrs.process(ors, pending)));
    }

    @Test
    void goneSearchesUnknownTokensAndMissingPrivilegesAreRefused() throws Exception {
        String ors = ors();
        SearchQueryResponse first = SifOrs.process(ors, search(null, 1));
        // An unknown token is refused with the same code as a token whose result table is gone,
        // below.
        assertEquals("SIP-14152", code(ors, page("NO_SUCH_TOKEN", 2, 1)));

        GetSearchResultsRequest byNobody = page(first.getSearchToken(), 2, 1);
        // A request made as a user without privileges is refused with its own code, even with a
        // valid token.
        byNobody.setUsername("nobody");
        byNobody.setPassword(new Password("secret"));
        assertEquals("SIP-14111", code(ors, byNobody));

        // the search result cleanup dropped the temp table
        SifOrs.execute(ors, "DELETE FROM C_REPOS_SEARCH_RESULT_STATE");
        // Once the state rows are gone, the token no longer resolves and the unknown-token code
        // comes back.
        assertEquals("SIP-14152", code(ors, page(first.getSearchToken(), 2, 1)));
    }
}

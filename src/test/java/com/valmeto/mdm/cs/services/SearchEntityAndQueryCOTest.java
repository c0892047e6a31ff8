/*
 * Runs SearchEntity and QueryCO requests for the Person composite object against a sample ORS that
 * is set up once for the class. The tests check the hits, counts, facets, paging and error codes
 * that come back. The setup adds a searchable-CO configuration and a Reader role filter, then
 * builds three step contexts over one helper context and repository. Each test picks a context and
 * sends requests, built with the shared SDO factory, through the composite-service invoker. Smart
 * search is switched on before each search call and again after each test, because one test
 * switches it off.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SearchResultManager;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.AppProperties;
import com.torsanor.util.AppPropertyAcccessor;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.QueryCO;
import mdm.informatica.cs_ors.QueryCOParameters;
import mdm.informatica.cs_ors.SearchEntity;
import mdm.informatica.cs_ors.SearchEntityParameters;

/**
 * SearchEntity and QueryCO of the Person CO of the sample ORS, through the composite-service
 * invoker; the smart search is the stand-in that searches the ORS tables. Person's first and last
 * names and its addresses' cities are searchable: 1 (Ann Lee) lives in Oslo and Bergen, 3 (Cy
 * Orr) in Rome.
 */
class SearchEntityAndQueryCOTest {

    /**
     * Context of the steward user with the DataSteward role and the final flag false; it is the
     * default context of invoke(parameters) and of query.
     */
    private static StepContextImpl stepContext;

    /**
     * Creates every request, parameter and filter object from the same helper context that the
     * step contexts use.
     */
    private static SDOFactory factory;

    /**
     * Context of the reader user with only the Reader role, so its searches pass through the role
     * filter that hides LAST_NAME 'Kim'.
     */
    private static StepContextImpl readerContext;

    /**
     * Uses the same steward profile as stepContext but with the final flag true; the facet test
     * relies on this to keep facet counts although roles filter Person.
     */
    private static StepContextImpl adminContext;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Creates the sample ORS with two extra statements and returns its id. The first statement
        // makes firstName, lastName and Address.city searchable, with firstName and city also
        // offered as facets; the second is the role filter that the reader test depends on.
        String ors = SifOrs.create(
                "INSERT INTO C_REPOS_CO_CS_CONFIG (ROWID_CO_CS_CONFIG, CONFIG_TYPE, DATA) VALUES ('SVR1.4       9',"
                        + " 'SEARCHABLE_CO', STRINGTOUTF8('<searchableCoConfiguration"
                        + " xmlns=\"http://www.valmeto.com/mdm/SearchableCO\"><searchableRoot name=\"Person\">"
                        + "<field name=\"firstName\" searchable=\"true\" facet=\"true\"/>"
                        + "<field name=\"lastName\" searchable=\"true\"/><child name=\"Address\">"
                        + "<field name=\"city\" searchable=\"true\" facet=\"true\"/></child>"
                        + "</searchableRoot></searchableCoConfiguration>'))",
                // the role Reader reads no Kim
                "INSERT INTO C_REPOS_SAM_ROLE_FILTER VALUES ('SVR1.8       1', 'SVR1.6       2', 'SVR1.1       1',"
                        + " 'LAST_NAME <> ''Kim''')");
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // MERGE keyed on ROWID_DATABASE inserts the master database row or rewrites it, so
            // running the same setup from another test class does not fail on a duplicate key.
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        // The server cache is initialized before the ORS repository is looked up through
        // ReposDatabase.
        ServerCache.initialize("search-query-test");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        profile.addUserRoleName("DataSteward");
        stepContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, false);
        factory = new SDOFactory(helperContext);
        UserProfile readerProfile = new UserProfile();
        readerProfile.setUsername("reader");
        readerProfile.addUserRoleName("Reader");
        adminContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, true);
        readerContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "reader", "secret")), ors,
                repository, readerProfile, false);
        // the role filters read the ORS through the context's connection data
        readerContext.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
    }

    /**
     * Runs after every test, so the test that switches smart search off cannot leave it off for
     * the tests that run after it.
     */
    @AfterEach
    void smartSearchOn() {
        AppProperties.getInstance().addProperties(Map.of(AppPropertyAcccessor.SMART_SEARCH_ENABLED, "true"));
    }

    /**
     * Builds a CoFilter whose single node names the composite object or view, such as Person or
     * PersonView; callers may add a filter string to the node.
     */
    private static CoFilter filter(String name) {
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName(name);
        CoFilter filter = factory.create(CoFilter.class);
        filter.setObject(node);
        return filter;
    }

    /**
     * Parameters for a search of the named entity with the free-text query; a null query stays
     * null, which the error test expects to be rejected.
     */
    private static SearchEntityParameters search(String entity, String query) {
        SearchEntityParameters parameters = factory.create(SearchEntityParameters.class);
        parameters.setCoFilter(filter(entity));
        parameters.setQuery(query);
        return parameters;
    }

    private static DataObject invoke(SearchEntityParameters parameters) throws Exception {
        return invoke(stepContext, parameters);
    }

    /**
     * Switches smart search on, wraps the parameters in a SearchEntity request and runs it as the
     * given context. Returns the reply's object: the pager with item, facet, recordCount and
     * searchToken.
     */
    private static DataObject invoke(StepContextImpl context, SearchEntityParameters parameters) throws Exception {
        AppProperties.getInstance().addProperties(Map.of(AppPropertyAcccessor.SMART_SEARCH_ENABLED, "true"));
        SearchEntity request = factory.create(SearchEntity.class);
        request.setParameters(parameters);
        return new CompositeServiceInvoker().invoke(context, (DataObject) request).getDataObject("object");
    }

    /**
     * Collects Person.firstName of each item in the pager's order, so comparing with a list also
     * checks the order of the hits; an item without a Person child would fail with a
     * NullPointerException.
     */
    private static List<String> firstNames(DataObject pager) {
        List<String> names = new ArrayList<>();
        for (Object item : pager.getList("item")) {
            names.add(((DataObject) item).getDataObject("Person").getString("firstName"));
        }
        return names;
    }

    @Test
    void searchEntityFindsThePersonsHavingTheWordInASearchableField() throws Exception {
        // OSLO in upper case still finds Ann, whose address city is Oslo, so matching ignores
        // case; the second search finds Cy by his last name Orr.
        DataObject pager = invoke(search("Person", "OSLO"));
        assertEquals(List.of("Ann"), firstNames(pager));
        assertEquals(1, pager.getInt("recordCount"));
        assertEquals(List.of("Cy"), firstNames(invoke(search("Person", "orr"))));
    }

    @Test
    void theQueryOperatorDecidesWhetherEveryWordOrAnyWordMustMatch() throws Exception {
        // Without an operator any word may match: bergen finds Ann through her city and rome finds
        // Cy. With AND no person lives in both Bergen and Rome, so the list is empty, while ann
        // bergen matches Ann in firstName and city together.
        SearchEntityParameters any = search("Person", "bergen rome");
        assertEquals(List.of("Ann", "Cy"), firstNames(invoke(any)));
        any.setQueryOperator("AND");
        assertEquals(List.of(), firstNames(invoke(any)));
        SearchEntityParameters all = search("Person", "ann bergen");
        all.setQueryOperator("AND");
        assertEquals(List.of("Ann"), firstNames(invoke(all)));
    }

    @Test
    void filtersAndFacetsAreComputedFromTheHits() throws Exception {
        // An empty query with the filter lastName IN [Kim,Orr] keeps Bob, whose last name is Kim
        // as the QueryCO test shows, and Cy Orr; the facets are then counted over these two hits
        // only.
        SearchEntityParameters parameters = search("Person", "");
        parameters.setFilters("lastName IN [Kim,Orr]");
        parameters.setFacets("firstName,Address.city");
        // an administrator's facets keep their counts, though roles filter Person's records
        DataObject pager = invoke(adminContext, parameters);
        assertEquals(List.of("Bob", "Cy"), firstNames(pager));
        List<String> facets = new ArrayList<>();
        // Flattens each facet to field:label=count, for example Address.city:Rome=1 from Cy's one
        // address; Bob adds no city entry, and the list is sorted because the order of facets and
        // entries is not asserted.
        for (Object facet : pager.getList("facet")) {
            for (Object entry : ((DataObject) facet).getList("entry")) {
                facets.add(((DataObject) facet).getString("field") + ":" + ((DataObject) entry).getString("label") + "="
                        + ((DataObject) entry).getInt("count"));
            }
        }
        assertEquals(List.of("Address.city:Rome=1", "firstName:Bob=1", "firstName:Cy=1"),
                facets.stream().sorted().toList());
    }

    @Test
    void aSortedSearchIsPagedThroughItsSearchToken() throws Exception {
        SearchEntityParameters parameters = search("Person", "");
        // Descending city first, then firstName: Cy (Rome) comes before Ann, whose highest city
        // Oslo ranks above Bergen, and Bob and Di, who have no address, follow by first name.
        parameters.setOrder("-Address.city, firstName");
        // The pager is created inside the parameters, so its later searchToken and firstRecord
        // values go into the second request, which reuses the same parameters.
        DataObject pager = ((DataObject) parameters).createDataObject("pager");
        pager.setInt("recordsToReturn", 2);
        DataObject first = invoke(parameters);
        // Rome, Oslo (Ann's highest city), then the persons without an address by first name
        assertEquals(List.of("Cy", "Ann"), firstNames(first));
        // recordCount is the total of four hits, not the two on the page.
        assertEquals(4, first.getInt("recordCount"));

        // a pass of the search result monitor keeps the page's table within its time to live
        AppProperties.getInstance().addProperties(Map.of("sif.search.result.refresh.interval.seconds", "1"));
        // With a one-second interval, the 2.5-second sleep gives the monitor more than two
        // intervals to run before it stops; the interval is then set back to thirty seconds.
        SearchResultManager.getInstance().startMonitoring();
        Thread.sleep(2500);
        SearchResultManager.getInstance().stopMonitoring();
        AppProperties.getInstance().addProperties(Map.of("sif.search.result.refresh.interval.seconds", "30"));
        // The token of the first reply, together with firstRecord 3, asks for the third and fourth
        // hits of the same sorted result: Bob and Di.
        pager.setString("searchToken", first.getString("searchToken"));
        pager.setInt("firstRecord", 3);
        assertEquals(List.of("Bob", "Di"), firstNames(invoke(parameters)));
    }

    @Test
    void aSearchFailsWhenOffMalformedOrOfAnEntityThatIsNotSearchable() throws Exception {
        // With smart search off, the invoker is called directly, because invoke would switch it
        // back on; the expected code is SIP-50121.
        AppProperties.getInstance().addProperties(Map.of(AppPropertyAcccessor.SMART_SEARCH_ENABLED, "false"));
        SearchEntity request = factory.create(SearchEntity.class);
        request.setParameters(search("Person", "ann"));
        assertEquals("SIP-50121", assertThrows(CompositeServiceException.class,
                () -> new CompositeServiceInvoker().invoke(stepContext, (DataObject) request)).getErrorCode());

        // A free-text query together with a fielded query gives SIP-50130, a null query gives
        // SIP-50129 and the PersonView entity gives SIP-50207; an order field written with a space
        // only has to fail, with no code checked.
        SearchEntityParameters both = search("Person", "ann");
        both.setFieldedQuery("firstName:ann");
        assertEquals("SIP-50130", assertThrows(CompositeServiceException.class, () -> invoke(both)).getErrorCode());
        assertEquals("SIP-50129", assertThrows(CompositeServiceException.class,
                () -> invoke(search("Person", null))).getErrorCode());
        assertEquals("SIP-50207", assertThrows(CompositeServiceException.class,
                () -> invoke(search("PersonView", "ann"))).getErrorCode());
        SearchEntityParameters badOrder = search("Person", "ann");
        badOrder.setOrder("first name");
        assertThrows(CompositeServiceException.class, () -> invoke(badOrder));
    }

    @Test
    void aUserWithADataSecurityFilterFindsOnlyTheRecordsItAllowsWithFacetCountsHidden() throws Exception {
        // Searches as the reader: the role filter removes Bob, leaving three of the four persons
        // both in the list and in recordCount.
        SearchEntityParameters parameters = search("Person", "");
        parameters.setFacets("firstName,lastName");
        DataObject pager = invoke(readerContext, parameters);
        assertEquals(List.of("Ann", "Cy", "Di"), firstNames(pager));
        assertEquals(3, pager.getInt("recordCount"));
        // the facet of the filtered column is left out, the others have no counts
        assertEquals(1, pager.getList("facet").size());
        // The one facet left is firstName, and its first entry has no count set at all, not even
        // zero.
        DataObject facet = (DataObject) pager.getList("facet").get(0);
        assertEquals("firstName", facet.getString("field"));
        assertEquals(false, ((DataObject) facet.getList("entry").get(0)).isSet("count"));
    }

    /**
     * Runs a QueryCO as the steward with the given filter and returns the reply's object, whose
     * items hold Person like a search pager, so firstNames can read it.
     */
    private static DataObject query(CoFilter filter) throws Exception {
        QueryCO request = factory.create(QueryCO.class);
        request.setParameters(factory.create(QueryCOParameters.class));
        request.getParameters().setCoFilter(filter);
        return new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
    }

    @Test
    void queryCOReturnsThePersonsMeetingTheFilter() throws Exception {
        // The filter string set on the node is a condition on CO fields; lastName='Kim' matches
        // Bob alone.
        CoFilter kim = filter("Person");
        ((DataObject) kim.getObject()).setString("filter", "lastName='Kim'");
        assertEquals(List.of("Bob"), firstNames(query(kim)));
        // Without a filter all four persons come back, sorted first because QueryCO's order is not
        // asserted; the unknown CO name Nobody gives SIP-50103.
        assertEquals(List.of("Ann", "Bob", "Cy", "Di"), firstNames(query(filter("Person"))).stream().sorted().toList());
        assertEquals("SIP-50103", assertThrows(CompositeServiceException.class,
                () -> query(filter("Nobody"))).getErrorCode());
    }
}

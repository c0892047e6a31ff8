/*
 * Tests ReadEntity and ListCO against one sample ORS shared by all tests. The fixture sets CREATOR
 * to admin on every C_PARTY row, runs the sample lookup script, registers the master database and
 * initializes the server cache that holds page search tokens. It then builds a single step context
 * and SDO factory. filter builds a CoFilter tree: a root node with an optional rowid key and named
 * child nodes. read and list wrap that tree in a ReadEntity or ListCO request, invoke it and
 * return the response's "object". Tests that change the context's locale put it back to null in
 * finally, because the context is shared.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.ListCO;
import mdm.informatica.cs_ors.ListCOParameters;
import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.ReadEntityParameters;

/**
 * ReadEntity and ListCO of the Person CO of the sample ORS, through the composite-service invoker
 * with the SIF requests of its steps sent to the hub: 1 (Ann Lee) has the addresses A1 and A2.
 */
class ReadEntityAndListCOTest {

    /**
     * Shared and mutable: any locale set on it must be reset, or later tests would get localized
     * lookup names.
     */
    private static StepContextImpl stepContext;

    private static SDOFactory factory;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Every row gets CREATOR admin so that the system-fields test has a known value to find.
        String ors = SifOrs.create(
                "UPDATE C_PARTY SET CREATOR = 'admin'",
                "RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-lookup.sql").toAbsolutePath() + "'");
        // the search tokens of pages live in the server cache, as the start sets it up
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // MERGE keyed on ROWID_DATABASE keeps a single row however often the fixture runs
            // against the master database.
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        ServerCache.initialize("read-list-test");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        stepContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, false);
        // Connection data is set on the context after construction, on the same ORS connection the
        // repository was read from.
        stepContext.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
        factory = new SDOFactory(helperContext);
    }

    /**
     * Children get only a name. A null rowid leaves the root without a key, for list requests or
     * for callers that add a source-key or cross-reference key themselves.
     */
    private static CoFilter filter(String name, String rowid, String... children) {
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName(name);
        if (rowid != null) {
            Key key = factory.create(Key.class);
            key.setRowid(rowid);
            node.setKey(key);
        }
        for (String child : children) {
            CoFilterNode childNode = factory.create(CoFilterNode.class);
            childNode.setName(child);
            node.getObject().add(childNode);
        }
        CoFilter filter = factory.create(CoFilter.class);
        filter.setObject(node);
        return filter;
    }

    /**
     * Defaults readSystemFields to false, so fields such as creator are left out.
     */
    private static DataObject read(CoFilter filter) throws Exception {
        return read(filter, false);
    }

    private static DataObject read(CoFilter filter, boolean readSystemFields) throws Exception {
        ReadEntity request = factory.create(ReadEntity.class);
        request.setParameters(factory.create(ReadEntityParameters.class));
        request.getParameters().setCoFilter(filter);
        request.getParameters().setReadSystemFields(readSystemFields);
        return new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
    }

    /**
     * Callers sort the result wherever the service's order is not what is being asserted.
     */
    private static List<String> values(List<?> objects, String property) {
        List<String> values = new ArrayList<>();
        for (Object object : objects) {
            values.add(((DataObject) object).getString(property));
        }
        return values;
    }

    @Test
    void readEntityGivesTheRootFieldsAndTheAddressChildren() throws Exception {
        // Each child node in the filter appears as a property of the root holding an "item" list;
        // cities are sorted because the address order is not asserted.
        DataObject person = read(filter("Person", "1", "Address")).getDataObject("Person");
        assertEquals("1", person.getString("rowidObject").trim());
        assertEquals("Ann", person.getString("firstName"));
        assertEquals("Lee", person.getString("lastName"));
        List<?> addresses = person.getDataObject("Address").getList("item");
        assertEquals(List.of("Bergen", "Oslo"), values(addresses, "city").stream().sorted().toList());
        // Without a locale the lookup child gives its plain name.
        assertEquals("Germany", read(filter("Person", "1", "country")).getDataObject("Person").getString("country/name"));
        // the lookup's name in the caller's language, from the bundle of the repository's DB_BUNDLES
        stepContext.setLocale(Locale.GERMANY);
        try {
            assertEquals("Deutschland", read(filter("Person", "1", "country")).getDataObject("Person").getString("country/name"));
        } finally {
            // The shared context is reset even if the assertion fails, so later tests read
            // unlocalized names.
            stepContext.setLocale(null);
        }
    }

    @Test
    void childrenArePagedByTheirPager() throws Exception {
        CoFilter filter = filter("Person", "1", "Address");
        // The pager goes on the Address child node, the root's first child, so only that child is
        // paged.
        DataObject childPager = ((DataObject) filter.getObject().getObject().get(0)).createDataObject("pager");
        childPager.setInt("recordsToReturn", 1);
        DataObject first = read(filter).getDataObject("Person").getDataObject("Address");
        assertEquals(1, first.getList("item").size());

        // The second page needs the first page's search token and a 1-based firstRecord of 2, one
        // past the single record returned.
        childPager.setString("searchToken", first.getString("searchToken"));
        childPager.setInt("firstRecord", 2);
        DataObject second = read(filter).getDataObject("Person").getDataObject("Address");
        List<String> cities = new ArrayList<>(values(first.getList("item"), "city"));
        cities.addAll(values(second.getList("item"), "city"));
        // Together the two pages return both addresses, neither lost nor repeated; their order
        // across pages is not asserted.
        assertEquals(List.of("Bergen", "Oslo"), cities.stream().sorted().toList());
    }

    @Test
    void aRecordIsReadBySourceKeyOrCrossReferenceRowid() throws Exception {
        // With no rowid, the record is found by CRM source key C2 alone.
        CoFilter bySourceKey = filter("Person", null);
        Key key = factory.create(Key.class);
        key.setSourceKey("C2");
        key.setSystemName("CRM");
        bySourceKey.getObject().setKey(key);
        assertEquals("Bob", read(bySourceKey).getDataObject("Person").getString("firstName"));

        CoFilter byXref = filter("Person", null);
        Key xref = factory.create(Key.class);
        // Only the cross-reference rowid is set, and it resolves to the record that owns cross
        // reference 3.
        xref.setRowidXref("3");
        byXref.getObject().setKey(xref);
        assertEquals("Cy", read(byXref).getDataObject("Person").getString("firstName"));
    }

    @Test
    void aViewIsReadThroughItsCoAndTransformedBack() throws Exception {
        // the sample's CO-to-view transformations: firstName direct, lastName through a cleanse function
        DataObject view = read(filter("PersonView", "1", "Address"), true).getDataObject("PersonView");
        assertEquals("Ann", view.getString("firstName"));
        assertEquals("LEE", view.getString("lastName"));
        assertEquals("1", view.getString("rowidObject").trim());
        assertEquals(List.of("Bergen", "Oslo"),
                values(view.getDataObject("Address").getList("item"), "city").stream().sorted().toList());
    }

    @Test
    void theFieldListTheSystemFieldsFlagAndTheDepthDecideWhatIsRead() throws Exception {
        CoFilter onlyFirstName = filter("Person", "1");
        ((DataObject) onlyFirstName.getObject()).setString("fields", "firstName");
        DataObject person = read(onlyFirstName).getDataObject("Person");
        assertEquals("Ann", person.getString("firstName"));
        assertEquals(null, person.get("lastName"));
        assertEquals(null, person.get("creator"));
        assertEquals(null, person.get("Address"));
        // The creator appears only when readSystemFields is true.
        assertEquals("admin", read(filter("Person", "1"), true).getDataObject("Person").getString("creator"));

        CoFilter deep = filter("Person", "1");
        // A depth of 2 reads the Address child even though the filter names no child; record 1 has
        // two addresses.
        deep.getObject().setDepth(2);
        assertEquals(2, read(deep).getDataObject("Person").getDataObject("Address").getList("item").size());
    }

    @Test
    void listCOGivesAPageOfPersons() throws Exception {
        ListCO request = factory.create(ListCO.class);
        request.setParameters(factory.create(ListCOParameters.class));
        CoFilter filter = filter("Person", null);
        ((DataObject) filter.getObject()).createDataObject("pager").setBoolean("returnTotal", true);
        request.getParameters().setCoFilter(filter);
        DataObject pager = new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
        assertEquals(List.of("Ann", "Bob", "Cy", "Di"), values(pager.getList("item"), "firstName").stream().sorted().toList());
        assertEquals(4, pager.getInt("recordCount"));

        // a depth of two has each person read with its addresses
        filter.getObject().setDepth(2);
        DataObject enriched = new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
        List<String> addresses = new ArrayList<>();
        for (Object item : enriched.getList("item")) {
            DataObject person = (DataObject) item;
            addresses.add(person.getString("firstName") + ":" + person.getDataObject("Address").getList("item").size());
        }
        // Every person carries an Address object, empty for the two with no address; a missing one
        // would throw in the loop above rather than count as 0.
        assertEquals(List.of("Ann:2", "Bob:0", "Cy:1", "Di:0"), addresses.stream().sorted().toList());
    }

    /**
     * Same request shape as listCOGivesAPageOfPersons, reused by the sorting, lookup and error
     * tests.
     */
    private static DataObject list(CoFilter filter) throws Exception {
        ListCO request = factory.create(ListCO.class);
        request.setParameters(factory.create(ListCOParameters.class));
        request.getParameters().setCoFilter(filter);
        return new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
    }

    @Test
    void aListIsSortedFilteredAndPagedThroughItsSearchToken() throws Exception {
        CoFilter filter = filter("Person", null);
        DataObject node = (DataObject) filter.getObject();
        // A leading minus sorts firstName descending.
        node.setString("order", "-firstName");
        DataObject pager = node.createDataObject("pager");
        pager.setInt("recordsToReturn", 3);
        DataObject first = list(filter);
        assertEquals(List.of("Di", "Cy", "Bob"), values(first.getList("item"), "firstName"));

        pager.setString("searchToken", first.getString("searchToken"));
        // firstRecord 4 starts just past the three returned on the first page, leaving only the
        // last person.
        pager.setInt("firstRecord", 4);
        assertEquals(List.of("Ann"), values(list(filter).getList("item"), "firstName"));

        CoFilter kim = filter("Person", null);
        ((DataObject) kim.getObject()).setString("filter", "lastName='Kim'");
        assertEquals(List.of("Bob"), values(list(kim).getList("item"), "firstName"));
    }

    @Test
    void aListOfTheLookupChildGivesItsValuesLocalized() throws Exception {
        stepContext.setLocale(Locale.GERMANY);
        try {
            // With only the lookup child named, the items are the lookup's values, named in the
            // context's German locale.
            assertEquals(List.of("Deutschland", "Frankreich"), values(list(filter("Person", null, "country")).getList("item"), "name"));
        } finally {
            stepContext.setLocale(null);
        }
    }

    @Test
    void anUnknownEntityOrRowidFails() {
        // An entity name that is neither a CO nor a view fails before any read.
        assertEquals("SIP-50103", assertThrows(CompositeServiceException.class,
                () -> read(filter("Nobody", "1"))).getErrorCode());
        CoFilter unknownField = filter("Person", null);
        ((DataObject) unknownField.getObject()).setString("filter", "shoeSize = 42");
        // An unknown field in a filter fails with SIP-50022, and the first entry of its error
        // details carries SIP-50216; the SDO path index is 1-based.
        CompositeServiceException fieldError = assertThrows(CompositeServiceException.class, () -> list(unknownField));
        assertEquals("SIP-50022", fieldError.getErrorCode());
        assertEquals("SIP-50216", fieldError.getDetails().getDataObject(stepContext.getHelperContext()).getString("error[1]/code"));
        // a child's field is checked the same way
        ((DataObject) unknownField.getObject()).setString("filter", "Address.shoeSize = 42");
        // The same filter object is reused with a child-qualified field, and it gets the same
        // top-level code.
        assertEquals("SIP-50022", assertThrows(CompositeServiceException.class, () -> list(unknownField)).getErrorCode());
        // the hub's Get answers a rowid of no record
        assertEquals("SIP-14404", assertThrows(CompositeServiceException.class,
                () -> read(filter("Person", "P9"))).getErrorCode());
    }
}

/*
 * Tests the ListHistoryEvents composite service against a sample ORS that has history switched on
 * for C_PARTY and a first-and-last-name label format on the Person root. The one-time fixture
 * seeds base-object and cross-reference history rows, then builds the step context and SDO factory
 * that every test shares, so it must run before any helper is called. Each test calls list or
 * events, which builds a request from an entity name, a rowid, an optional granularity and
 * optional change types, runs it through CompositeServiceInvoker and returns the HistoryItemPager.
 * values then pulls one property from each event or group so that order and content are asserted
 * together.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.co.base.ChangeTypeList;
import com.valmeto.mdm.sdo.co.base.HistoryGroup;
import com.valmeto.mdm.sdo.co.base.HistoryItemPager;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.ListHistoryEvents;
import mdm.informatica.cs_ors.ListHistoryEventsParameters;

/**
 * ListHistoryEvents of the Person CO of the sample ORS through the composite-service invoker: 1
 * was changed twice in 2025 (once with its CRM cross reference) and once in 2026, and its ERP
 * cross reference E9 was merged into it from P9 in 2026.
 */
class ListHistoryEventsTest {

    /**
     * Built once in sampleOrs and never reassigned, so every test reads the same seeded history
     * and none may change it.
     */
    private static StepContextImpl stepContext;

    private static SDOFactory factory;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Record 1 gets three base-object history rows (March 2025, May 2025, February 2026) and
        // record 2 gets one. In the cross-reference history, CRM row 1 shares the timestamp of
        // record 1's first change. ERP row 9 appears twice: first under P9 (April 2025), then
        // under 1 with ORIG_ROWID_OBJECT still P9 (March 2026). That later row is the one the
        // merge test expects.
        String ors = SifOrs.create(
                "UPDATE C_REPOS_TABLE SET HISTORY_IND = 1 WHERE TABLE_NAME = 'C_PARTY'",
                "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(UTF8TOSTRING(DATA), 'hubObject=\"C_PARTY\">',"
                        + " 'hubObject=\"C_PARTY\"><labelFormat existsFormat=\"{firstName} {lastName}\"/>'))"
                        + " WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'",
                "INSERT INTO C_PARTY_HIST (ROWID_OBJECT, UPDATED_BY, FIRST_NAME, LAST_NAME, HIST_CREATE_DATE) VALUES"
                        + " ('1', 'anna', 'An', 'Lee', TIMESTAMP '2025-03-01 10:00:00'),"
                        + " ('1', 'bob', 'Ann', 'Lee', TIMESTAMP '2025-05-01 10:00:00'),"
                        + " ('1', 'cy', 'Ann', 'Leigh', TIMESTAMP '2026-02-01 10:00:00'),"
                        + " ('2', 'cy', 'Bob', 'Kim', TIMESTAMP '2026-02-01 10:00:00')",
                "INSERT INTO C_PARTY_HXRF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT,"
                        + " UPDATED_BY, FIRST_NAME, LAST_NAME, HIST_CREATE_DATE) VALUES"
                        + " (1, '1', '1', 'CRM', 'C1', 'anna', 'An', 'Lee', TIMESTAMP '2025-03-01 10:00:00'),"
                        + " (9, 'P9', 'P9', 'ERP', 'E9', 'dee', 'Ann', 'Lee', TIMESTAMP '2025-04-01 10:00:00'),"
                        + " (9, '1', 'P9', 'ERP', 'E9', 'dee', 'Ann', 'Lee', TIMESTAMP '2026-03-01 10:00:00')");
        // The repository metadata of the new ORS defines the SDO types that the helper context,
        // and so the factory, can create.
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        // an administrator may read every object the events changed
        stepContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, true);
        // Requests must be created in the same helper context the invoker uses, or their types
        // would not resolve.
        factory = new SDOFactory(helperContext);
    }

    /**
     * Shorthand for record 1 of the Person CO, which holds all the seeded history that the tests
     * assert on.
     */
    private static HistoryItemPager list(String granularity, String... changeTypes) throws Exception {
        return events("Person", "1", granularity, changeTypes);
    }

    /**
     * @return the events of the record, its key and filter naming the CO or view
     */
    private static HistoryItemPager events(String name, String rowid, String granularity, String... changeTypes)
            throws Exception {
        // The same name goes into both the business entity key and the filter's root node, so
        // passing a view name reaches both.
        Key key = factory.create(Key.class);
        key.setRowid(rowid);
        BusinessEntityKey beKey = factory.create(BusinessEntityKey.class);
        beKey.setName(name);
        beKey.setKey(key);
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName(name);
        CoFilter filter = factory.create(CoFilter.class);
        filter.setObject(node);
        ListHistoryEvents request = factory.create(ListHistoryEvents.class);
        request.setParameters(factory.create(ListHistoryEventsParameters.class));
        request.getParameters().setBusinessEntityKey(beKey);
        request.getParameters().setCoFilter(filter);
        request.getParameters().setGranularity(granularity);
        // With no change types the filter stays unset, and the default result holds only
        // base-object events, as listsTheBaseObjectChangesNewestFirst shows.
        if (changeTypes.length > 0) {
            ChangeTypeList types = factory.create(ChangeTypeList.class);
            types.setChangeType(List.of(changeTypes));
            request.getParameters().setChangeTypeFilter(types);
        }
        // The invoker's response wraps the pager in its "object" property.
        return (HistoryItemPager) new CompositeServiceInvoker().invoke(stepContext, (DataObject) request)
                .getDataObject("object");
    }

    /**
     * Keeps list order, so assertions on the result also check the service's ordering.
     */
    private static List<String> values(List<?> objects, String property) {
        List<String> values = new ArrayList<>();
        for (Object object : objects) {
            values.add(((DataObject) object).getString(property));
        }
        return values;
    }

    @Test
    void listsTheBaseObjectChangesNewestFirst() throws Exception {
        // Only the three C_PARTY_HIST rows of record 1 come back; record 2's row and every
        // cross-reference row are left out.
        HistoryItemPager page = list(null);
        assertEquals(3, page.getRecordCount());
        assertEquals(List.of("cy", "bob", "anna"), values(page.getEvent(), "user"));
        DataObject changed = (DataObject) ((DataObject) page.getEvent().get(0)).getList("changedObject").get(0);
        assertEquals("Person", changed.getString("name"));
        // Trimmed so that trailing padding on the stored rowid does not fail the comparison.
        assertEquals("1", changed.getDataObject("key").getString("rowid").trim());
        // the label is made by the root's label format of the record's fields as they were
        assertEquals("Ann Leigh", changed.getString("label"));

        // a view key names the view node of the changed object's CO node
        changed = (DataObject) ((DataObject) events("PersonView", "1", null).getEvent().get(0)).getList("changedObject").get(0);
        assertEquals("PersonView", changed.getString("name"));
    }

    @Test
    void eventsOfSeveralChangeTypesAtOneTimeAreOneEvent() throws Exception {
        // Four events rather than five: the CRM row shares its timestamp with the March 2025 base
        // change, so both become the oldest event (index 3) with both types. The April 2025 ERP
        // row belonged to P9, so it is not counted.
        HistoryItemPager page = list(null, "BO", "XREF");
        assertEquals(List.of("dee", "cy", "bob", "anna"), values(page.getEvent(), "user"));
        assertEquals(List.of("BO", "XREF"), ((DataObject) page.getEvent().get(3)).getList("changeType"));
    }

    @Test
    void aMergeFilterFindsTheCrossReferenceMergedIn() throws Exception {
        // Only the March 2026 ERP row passes, because its ORIG_ROWID_OBJECT (P9) differs from its
        // ROWID_OBJECT (1); record 1 received the cross reference, so it is the target.
        HistoryItemPager page = list(null, "MERGE");
        assertEquals(List.of("dee"), values(page.getEvent(), "user"));
        assertEquals(List.of("MERGE_AS_TARGET"), ((DataObject) page.getEvent().get(0)).getList("changeType"));
    }

    @Test
    void groupsCountTheEventsOfEachYear() throws Exception {
        // The base events group newest year first: 2026 holds one (February) and 2025 holds two
        // (March and May).
        HistoryItemPager page = list("YEAR");
        assertEquals(List.of("1", "2"), values(page.getGroup(), "eventCount"));
    }

    @Test
    void autoGroupsByMonthAcrossAYearEndAndARecordWithoutHistoryHasNoGroups() throws Exception {
        // the changes of 1 span March 2025 to February 2026
        EffectivePeriod period = ((HistoryGroup) list("AUTO").getGroup().get(0)).getPeriod();
        // The changes of 1 span about eleven months, and the service picked month groups, so the
        // first group ends one calendar month after it starts.
        Calendar end = Calendar.getInstance();
        end.setTime(period.getStartDate());
        end.add(Calendar.MONTH, 1);
        assertEquals(end.getTime(), period.getEndDate());
        // Record 3 has no history rows, so the result has an empty group list rather than a
        // failure.
        assertEquals(0, events("Person", "3", "AUTO").getGroup().size());
    }

    @Test
    void bvtEventsAreBaseObjectChangesWithoutACrossReferenceChange() throws Exception {
        // Adding BVT and MERGE to BO and XREF yields the same four events, since each is already
        // covered by BO or XREF.
        assertEquals(List.of("dee", "cy", "bob", "anna"), values(list(null, "BO", "XREF", "BVT", "MERGE").getEvent(), "user"));
        // BVT keeps only the base changes that have no cross-reference change at the same moment:
        // March 2025 drops out because the CRM row shares its timestamp.
        assertEquals(List.of("cy", "bob"), values(list(null, "BVT").getEvent(), "user"));
        // The two BVT events fall on different days, so DAY grouping gives two groups of one event
        // each.
        assertEquals(List.of("1", "1"), values(list("DAY", "BVT").getGroup(), "eventCount"));
    }
}

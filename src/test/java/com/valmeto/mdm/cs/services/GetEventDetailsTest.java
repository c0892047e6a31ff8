/*
 * Gives record 1 of a sample ORS two rows in the party history table, and reads them back through
 * the composite-service invoker on a step context that all tests share. Each lookup in event takes
 * two invocations: ListHistoryEvents on Person finds the event id at a position in the list, and
 * GetEventDetails then fetches the requested entity or view as of that event.
 * firstNameBeforeAndAfter reads the change summary of the returned object, pairing the first name
 * from before the event with the one after it. The step context and factory are set once in
 * sampleOrs and reused by every call.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.co.base.HistoryEntity;
import com.valmeto.mdm.sdo.co.base.HistoryEvent;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.GetEventDetails;
import mdm.informatica.cs_ors.GetEventDetailsParameters;
import mdm.informatica.cs_ors.ListHistoryEvents;
import mdm.informatica.cs_ors.ListHistoryEventsParameters;

/**
 * GetEventDetails of the sample's Person 1 through the composite-service invoker: its history
 * table holds 1 as anna created it (An Lee) and as bob updated it (Ann Lee).
 */
class GetEventDetailsTest {

    private static StepContextImpl stepContext;

    private static SDOFactory factory;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // The two rows give rowid 1 a creating event and a later updating event by different
        // users; between them only the first name changes, from An to Ann.
        String ors = SifOrs.create(
                "INSERT INTO C_PARTY_HIST (ROWID_OBJECT, UPDATED_BY, FIRST_NAME, LAST_NAME, HIST_CREATE_DATE) VALUES"
                        + " ('1', 'anna', 'An', 'Lee', TIMESTAMP '2025-03-01 10:00:00'),"
                        + " ('1', 'bob', 'Ann', 'Lee', TIMESTAMP '2025-05-01 10:00:00')");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        // The step context is built for steward with a profile that carries only the user name.
        stepContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, true);
        // The connection data is set on the step context, which is then passed to every invoker
        // call.
        stepContext.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
        factory = new SDOFactory(helperContext);
    }

    /**
     * Always keys rowid 1, the only record with history rows; the name may be the Person CO or its
     * view.
     */
    private static BusinessEntityKey key(String name) {
        Key key = factory.create(Key.class);
        key.setRowid("1");
        BusinessEntityKey beKey = factory.create(BusinessEntityKey.class);
        beKey.setName(name);
        beKey.setKey(key);
        return beKey;
    }

    /**
     * @return the entity as an event of 1, listed by ListHistoryEvents (0 the newest), left it
     */
    private static HistoryEntity event(String name, int index) throws Exception {
        // The events are always listed on Person, even when the details are asked for a view, so
        // the index picks the same event in both cases.
        ListHistoryEvents list = factory.create(ListHistoryEvents.class);
        list.setParameters(factory.create(ListHistoryEventsParameters.class));
        list.getParameters().setBusinessEntityKey(key("Person"));
        list.getParameters().setCoFilter(factory.create(com.valmeto.mdm.sdo.cs.base.CoFilter.class));
        list.getParameters().getCoFilter().setObject(factory.create(com.valmeto.mdm.sdo.cs.base.CoFilterNode.class));
        list.getParameters().getCoFilter().getObject().setName("Person");
        DataObject page = new CompositeServiceInvoker().invoke(stepContext, (DataObject) list).getDataObject("object");
        // The list runs newest first: index 0 is the updating event and index 1 the creating one;
        // an index beyond the list throws from get.
        String eventId = ((HistoryEvent) page.getList("event").get(index)).getEventId();

        GetEventDetails request = factory.create(GetEventDetails.class);
        request.setParameters(factory.create(GetEventDetailsParameters.class));
        request.getParameters().setBusinessEntityKey(key(name));
        request.getParameters().setEventId(eventId);
        // The same event id is then read as the requested entity, so a view name yields the view's
        // shape for the same event.
        return (HistoryEntity) new CompositeServiceInvoker().invoke(stepContext, (DataObject) request)
                .getDataObject("object");
    }

    private static String[] firstNameBeforeAndAfter(HistoryEntity entity, String root) {
        DataObject object = (DataObject) entity.getObject();
        ChangeSummary changes = object.getChangeSummary();
        DataObject record = object.getDataObject(root);
        // The summary must come back with logging off, so reading it records no new changes.
        assertFalse(changes.isLogging());
        // In SDO getOldValue returns null for a property that the event did not change, so this
        // helper only suits events that changed firstName.
        return new String[] {(String) changes.getOldValue(record, record.getType().getProperty("firstName")).getValue(),
                record.getString("firstName")};
    }

    @Test
    void anUpdateShowsTheChangedFieldBeforeAndAfter() throws Exception {
        HistoryEntity entity = event("Person", 0);
        assertEquals("bob", entity.getEvent().getUser());
        String[] firstName = firstNameBeforeAndAfter(entity, "Person");
        assertEquals("An", firstName[0]);
        assertEquals("Ann", firstName[1]);
        // The last name is the same in both rows, so it is read as a plain current value.
        assertEquals("Lee", ((DataObject) entity.getObject()).getString("Person/lastName"));
    }

    @Test
    void theEntityOfAViewIsInTheView() throws Exception {
        HistoryEntity entity = event("PersonView", 0);
        assertEquals("bob", entity.getEvent().getUser());
        String[] firstName = firstNameBeforeAndAfter(entity, "PersonView");
        assertEquals("An", firstName[0]);
        assertEquals("Ann", firstName[1]);

        // the event that created 1 shows the whole view as created
        DataObject created = (DataObject) event("PersonView", 1).getObject();
        assertEquals("An", created.getString("PersonView/firstName"));
        // For the creating event the change summary marks the whole view root as created instead
        // of giving old values.
        assertTrue(created.getChangeSummary().isCreated(created.getDataObject("PersonView")));
    }
}

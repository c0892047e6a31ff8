/*
 * Runs merge requests through the composite-service invoker on one ORS built for the whole class.
 * The ORS holds the sample data plus extra parties and addresses and a task configuration, and a
 * steward context with its own DB connection serves every request. sampleOrs creates a pending
 * merge of 2 into 1 under interaction 7 before any test. The tests cover a preview that leaves the
 * tables as they were, previews refused for a held record (SIP-50225) and for a child outside the
 * entity (SIP-50131), and changing a pending merge's source and overrides.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.co.base.MergeKeys;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.PreviewMerge;
import mdm.informatica.cs_ors.PreviewMergeParameters;
import mdm.informatica.cs_ors.UpdatePendingMerge;
import mdm.informatica.cs_ors.UpdatePendingMergeParameters;

/**
 * Merges of the sample's Person records through the composite-service invoker, with the sample's
 * people 1 (Ann Lee, CRM), 2 (Bob Kim, CRM), 3 (Cy Orr, ERP) and 4 and three more from CRM, P5
 * to P7, and addresses of 2, 3 and P5. The task configuration has a MergeBE trigger, and 2 is held
 * by the pending merge of 2 into 1 of interaction 7.
 */
class MergeTest {

    /**
     * Holds the ORS name given by SifOrs.create, which the queries and ReposDatabase use.
     */
    private static String ors;

    /**
     * Holds the steward context with the DataSteward role that every request and StepHelper key
     * builder uses.
     */
    private static StepContextImpl steward;

    /**
     * Creates the request SDOs from the steward's helper context.
     */
    private static SDOFactory factory;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Address rows are cleared first, so only A2 (of 2), A3 (of 3) and A5 (of P5) exist. P5 to
        // P7 get CRM xrefs 6 to 8.
        ors = SifOrs.create("INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('TASKS', 'TASK_CONFIGURATION', STRINGTOUTF8('"
                + TaskStepsTest.TASK_CONFIG + "'))",
                "DELETE FROM C_ADDRESS_XREF", "DELETE FROM C_ADDRESS",
                "INSERT INTO C_ADDRESS (ROWID_OBJECT, CITY, PARTY_ID) VALUES ('A2', 'Rome', '2'), ('A3', 'Bern', '3'), ('A5', 'Kyiv', 'P5')",
                "INSERT INTO C_PARTY (ROWID_OBJECT, FIRST_NAME, LAST_NAME) VALUES ('P5', 'Ed', 'Lee'), ('P6', 'Flo', 'Ray'),"
                        + " ('P7', 'Gus', 'Ray')",
                "INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT,"
                        + " FIRST_NAME, LAST_NAME) VALUES (6, 'P5', 'P5', 'CRM', 'C5', 'Ed', 'Lee'),"
                        + " (7, 'P6', 'P6', 'CRM', 'C6', 'Flo', 'Ray'), (8, 'P7', 'P7', 'CRM', 'C7', 'Gus', 'Ray')");
        // The repository is read from the ORS's database, so it includes the inserted task
        // configuration.
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        // DataSteward is also the role the pending merge tasks are given in pendingMerge.
        profile.addUserRoleName("DataSteward");
        steward = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, true);
        steward.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
        factory = new SDOFactory(helperContext);
        // Record 2 is held from here on, which aRecordThatAnotherPendingMergeHoldsIsRefused relies
        // on.
        pendingMerge("1", "2", "7");
    }

    /**
     * Creates the task as a MergeBE event: the target's Person key, the source keys and the
     * interaction id, with the task going to DataSteward.
     */
    private static void pendingMerge(String target, String source, String interactionId) throws Exception {
        new CreateMergeTask().createForMergeBEEvent(steward,
                StepHelper.createBEKey(steward, "Person", StepHelper.createKey(steward, target)),
                Collections.singletonList(StepHelper.createKey(steward, source)), interactionId,
                Collections.singletonList("DataSteward"), "", Collections.emptyList());
    }

    /**
     * @return the records merged into the root, the Person entity with the last name given
     */
    private static KeysAndOverrides keysAndOverrides(String lastName, String... keys) {
        // Keys are added in the given order. The overrides are a Person CO whose root has only
        // lastName set.
        KeysAndOverrides keysAndOverrides = factory.create(KeysAndOverrides.class);
        for (String rowid : keys) {
            keysAndOverrides.getKeys().add(StepHelper.createKey(steward, rowid));
        }
        DataObject person = steward.getRepository().getCoOrsTypes().createObject("Person");
        person.createDataObject("Person").setString("lastName", lastName);
        keysAndOverrides.setOverrides((CompositeObjectBase) person);
        return keysAndOverrides;
    }

    /**
     * Depth 2 brings the Address items into the answer, which cities() reads.
     */
    private static DataObject preview(String target, KeysAndOverrides keysAndOverrides) throws Exception {
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName("Person");
        node.setDepth(2);
        PreviewMerge request = factory.create(PreviewMerge.class);
        request.setParameters(factory.create(PreviewMergeParameters.class));
        request.getParameters().setBusinessEntityKey(StepHelper.createBEKey(steward, "Person",
                StepHelper.createKey(steward, target)));
        request.getParameters().setKeysAndOverrides(keysAndOverrides);
        request.getParameters().setCoFilter(factory.create(CoFilter.class));
        request.getParameters().getCoFilter().setObject(node);
        // Only object/Person of the answer is returned.
        return new CompositeServiceInvoker().invoke(steward, (DataObject) request).getDataObject("object/Person");
    }

    /**
     * Sorting makes the check independent of item order; for example [Kyiv, Bern] becomes [Bern,
     * Kyiv].
     */
    private static List<String> cities(DataObject person) {
        List<String> cities = new ArrayList<>();
        for (Object item : person.getList("Address/item")) {
            cities.add(((DataObject) item).getString("city"));
        }
        Collections.sort(cities);
        return cities;
    }

    /**
     * Joins the rows of parties, xrefs and addresses into one string, so any change to these
     * tables changes the result.
     */
    private static String tables() throws Exception {
        return SifOrs.query(ors, "SELECT ROWID_OBJECT || FIRST_NAME || LAST_NAME || HUB_STATE_IND FROM C_PARTY ORDER BY 1")
                + SifOrs.query(ors, "SELECT ROWID_XREF || ROWID_OBJECT || HUB_STATE_IND FROM C_PARTY_XREF ORDER BY 1")
                + SifOrs.query(ors, "SELECT ROWID_OBJECT || PARTY_ID FROM C_ADDRESS ORDER BY 1");
    }

    @Test
    void aPreviewShowsTheMergedRecordAndChangesNoTable() throws Exception {
        String before = tables();
        // Previews P5 merged into 3 with the last name overridden.
        DataObject person = preview("3", keysAndOverrides("Orr-Lee", "P5"));
        assertEquals("3", person.getString("rowidObject").trim());
        // ERP's first name is more trusted than CRM's; the last name is the override
        assertEquals("Cy", person.getString("firstName"));
        assertEquals("Orr-Lee", person.getString("lastName"));
        // Bern comes from 3 and Kyiv from P5, so both sides' addresses appear.
        assertEquals(List.of("Bern", "Kyiv"), cities(person));
        assertEquals(before, tables());
    }

    @Test
    void aRecordThatAnotherPendingMergeHoldsIsRefused() {
        CompositeServiceException refused = assertThrows(CompositeServiceException.class,
                () -> preview("3", keysAndOverrides("Orr", "2")));
        assertEquals("SIP-50225", refused.getErrorCode());
    }

    @Test
    void aMergeOfARecordOutsideTheEntityIsRefused() {
        // The child merge asks for A2 to go into A3, but A2 belongs to party 2, which is not part
        // of merging P5 into 3.
        KeysAndOverrides keysAndOverrides = keysAndOverrides("Orr", "P5");
        MergeKeys addresses = factory.create(MergeKeys.class);
        addresses.setName("Person.Address");
        addresses.setKey(StepHelper.createKey(steward, "A3"));
        addresses.getKeys().add(StepHelper.createKey(steward, "A2"));
        keysAndOverrides.getMerge().add(addresses);
        CompositeServiceException refused = assertThrows(CompositeServiceException.class,
                () -> preview("3", keysAndOverrides));
        assertEquals("SIP-50131", refused.getErrorCode());
    }

    /**
     * Changes interaction 8's pending merge on 4 so that P7 is its source and the given last name
     * is its override.
     */
    private static DataObject updatePendingMerge(String lastName) throws Exception {
        UpdatePendingMerge request = factory.create(UpdatePendingMerge.class);
        request.setParameters(factory.create(UpdatePendingMergeParameters.class));
        request.getParameters().setBusinessEntityKey(StepHelper.createBEKey(steward, "Person",
                StepHelper.createKey(steward, "4")));
        request.getParameters().setInteractionId("8");
        request.getParameters().setKeysAndOverrides(keysAndOverrides(lastName, "P7"));
        return new CompositeServiceInvoker().invoke(steward, (DataObject) request);
    }

    @Test
    void aPendingMergeChangedAnswersWithTheChangedOverrides() throws Exception {
        // Creates the pending merge of P6 into 4 under interaction 8, which the updates below
        // change.
        pendingMerge("4", "P6", "8");
        String taskRecords = "SELECT r.ROWID_OBJECT FROM C_REPOS_TASK_RECORD r, C_REPOS_TASK t"
                + " WHERE r.TASK_ID = t.TASK_ID AND t.INTERACTION_ID = '8' ORDER BY r.SEQ";
        // an override the put refuses (too long for its column) leaves the task as it was
        assertThrows(CompositeServiceException.class, () -> updatePendingMerge("Fox-Ray".repeat(10)));
        // The task still lists 4 and P6 after the refused update.
        assertEquals("4,P6", SifOrs.query(ors, taskRecords));
        DataObject answer = updatePendingMerge("Fox-Ray");
        assertEquals("Fox-Ray", answer.getString("object/Person/lastName"));
        assertEquals("8", answer.getString("parameters/interactionId"));
        // The task records now list 4 and then P7, so P7 replaced P6.
        assertEquals("4,P7", SifOrs.query(ors, taskRecords));
        // The override is stored as an xref of 4 for interaction 8, with state indicator 0.
        assertEquals("Fox-Ray 0", SifOrs.query(ors, "SELECT LAST_NAME || ' ' || HUB_STATE_IND FROM C_PARTY_XREF"
                + " WHERE ROWID_OBJECT = '4' AND INTERACTION_ID = 8"));
    }
}

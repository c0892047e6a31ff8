/*
 * Applies change lists to the sample ORS with ChangeListRunner and checks the outcome both in the
 * repository object passed in and in a repository read again from the ORS. Helpers build the
 * change XML from name and value pairs and parse it; the tests cover a successful run, a refused
 * change, simulation mode and the upgrade of a 10.3 list.
 */
package com.quanotro.mrm.repository.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.changes.ChangeList;
import com.quanotro.mrm.repository.beans.schema.CONetworkRelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.MetManagerXmlUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;

/**
 * Applies change lists, read from XML, to the repository of the sample ORS.
 */
class ChangeListRunnerTest {

    /**
     * Connection data for the sample ORS; each test calls this for its connection.
     */
    private static JdbcConnectionData ors() throws Exception {
        return new JdbcConnectionData("CMX_ORS", ClientTest.sampleOrs(), "sa", "", "CMX_ORS");
    }

    /**
     * Wraps the change elements in a changeList root carrying the version and parses it from UTF-8
     * bytes, as a file would be read.
     */
    static ChangeList read(String version, String changes) throws Exception {
        String xml = "<changeList version=\"" + version + "\">" + changes + "</changeList>";
        return MetManagerXmlUtil.toChangeList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Writes one change element with its id attribute and one child element per name and value
     * pair; an odd count of properties runs past the array. change("addCORoot", "CO_ROOT.Party",
     * "name", "Party") gives <addCORoot id="CO_ROOT.Party"><name>Party</name></addCORoot>, the
     * values going in unescaped.
     */
    static String change(String changeId, String id, String... properties) {
        StringBuilder xml = new StringBuilder("<" + changeId + " id=\"" + id + "\">");
        // Steps by two: properties[i] is the element name and properties[i + 1] its text.
        for (int i = 0; i < properties.length; i += 2) {
            xml.append('<').append(properties[i]).append('>').append(properties[i + 1]).append("</")
                    .append(properties[i]).append('>');
        }
        return xml.append("</").append(changeId).append('>').toString();
    }

    /** A root on C_PARTY, a one-to-many relationship to a root on C_ADDRESS, and a view, view first. */
    private static final String ROOT_RELATIONSHIP_AND_VIEW =
            change("addViewRoot", "VIEW_NODE.PartyView", "name", "PartyView", "coName", "Party")
            + change("addCORelationship", "CO_RELATIONSHIP.PartyAddresses", "name", "PartyAddresses",
                    "hubObject", "C_PARTY", "fromObject", "Party", "toObject", "Addr",
                    "toConstraint", "C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT", "direction", "ENTITY_1_TO_ENTITY_2")
            + change("addCORoot", "CO_ROOT.Party", "name", "Party", "hubObject", "C_PARTY")
            + change("addCORoot", "CO_ROOT.Addr", "name", "Addr", "hubObject", "C_ADDRESS");

    /**
     * The error ids of a result, in the order it lists them.
     */
    private static List<String> errorIds(ExecutionResult result) {
        return result.getErrors().stream().map(ChangeError::getErrorId).collect(Collectors.toList());
    }

    @Test
    void appliedChangesAreInTheRepositoryAndTheOrs() throws Exception {
        JdbcConnectionData ors = ors();
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        // The list adds the view before its CO root and the relationship before both roots, yet
        // the run succeeds.
        ExecutionResult result = new ChangeListRunner().applyChangeList(ors, repository, read("10.4", ROOT_RELATIONSHIP_AND_VIEW));
        assertTrue(result.isSuccess(), result.getErrors().toString());
        // A run that adds CO roots and a relationship reports that the composite objects XSD needs
        // resetting.
        assertTrue(result.isToResetCompositeObjectsXSD());
        // Checks the repository changed in memory and one read back from the ORS, so the changes
        // were both applied and stored.
        for (MrmRepository repos : new MrmRepository[] { repository, MetaDataUtils.getMrmRepository(ors) }) {
            assertInstanceOf(CORoot.class, COUtil.getNode(repos.getCOConfig(), "Party"));
            CONetworkRelationship relationship = (CONetworkRelationship) COUtil.getNode(repos.getCOConfig(), "PartyAddresses");
            // The relationship's to end names Addr and keeps the constraint as given.
            assertEquals("Addr", relationship.getTo().getObject());
            assertEquals("C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT", relationship.getTo().getConstraint());
            assertInstanceOf(ViewRoot.class, COUtil.getNode(repos.getViewConfig(), "PartyView"));
            // the sample's own CO and view stay
            assertNotNull(COUtil.getNode(repos.getCOConfig(), "Person.Address"));
        }
    }

    @Test
    void aChangeNamingAMissingTableIsRefusedAndNothingIsWritten() throws Exception {
        JdbcConnectionData ors = ors();
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        // Party is valid, GoneView refers to the CO Gone, and Gone names the table C_GONE, which
        // the ORS lacks.
        ExecutionResult result = new ChangeListRunner().applyChangeList(ors, repository, read("10.4",
                change("addCORoot", "CO_ROOT.Party", "name", "Party", "hubObject", "C_PARTY")
                + change("addViewRoot", "VIEW_NODE.GoneView", "name", "GoneView", "coName", "Gone")
                + change("addCORoot", "CO_ROOT.Gone", "name", "Gone", "hubObject", "C_GONE")));
        assertFalse(result.isSuccess());
        ChangeError error = result.getErrors().get(0);
        assertEquals("co.hubobject.not.found", error.getErrorId());
        // The parameters are the missing table and the id of the refused change.
        assertEquals(List.of("C_GONE", "CO_ROOT.Gone"), error.getParameters());
        assertEquals("addCORoot", error.getSourceActionId());
        // the run stops at the refused change and rolls back the ORS
        assertEquals(1, result.getErrors().size());
        // The view, listed before the refused root, is not in the repository in memory, and the
        // first root is not stored in the ORS.
        assertNull(COUtil.getNode(repository.getViewConfig(), "GoneView"));
        assertNull(COUtil.getNode(MetaDataUtils.getMrmRepository(ors).getCOConfig(), "Party"));
    }

    @Test
    void simulationLeavesTheOrsUnchanged() throws Exception {
        JdbcConnectionData ors = ors();
        // The flag is set on a duplicate, so ors stays an ordinary connection for rereading what
        // is stored.
        AbstractConnectionData simulation = (AbstractConnectionData) ors.duplicate();
        simulation.setProperty(ChangeListRunner.SIMULATION_MODE, Boolean.TRUE);
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        assertTrue(new ChangeListRunner().applyChangeList(simulation, repository, read("10.4", ROOT_RELATIONSHIP_AND_VIEW)).isSuccess());
        // In simulation the in-memory repository still takes the changes.
        assertNotNull(COUtil.getNode(repository.getCOConfig(), "PartyAddresses"));
        MrmRepository stored = MetaDataUtils.getMrmRepository(ors);
        assertNull(COUtil.getNode(stored.getCOConfig(), "Party"));
        assertNull(COUtil.getNode(stored.getViewConfig(), "PartyView"));
    }

    @Test
    void a103ListReadsAsIts104Form() throws Exception {
        // Ends of the relationship shared by the 10.3 and 10.4 forms.
        String ends = "<fromObject>Party</fromObject><toObject>Addr</toObject><hubObject>C_PARTY</hubObject>"
                + "<toConstraint>C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT</toConstraint>";
        String roots = change("addCORoot", "CO_ROOT.Party", "name", "Party", "hubObject", "C_PARTY")
                + change("addCORoot", "CO_ROOT.Addr", "name", "Addr", "hubObject", "C_ADDRESS");
        // The 10.3 form marks a two-way relationship only with bidirectional; the 10.4 form adds
        // direction BI_DIRECTIONAL.
        ChangeList old = read("10.3", roots + "<addCORelationship id=\"CO_RELATIONSHIP.R\"><name>R</name>" + ends
                + "<bidirectional>true</bidirectional></addCORelationship>");
        ChangeList current = read("10.4", roots + "<addCORelationship id=\"CO_RELATIONSHIP.R\"><name>R</name>" + ends
                + "<bidirectional>true</bidirectional><direction>BI_DIRECTIONAL</direction></addCORelationship>");
        // Reading upgrades the old list, so it reports version 10.4.
        assertEquals("10.4", old.getVersion());
        AddCORelationshipOf oldRel = new AddCORelationshipOf(old);
        // After the upgrade both lists give the same relationship properties.
        assertEquals(new AddCORelationshipOf(current).properties, oldRel.properties);
        // a 10.3 relationship without the flag goes from one entity to the other
        ChangeList unflagged = read("10.3", "<addCORelationship id=\"CO_RELATIONSHIP.R\"><name>R</name>" + ends
                + "</addCORelationship>");
        assertEquals("ENTITY_1_TO_ENTITY_2", new AddCORelationshipOf(unflagged).properties.get("direction").getValue());
        // and the upgraded list applies with its direction
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors());
        // Run in simulation, so only the repository in memory takes the relationship R.
        AbstractConnectionData simulation = (AbstractConnectionData) ors().duplicate();
        simulation.setProperty(ChangeListRunner.SIMULATION_MODE, Boolean.TRUE);
        assertTrue(new ChangeListRunner().applyChangeList(simulation, repository, old).isSuccess());
        // The relationship R built from the 10.3 list is two-way in the repository.
        assertEquals(DirectionElement.BI_DIRECTIONAL, repository.getCOConfig().findNetworkRelationship("R").get().getDirection());
    }

    /** The properties of the list's relationship change. */
    private static final class AddCORelationshipOf {
        /**
         * Property name to property of the first relationship change in the list.
         */
        final java.util.Map<String, com.quanotro.mrm.repository.introspection.Property> properties;

        AddCORelationshipOf(ChangeList list) {
            // findFirst().get() throws NoSuchElementException when the list has no
            // addCORelationship, and the cast needs a change with properties.
            properties = list.getChanges().stream().filter(c -> c.getChangeId().equals("addCORelationship"))
                    .map(c -> ((ChangeWithProperties) c).getProperties()).findFirst().get();
        }
    }
}

/*
 * Tests the checks that run before a change list is applied, using the sample ORS loaded fresh for
 * each test. Each test builds change XML with the `change` helper from ChangeListRunnerTest and
 * parses it with `read` at version 10.4. It then validates the changes through `errors`, which
 * calls ChangeListRunner in simulation mode. The test compares the "id[parameters]" strings in
 * order, so it checks both which checks fired and the order they were reported in. The last test
 * shows that some bad input is refused while parsing, before any check runs.
 */
package com.quanotro.mrm.repository.change;

import static com.quanotro.mrm.repository.change.ChangeListRunnerTest.change;
import static com.quanotro.mrm.repository.change.ChangeListRunnerTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.message.MessageUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;

/**
 * The checks the executions make before a change is applied, run in simulation mode on the sample
 * ORS (a Person CO on C_PARTY with an Address child on C_ADDRESS, and its view PersonView).
 */
class ExecutionValidationTest {

    /**
     * Copy of the ORS connection that carries the simulation flag; every validation in this class
     * runs through it.
     */
    private AbstractConnectionData simulation;

    /**
     * Repository read from the sample ORS before each test; validations check changes against it,
     * and one test expects it to show the effect of a valid change afterwards.
     */
    private MrmRepository repository;

    /**
     * Runs before each test, so every test starts from a freshly loaded repository and a new
     * simulation connection.
     */
    @BeforeEach
    void sample() throws Exception {
        JdbcConnectionData ors = new JdbcConnectionData("CMX_ORS", ClientTest.sampleOrs(), "sa", "", "CMX_ORS");
        repository = MetaDataUtils.getMrmRepository(ors);
        // The simulation flag is set on the duplicate, so the `ors` object used to load the
        // repository is not given the flag by this method.
        simulation = (AbstractConnectionData) ors.duplicate();
        simulation.setProperty(ChangeListRunner.SIMULATION_MODE, Boolean.TRUE);
    }

    /** Runs every change, without sorting or stopping, and gives the errors as "id[parameters]". */
    private List<String> errors(String changes) throws Exception {
        // The repository passed here is the one later inspected by viewOrdersMustNameEachItemOnce,
        // so validation results and repository state come from the same object.
        ExecutionResult result = new ChangeListRunner().validateChangeList(simulation, repository,
                read("10.4", changes).getChanges(), false);
        // The string form joins id and parameters, so one equality checks the message key, each
        // parameter and the reporting order at once.
        return result.getErrors().stream().map(ChangeError::toString).collect(Collectors.toList());
    }

    @Test
    void relationshipChecksReportEveryProblem() throws Exception {
        // A single change with two faults, no fromObject and a toConstraint absent from the
        // sample, must give two errors, one per fault.
        assertEquals(List.of("co.relationship.from_object_not_specified[CO_RELATIONSHIP.R]",
                "co.relationship.to_constraint_not_found[CO_RELATIONSHIP.R, C_NO_FK]"),
                errors(change("addCORelationship", "CO_RELATIONSHIP.R", "name", "R", "hubObject", "C_PARTY",
                        "toObject", "Person", "toConstraint", "C_NO_FK")));
        // From and to name the same constraint; only that one error is expected.
        assertEquals(List.of("co.relationship.to_and_from_use_same_constraint[CO_RELATIONSHIP.R, C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT]"),
                errors(change("addCORelationship", "CO_RELATIONSHIP.R", "name", "R", "hubObject", "C_ADDRESS",
                        "fromObject", "Person", "fromConstraint", "C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT", "toObject", "Person",
                        "toConstraint", "C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT")));
        // one-to-many: the from object must be on the relationship's hub object
        assertEquals(List.of("co.relationship.invalid_from_object_in_o2m[CO_RELATIONSHIP.R, Person]"),
                errors(change("addCORelationship", "CO_RELATIONSHIP.R", "name", "R", "hubObject", "C_ADDRESS",
                        "fromObject", "Person", "toObject", "Person", "toConstraint", "C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT")));
    }

    @Test
    void namesAndHubObjectsAreChecked() throws Exception {
        // The two roots are concatenated into one list and each fails on its own name. The errors
        // come back in change order, "1st" first and then "class".
        assertEquals(List.of("co.invalid.name[1st]", "co.reserved.word[class]"),
                errors(change("addCORoot", "CO_ROOT.1st", "name", "1st", "hubObject", "C_PARTY")
                        + change("addCORoot", "CO_ROOT.class", "name", "class", "hubObject", "C_PARTY")));
        // "Nobody" is not a CO of the sample, so the hierarchy's root cannot be resolved.
        assertEquals(List.of("co.hierarchy.invalid_root_definition[CO_HIERARCHY.H, Nobody]"),
                errors(change("addCOHierarchy", "CO_HIERARCHY.H", "name", "H", "root", "Nobody")));
        // Builds the error by hand to check message text only. The parameters are filled in by
        // position: C_GONE goes in as the hub object and CO_ROOT.Gone as the change id.
        ChangeError error = new ChangeError("co.hubobject.not.found");
        error.getParameters().addAll(List.of("C_GONE", "CO_ROOT.Gone"));
        assertEquals("Hub object C_GONE of change CO_ROOT.Gone is not a base object.", MessageUtil.getChangeMessage(error));
    }

    @Test
    void hierarchyRelationshipsGoOneWay() throws Exception {
        // The hierarchy and its relationship run in one list, the hierarchy first. The
        // relationship points at it through parentId and fails twice, on its direction and on its
        // name.
        assertEquals(List.of("co.hierarchy.relationship.invalid_direction[CO_HIERARCHY_RELATIONSHIP.H|R, BI_DIRECTIONAL]",
                "co.hierarchy.relationship.invalid_name[CO_HIERARCHY_RELATIONSHIP.H|R, Person]"),
                errors(change("addCOHierarchy", "CO_HIERARCHY.H", "name", "H", "root", "Person")
                        + "<addCOHierarchyRelationship id=\"CO_HIERARCHY_RELATIONSHIP.H|R\" parentId=\"CO_HIERARCHY.H\">"
                        + "<name>Person</name><hubObject>C_PARTY</hubObject><fromObject>Person</fromObject>"
                        + "<toObject>Person</toObject><toConstraint>C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT</toConstraint>"
                        + "<direction>BI_DIRECTIONAL</direction></addCOHierarchyRelationship>"));
    }

    @Test
    void viewOrdersMustNameEachItemOnce() throws Exception {
        // Uid of the sample view's node, used for the order changes that must succeed or fail
        // against a real view.
        String node = "VIEW_NODE.PersonView";
        // The first change targets a node that does not exist. The second lists Address twice. The
        // third names Phone, which the view does not have. Each gives exactly one error.
        assertEquals(List.of("coview.field.order.noService[VIEW_NODE.Gone]", "coview.child.order.duplicateName[" + node + "]",
                "coview.child.order.wrongNameSet[" + node + "]"),
                errors(change("orderViewField", "VIEW_NODE.Gone", "items", "a")
                        + change("orderViewChild", node, "items", "Address,Address")
                        + change("orderViewChild", node, "items", "Address,Phone")));
        // Naming the one child exactly once passes with no errors.
        assertEquals(List.of(), errors(change("orderViewChild", node, "items", "Address")));
        // After the valid order, the test expects the shared repository to report Address at index
        // 0, its place in the one-item list.
        ViewNode<?, ?> view = (ViewNode<?, ?>) repository.findObjectByQuanotroObjectUid(node);
        assertEquals(Integer.valueOf(0), view.getViewChildByName("Address").getIndex());
    }

    @Test
    void bundlesSearchableFieldsAndComponentInstancesAreChecked() throws Exception {
        // A resource bundle named after the Person CO is refused with a single invalidName error
        // carrying that name.
        assertEquals(List.of("invalidName[Person]"),
                errors(change("addDbResourceBundle", "B", "name", "Person", "hubObject", "C_ADDRESS")));
        // Three searchable-field changes, one error each. The first has a facet range on a String
        // field, the second an unknown language, and the third a path, Person.age, that the Person
        // CO lacks.
        assertEquals(List.of("searchable.co.field.facetRange.not.applicable[1,2,3, String]",
                "searchable.co.field.language.not.valid[klingon]", "searchable.co.field.path.not.found[Person.age]"),
                errors(change("addSearchableField", "SEARCHABLE_FIELD.Person|firstName", "name", "firstName",
                        "language", "english", "facet", "true", "facetRange", "1,2,3")
                        + change("addSearchableField", "SEARCHABLE_FIELD.Person|firstName", "name", "firstName",
                                "language", "klingon")
                        + change("addSearchableField", "SEARCHABLE_FIELD.Person|age", "name", "age", "language", "english")));
        // The escaped config_data becomes an unclosed element once parsed. Only the error id and
        // first parameter are checked, since the rest of the text is not fixed by the test.
        assertTrue(errors(change("addComponentInstance", "COMPONENT_INSTANCE.Cleanse:default", "type", "Cleanse",
                "name", "default", "config_data", "&lt;config&gt;")).get(0).startsWith("component.instance.config.invalid[Cleanse, "));
    }

    @Test
    void unknownChangesAreRefused() throws Exception {
        // addSystem parses but has no validation, so it is reported as unsupported rather than
        // thrown.
        assertEquals(List.of("change.not.supported[addSystem]"), errors(change("addSystem", "SYSTEM.CRM", "name", "CRM")));
        // An unknown change element fails while reading, so no validation is reached.
        assertThrows(IOException.class, () -> read("10.4", change("addNothing", "X")));
        // A facet value of "yes" is also refused while reading, before validation.
        assertThrows(IOException.class, () -> read("10.4", change("addSearchableField", "SEARCHABLE_FIELD.Person|firstName",
                "facet", "yes")));
    }
}

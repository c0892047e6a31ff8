/*
 * Builds one sample ORS with extra rows and asks it for metadata through the composite-service
 * invoker as different users. The setup adds a secured column resource for the party last name, a
 * Viewer role granted read on one resource and a viewer user in it, a task configuration,
 * role-based and general default values spliced into the firstName field of the composite-object
 * configuration, and the lookup script. metadata creates a new step context per call, with a
 * profile that SAManager builds for that user from the database, so each answer reflects that
 * user's roles; it returns the object under "object". The tests read the answer by paths whose
 * list indices start at 1.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetMetadataParameters;

/**
 * GetMetadata of the sample's Person CO and PersonView view through the composite-service invoker,
 * for users of the sample's roles: steward (every privilege on the base objects), reader (READ
 * only) and viewer (READ only, and no right to execute cleanse functions). The Party last name is
 * a secure resource; the first name has a default value for the Reader role and one for all. An
 * UpdateBE task trigger of the DataSteward role starts a review task. Person has the country lookup.
 */
class GetMetadataTest {

    /**
     * Two triggers on Person for the DataSteward role: UpdateBE starts the Review template, and
     * CreateBE names a template, Missing, that this configuration does not define; the task test
     * depends on both.
     */
    private static final String TASK_CONFIG = "<taskConfiguration xmlns=\"http://www.valmeto.com/mdm/TaskConfiguration\">"
            + "<taskType name=\"ReviewPerson\" label=\"Review\"/><taskTemplate name=\"Review\" title=\"Review {0}\" priority=\"high\"/>"
            + "<taskTrigger event=\"UpdateBE\" businessEntity=\"Person\"><role name=\"DataSteward\"/>"
            + "<startWorkflow process=\"ReviewProcess\" taskTemplate=\"Review\"><taskType>ReviewPerson</taskType>"
            + "</startWorkflow></taskTrigger>"
            + "<taskTrigger event=\"CreateBE\" businessEntity=\"Person\"><role name=\"DataSteward\"/>"
            + "<startWorkflow process=\"ReviewProcess\" taskTemplate=\"Missing\"><taskType>ReviewPerson</taskType>"
            + "</startWorkflow></taskTrigger></taskConfiguration>";

    /**
     * ors, helperContext and repository are set once in sampleOrs and shared by every metadata
     * call.
     */
    private static String ors;

    private static HelperContext helperContext;

    private static MrmRepository repository;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // REPLACE matches the firstName element text exactly, so the defaults appear only if the
        // sample configuration writes that element in this exact form; the Reader default is
        // listed before the general one.
        ors = SifOrs.create("INSERT INTO C_REPOS_SAM_RESOURCE (ROWID_SAM_RESOURCE, RESOURCE_UID, RESOURCE_TYPE, GROUP_IND)"
                + " VALUES ('SVR1.5       3', 'COLUMN.C_PARTY|LAST_NAME', 'COLUMN', 0)",
                "INSERT INTO C_REPOS_SAM_ROLE (ROWID_SAM_ROLE, ROLE_NAME) VALUES ('SVR1.6       3', 'Viewer')",
                "INSERT INTO C_REPOS_SAM_ROLE_PRIVS (ROWID_SAM_ROLE_PRIVS, ROWID_SAM_ROLE, ROWID_SAM_RESOURCE, READ_IND)"
                        + " VALUES ('SVR1.7       7', 'SVR1.6       3', 'SVR1.5       1', 1)",
                "INSERT INTO C_REPOS_SAM_USER_ROLE (USER_NAME, ROWID_SAM_ROLE) VALUES ('viewer', 'SVR1.6       3')",
                "INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('TASKS', 'TASK_CONFIGURATION', STRINGTOUTF8('" + TASK_CONFIG + "'))",
                "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(UTF8TOSTRING(DATA),"
                        + " '<field name=\"firstName\" column=\"FIRST_NAME\"/>', '<field name=\"firstName\" column=\"FIRST_NAME\">"
                        + "<defaultValue value=\"Reading\"><role>Reader</role></defaultValue><defaultValue value=\"Anyone\"/></field>'))"
                        + " WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'",
                "RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-lookup.sql").toAbsolutePath() + "'");
        ConnectionData connection = ReposDatabase.getDatabase(ors).getConnection();
        repository = MetaDataUtils.getMrmRepository(connection);
        // One helper context serves every user, since only the step context and its profile change
        // between calls.
        helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
    }

    private static DataObject metadata(String user, String objectName) throws Exception {
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername(user);
        // The credential carries only a user name; the profile's roles come from the role tables
        // in the ORS database.
        StepContextImpl context = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, user, "secret")), ors,
                repository, SAManager.getInstance().createUserProfile(credential, ReposDatabase.getDatabase(ors).getConnection()),
                false);
        SDOFactory factory = new SDOFactory(helperContext);
        GetMetadata request = factory.create(GetMetadata.class);
        request.setParameters(factory.create(GetMetadataParameters.class));
        request.getParameters().setObjectName(objectName);
        return new CompositeServiceInvoker().invoke(context, (DataObject) request).getDataObject("object");
    }

    private static boolean allowed(DataObject metadata, String path) {
        // Every operation node in the answer carries its own allowed flag, read here as a boolean
        // at path plus /allowed.
        return metadata.getBoolean(path + "/allowed");
    }

    @Test
    void operationsFollowTheUsersPrivileges() throws Exception {
        DataObject steward = metadata("steward", "Person");
        assertEquals("ENTITY", steward.getString("objectType"));
        // field[2] is the last name, the field that the inserted resource secures.
        assertEquals("lastName", steward.getString("object/field[2]/name"));
        assertEquals("String", steward.getString("object/field[2]/dataType"));
        assertTrue(allowed(steward, "object/field[2]/operations/update"));
        assertTrue(allowed(steward, "object/operations/update"));
        assertTrue(allowed(steward, "object/child[1]/contentMetadata[1]/operations/update"));
        assertEquals("city", steward.getString("object/child[1]/field[1]/name"));
        // the reference to the country lookup is a lookup field
        assertEquals("country LookupCountry", steward.getString("object/field[3]/name") + " "
                + steward.getString("object/field[3]/lookup/object"));

        // reader may read but not update the secured last name; the first name is no secure resource
        DataObject reader = metadata("reader", "Person");
        assertTrue(allowed(reader, "object/field[2]/operations/read"));
        // Reader keeps read on the secured field but not update, so the field is also reported as
        // read-only.
        assertFalse(allowed(reader, "object/field[2]/operations/update"));
        assertTrue(reader.getBoolean("object/field[2]/readOnly"));
        // The first name is no secure resource, so reader may still update it here.
        assertTrue(allowed(reader, "object/field[1]/operations/update"));
        // Steward has no role-scoped default, so only the general one applies; reader gets its
        // role's default first, then the general one.
        assertEquals(List.of("Anyone"), steward.getList("object/field[1]/defaultValue"));
        assertEquals(List.of("Reading", "Anyone"), reader.getList("object/field[1]/defaultValue"));
        assertTrue(allowed(reader, "object/operations/read"));
        assertFalse(allowed(reader, "object/operations/update"));
        // Child content is restricted in the same way as the object itself.
        assertFalse(allowed(reader, "object/contentMetadata[1]/operations/update"));

        // the view is read through its CO-to-view transformations; nothing writes it back
        DataObject view = metadata("steward", "PersonView");
        assertEquals("PersonView", view.getString("object/name"));
        assertEquals("lastName", view.getString("object/field[2]/name"));
        assertTrue(allowed(view, "object/operations/read"));
        // The view can be read but not created, yet its top-level update operation is reported as
        // allowed.
        assertFalse(allowed(view, "object/operations/create"));
        assertTrue(allowed(view, "operations/update"));

        CompositeServiceException unknown = assertThrows(CompositeServiceException.class, () -> metadata("steward", "Nobody"));
        // An object name that is neither a CO nor a view fails with SIP-50131.
        assertEquals("SIP-50131", unknown.getErrorCode());
    }

    @Test
    void aViewIsReadableOnlyByThoseWhoMayExecuteItsCleanseFunctions() throws Exception {
        // Viewer's read privilege is enough for Person itself.
        assertTrue(allowed(metadata("viewer", "Person"), "object/operations/read"));
        DataObject view = metadata("viewer", "PersonView");
        // The same user is refused read on the view, whose reading goes through cleanse functions
        // that the Viewer role may not execute.
        assertFalse(allowed(view, "object/operations/read"));
    }

    @Test
    void anOperationThatATriggerTurnsIntoATaskCarriesTheTask() throws Exception {
        DataObject steward = metadata("steward", "Person");
        // The update trigger's task takes its type, title and priority from the Review template;
        // the priority comes back upper-cased.
        assertEquals("ReviewPerson", steward.getString("operations/update/task/template/taskType"));
        assertEquals("Review {0}", steward.getString("operations/update/task/template/title"));
        assertEquals("HIGH", steward.getString("operations/update/task/template/priority"));
        assertEquals("OPTIONAL", steward.getString("operations/update/task/comment"));
        // No trigger covers delete, so that operation carries no task.
        assertNull(steward.getDataObject("operations/delete/task"));
        // a template that the configuration lacks leaves the task its type alone
        assertEquals("ReviewPerson", steward.getString("operations/create/task/template/taskType"));
        assertNull(steward.getString("operations/create/task/template/title"));
        // reader may not update, and the trigger is not for reader's role: no task either way
        assertNull(metadata("reader", "Person").getDataObject("operations/update/task"));
    }
}

/*
 * Runs the task steps against one shared ORS whose config table is seeded with the task and
 * searchable-object configurations. Two step contexts, a DataSteward user and a Reader-only user,
 * share that ORS, its repository and its SDO helper context. Most tests create tasks through
 * CreateTask and read them back through stored. The static contexts and factory are set once in
 * sampleOrs, so every test depends on it having run. Tasks are never deleted, so they pile up in
 * the same ORS. The listing test stays correct only while no other test makes ReviewPerson tasks
 * on Person record 2.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.AppProperties;
import com.torsanor.util.AppPropertyAcccessor;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.OrsTableBPMAdapter;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.data.SortCriteria;
import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.enumeration.SortOrderEnum;
import com.valmeto.mdm.bpm2.interfaces.IBPMAdapter;
import com.valmeto.mdm.bpm2.interfaces.data.ISortCriteria;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.cs.steps.unmerge.UnMergeCOParams;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.sdo.task.base.TaskData;
import com.valmeto.mdm.sdo.task.base.TaskFilter;
import com.valmeto.mdm.sdo.task.base.TaskRecord;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.helper.HelperContext;

/**
 * Tasks about the Person records of the sample ORS on the workflow stand-in. The task
 * configuration has the task type ReviewPerson for role DataSteward, whose Approve action needs a
 * comment, and a MergeBE trigger on Person for DataSteward that starts it from a template.
 */
class TaskStepsTest {

    /**
     * Beyond ReviewPerson, it defines ReviewMerge and the Merge template: a two-placeholder title,
     * priority high and an ISO-8601 two-day due date. It also defines MergeBE and UnMergeBE
     * triggers for Person and DataSteward, which start MergeProcess and UnmergeProcess. The XML is
     * spliced into a single-quoted SQL literal in sampleOrs, so it must not contain a single
     * quote.
     */
    static final String TASK_CONFIG = "<taskConfiguration xmlns=\"http://www.valmeto.com/mdm/TaskConfiguration\">"
            + "<taskType name=\"ReviewPerson\" label=\"Review\"><role name=\"DataSteward\"/>"
            + "<taskActionConfig name=\"approve\" taskAction=\"Approve\" comment=\"MANDATORY\"/>"
            + "<taskActionConfig name=\"reject\" taskAction=\"Reject\"/></taskType>"
            + "<taskType name=\"ReviewMerge\" label=\"Review merge\"><role name=\"DataSteward\"/></taskType>"
            + "<taskTemplate name=\"Merge\" title=\"Merge {0} with {1}\" priority=\"high\" dueDate=\"P2D\"/>"
            + "<taskTrigger event=\"MergeBE\" businessEntity=\"Person\"><role name=\"DataSteward\"/>"
            + "<startWorkflow process=\"MergeProcess\" taskTemplate=\"Merge\"><taskType>ReviewMerge</taskType>"
            + "</startWorkflow></taskTrigger>"
            + "<taskTrigger event=\"UnMergeBE\" businessEntity=\"Person\"><role name=\"DataSteward\"/>"
            + "<startWorkflow process=\"UnmergeProcess\" taskTemplate=\"Merge\"><taskType>ReviewMerge</taskType>"
            + "</startWorkflow></taskTrigger></taskConfiguration>";

    /**
     * Marks Person lastName as searchable, which the smart-search query in the listing test relies
     * on. Like TASK_CONFIG, it is embedded in a SQL literal and must stay free of single quotes.
     */
    private static final String SEARCHABLE = "<searchableCoConfiguration xmlns=\"http://www.valmeto.com/mdm/SearchableCO\">"
            + "<searchableRoot name=\"Person\"><field name=\"lastName\" searchable=\"true\"/></searchableRoot>"
            + "</searchableCoConfiguration>";

    /**
     * Holds the DataSteward role, which matches the group every task built by task() gets.
     */
    private static StepContextImpl steward;

    /**
     * Holds only the Reader role, so it checks what a user outside the task's group may see or
     * claim.
     */
    private static StepContextImpl reader;

    /**
     * Builds the SDO request objects (tasks, records, filters, keys) from the helper context both
     * step contexts share.
     */
    private static SDOFactory factory;

    /**
     * Runs once per class. The ORS, repository and contexts it builds are reused by all tests and
     * never reset between them.
     */
    @BeforeAll
    static void sampleOrs() throws Exception {
        // Creates the ORS with two config rows, keyed TASKS and SEARCH. The returned ORS name is
        // the handle every later lookup uses.
        String ors = SifOrs.create("INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('TASKS', 'TASK_CONFIGURATION', STRINGTOUTF8('"
                + TASK_CONFIG + "')), ('SEARCH', 'SEARCHABLE_CO', STRINGTOUTF8('" + SEARCHABLE + "'))");
        // Metadata is read after the insert, so the task configuration that stored() later takes
        // from the repository comes from these rows.
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        steward = context(ors, repository, helperContext, "steward", "DataSteward");
        reader = context(ors, repository, helperContext, "reader", "Reader");
        factory = new SDOFactory(helperContext);
    }

    /**
     * Each context gets a profile with one user name and a single role, plus a Sif invoker for the
     * same user. It also gets its own connection, because getConnection is called once per
     * context.
     */
    private static StepContextImpl context(String ors, MrmRepository repository, HelperContext helperContext,
            String user, String role) throws Exception {
        UserProfile profile = new UserProfile();
        profile.setUsername(user);
        profile.addUserRoleName(role);
        StepContextImpl context = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, user, "secret")),
                ors, repository, profile, true);
        context.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
        return context;
    }

    /**
     * Every built task gets the DataSteward group; a test that wants no group clears it
     * afterwards. When rowid is null, no record is attached.
     */
    private static TaskData task(String type, String title, String entity, String rowid) {
        TaskData task = factory.create(TaskData.class);
        task.setTaskType(type);
        task.setTitle(title);
        task.setBusinessEntity(entity);
        task.getGroups().add("DataSteward");
        if (rowid != null) {
            TaskRecord record = factory.create(TaskRecord.class);
            record.setBusinessEntity(entity);
            record.setRowid(rowid);
            task.getTaskRecord().add(record);
        }
        return task;
    }

    /**
     * Reads the task back through a new adapter on the steward's connection and the repository's
     * task configuration, under the steward's application context. Reader visibility rules
     * therefore never affect these reads.
     */
    private static BETaskData stored(String taskId) throws Exception {
        return (BETaskData) new OrsTableBPMAdapter(steward.getConnectionData(), steward.getMrmRepository().getTaskConfig())
                .getById(new TaskAdministrationService().newApplicationContext(steward), taskId);
    }

    @Test
    void aTaskIsCreatedAboutAPersonRecord() throws Exception {
        // The null second argument creates the task with nothing beyond the TaskData; the returned
        // id is the key stored() uses.
        String taskId = new CreateTask(steward).create(task("ReviewPerson", "Check Ann", "Person", "1"), null);

        BETaskData task = stored(taskId);
        assertEquals("Check Ann", task.getTitle());
        assertEquals(OrsTableBPMAdapter.STATUS_OPEN, task.getStatus());
        // The creator comes from the context's user name, not from the request, which sets no
        // creator.
        assertEquals("steward", task.getCreator());
        assertEquals("1", task.getTaskRecords().get(0).getRowId());
        assertEquals(Collections.singletonList("DataSteward"), task.getGroups());
        // a user without the task's group does not see it
        assertTrue(new TaskAdministrationService().canReadTask(taskId, steward));
        assertFalse(new TaskAdministrationService().canReadTask(taskId, reader));
    }

    @Test
    void aTaskMustBeAboutAnExistingRecordOfAKnownEntityAndType() {
        // Three creates fail, one per rule: the record, then the entity, then the task type, each
        // with its own error code.
        StepException noRecord = assertThrows(StepException.class,
                () -> new CreateTask(steward).create(task("ReviewPerson", "x", "Person", "P9"), null));
        // the hub finds no Person record P9
        assertEquals("SIP-14404", noRecord.getErrorCode());
        // Planet is not an entity of the repository, so this fails even though record 1 exists for
        // Person.
        StepException noEntity = assertThrows(StepException.class,
                () -> new CreateTask(steward).create(task("ReviewPerson", "x", "Planet", "1"), null));
        assertEquals("SIP-50131", noEntity.getErrorCode());
        // Unknown is not a task type in TASK_CONFIG; the other fields are valid, so only the type
        // check can fail.
        StepException noType = assertThrows(StepException.class,
                () -> new CreateTask(steward).create(task("Unknown", "x", "Person", "1"), null));
        assertEquals(AbstractTaskService.UNKNOWN_TASK_TYPE, noType.getErrorCode());
    }

    @Test
    void tasksAreListedByFilterInTheOrderAsked() throws Exception {
        // Both tasks are on record 2. Creation order is b then a, so ascending title order gives
        // the reverse and proves sorting rather than insertion order.
        String first = new CreateTask(steward).create(task("ReviewPerson", "List b", "Person", "2"), null);
        String second = new CreateTask(steward).create(task("ReviewPerson", "List a", "Person", "2"), null);
        // Record 3 does not match the kim query, so this task must not be listed.
        new CreateTask(steward).create(task("ReviewPerson", "Other", "Person", "3"), null);

        TaskFilter filter = factory.create(TaskFilter.class);
        filter.setTaskType("ReviewPerson");
        filter.setBusinessEntity("Person");
        // the query finds the Person records of the tasks through the smart search: Kim is 2
        filter.setQuery("kim");
        List<ISortCriteria> sort = new ArrayList<>();
        sort.add(new SortCriteria(ParameterEnum.TITLE, SortOrderEnum.ASC));
        // The pager is created from the CS base types and wrapped, as createTaskFilters expects.
        PagerWrapper pager = new PagerWrapper((Pager) steward.getRepository().getCsBaseTypes().createObject("Pager"));
        ProcessTaskFilter processor = new ProcessTaskFilter();
        // Smart search is a process-wide property, so it is turned on only around this block. The
        // finally block resets it to false whatever its earlier value was.
        AppProperties.getInstance().addProperties(Collections.singletonMap(AppPropertyAcccessor.SMART_SEARCH_ENABLED, "true"));
        try {
            // Turns the query into filters on the matching Person records, which only works while
            // smart search is enabled.
            List<ITaskFilter> filters = processor.createTaskFilters(steward, sort, pager, filter);

            IBPMAdapter adapter = processor.bpmAdapter(steward);
            // Lists from offset 0 with a page of 10, far above the two expected hits, and keeps
            // only the ids in order.
            List<String> listed = adapter.listTasks(processor.newApplicationContext(steward), filters, sort, 0, 10).stream()
                    .map(ITaskData::getTaskId).collect(Collectors.toList());
            assertEquals(Arrays.asList(second, first), listed);
            // The same filters under the reader's context return nothing, because the reader lacks
            // the tasks' DataSteward group.
            assertTrue(adapter.listTasks(processor.newApplicationContext(reader), filters, sort, 0, 10).isEmpty());
            filter.setQuery("nobody");
            // A query that matches no record makes filter creation throw, rather than yield a
            // filter that lists nothing.
            StepException noRecord = assertThrows(StepException.class,
                    () -> processor.createTaskFilters(steward, sort, pager, filter));
            assertEquals("SIP-55079", noRecord.getErrorCode());
        } finally {
            AppProperties.getInstance().addProperties(
                    Collections.singletonMap(AppPropertyAcccessor.SMART_SEARCH_ENABLED, "false"));
        }
    }

    @Test
    void aPatchChangesOnlyTheFieldsGivenAndAnUnknownTaskFails() throws Exception {
        String taskId = new CreateTask(steward).create(task("ReviewPerson", "Before", "Person", "1"), null);
        // The patch sets only priority and comments; title, type and the rest stay unset so the
        // update can skip them.
        TaskData patch = factory.create(TaskData.class);
        patch.setPriority("HIGH");
        patch.setComments("looked at");

        new UpdateTask(steward).update(patch, new UpdateTaskParams(taskId, true, null));

        BETaskData task = stored(taskId);
        assertEquals("HIGH", task.getPriority());
        assertEquals("looked at", task.getComments());
        // The title is absent from the patch, so the value from creation survives.
        assertEquals("Before", task.getTitle());
        StepException unknown = assertThrows(StepException.class,
                () -> new UpdateTask(steward).update(patch, new UpdateTaskParams("999999", true, null)));
        assertEquals("SIP-50132", unknown.getErrorCode());
    }

    @Test
    void anActionClosesTheTaskOnceWhenItsSettingsAreMet() throws Exception {
        String taskId = new CreateTask(steward).create(task("ReviewPerson", "Act", "Person", "1"), null);
        TaskData request = factory.create(TaskData.class);
        request.setTaskType("ReviewPerson");
        request.setBusinessEntity("Person");

        // Approve is configured with comment MANDATORY and the request has no comments yet, so the
        // step refuses before acting.
        StepException noComment = assertThrows(StepException.class, () -> new ExecuteTaskAction(steward)
                .execute(request, new ExecuteTaskActionParams(taskId, "Approve", null)));
        assertEquals(AbstractTaskService.COMMENT_REQUIRED, noComment.getErrorCode());
        // Complete is not an action of ReviewPerson. The adapter's NOT_ALLOWED reaches the caller
        // wrapped as the cause of a StepException.
        StepException notConfigured = assertThrows(StepException.class, () -> new ExecuteTaskAction(steward)
                .execute(request, new ExecuteTaskActionParams(taskId, "Complete", null)));
        assertEquals(OrsTableBPMAdapter.NOT_ALLOWED, ((BPMAdapterException) notConfigured.getCause()).getErrorCode());

        request.setComments("fine");
        // With a comment present, Approve succeeds, completes the task and stores the request's
        // comment on it.
        new ExecuteTaskAction(steward).execute(request, new ExecuteTaskActionParams(taskId, "Approve", null));
        assertEquals(OrsTableBPMAdapter.STATUS_COMPLETED, stored(taskId).getStatus());
        assertEquals("fine", stored(taskId).getComments());
        // The task is already completed, so a second action fails; a task is closed only once.
        assertThrows(StepException.class, () -> new ExecuteTaskAction(steward)
                .execute(request, new ExecuteTaskActionParams(taskId, "Reject", null)));
    }

    @Test
    void aClaimedTaskIsNotClaimedByAnotherAndIsReleased() throws Exception {
        TaskAdministrationService service = new TaskAdministrationService();
        TaskData open = task("ReviewPerson", "Claim", "Person", "1");
        // With no groups, the task is not limited to DataSteward, so the reader's refused claim
        // below comes from the steward's ownership.
        open.getGroups().clear();
        String taskId = new CreateTask(steward).create(open, null);

        service.claim(taskId, steward);
        assertEquals("steward", stored(taskId).getOwner());
        // Unlike the step classes, the service lets the adapter's BPMAdapterException through
        // unwrapped.
        BPMAdapterException taken = assertThrows(BPMAdapterException.class, () -> service.claim(taskId, reader));
        assertEquals(OrsTableBPMAdapter.NOT_ALLOWED, taken.getErrorCode());
        // Releasing clears the owner, and stored() then returns null for it.
        service.release(taskId, steward);
        assertNull(stored(taskId).getOwner());
        // The actions come back in TASK_CONFIG order: Approve then Reject.
        assertEquals(Arrays.asList("Approve", "Reject"), service.geTaskActions(taskId, steward).stream()
                .map(action -> action.getName()).collect(Collectors.toList()));
    }

    @Test
    void aMergeTaskStartsFromTheTriggerOfTheRolesAndEntity() throws Exception {
        // Record 1 is the merge target and record 2 its source, both Person.
        BusinessEntityKey target = StepHelper.createBEKey(steward, "Person", StepHelper.createKey(steward, "1"));
        Key source = StepHelper.createKey(steward, "2");

        // The DataSteward role list and the Person entity select the MergeBE trigger. The template
        // title fills {0} with the target and {1} with the source, giving Merge Person 1 with
        // Person 2. The comment pattern's {1} also becomes Person 2.
        String taskId = new CreateMergeTask().createForMergeBEEvent(steward, target, Collections.singletonList(source),
                "7", Collections.singletonList("DataSteward"), "same person {1}", Collections.emptyList());

        BETaskData task = stored(taskId);
        assertEquals("Merge Person 1 with Person 2", task.getTitle());
        assertEquals("same person Person 2", task.getComments());
        // The template's priority high is stored upper-cased.
        assertEquals("HIGH", task.getPriority());
        assertEquals("MergeProcess", task.getProcessId());
        assertEquals("ReviewMerge", task.getTaskType());
        assertNotNull(task.getDueDate());
        // The target's record comes before the source's.
        assertEquals(Arrays.asList("1", "2"), task.getTaskRecords().stream().map(r -> r.getRowId()).collect(Collectors.toList()));
        assertEquals(Collections.singletonList("DataSteward"), task.getGroups());
        // No trigger exists for the Reader role, so no task starts. Here the code is checked
        // through getMessage, not getErrorCode.
        StepException noTrigger = assertThrows(StepException.class, () -> new CreateMergeTask().createForMergeBEEvent(
                steward, target, Collections.singletonList(source), "7", Collections.singletonList("Reader"), "", null));
        assertEquals("SIP-50136", noTrigger.getMessage());
    }

    @Test
    void anUnmergeOfTheTriggersRolesAndEntityMakesATaskOfItsInteraction() throws Exception {
        UnMergeCOParams params = new UnMergeCOParams();
        // Unmerges from Person root 4 by the cross-reference ERP/E4. The interaction id 77 is
        // meant to reach the task.
        params.setRootKey(StepHelper.createBEKey(steward, "Person", StepHelper.createKey(steward, "4")));
        Key xref = factory.create(Key.class);
        xref.setSystemName("ERP");
        xref.setSourceKey("E4");
        params.setXrefKey(xref);
        params.setInteractionId("77");

        // The unmerge result's process id holds the created task's id, which is what is read back.
        // The UnMergeBE trigger gives it ReviewMerge and UnmergeProcess.
        BETaskData task = stored(new UnMergeCO(steward).unmerge(params).getProcessId());
        assertEquals("ReviewMerge", task.getTaskType());
        assertEquals("77", task.getInteractionId());
        assertEquals("UnmergeProcess", task.getProcessId());
    }
}

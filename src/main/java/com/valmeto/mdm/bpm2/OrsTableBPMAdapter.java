/*
 * Keeps workflow tasks as rows of C_REPOS_TASK, with their records in C_REPOS_TASK_RECORD and
 * their files in C_REPOS_TASK_ATTACHMENT, and carries out each IBPMAdapter call directly on those
 * tables through a Deala over a connection opened and closed within the call. Every operation on
 * an existing task first loads it with read and checks it with visible through readVisible, so a
 * hidden task answers as not found. Writes build a column-to-value map and pass it to insert or
 * updateRow. SQL and connection failures are wrapped under one error code naming the operation and
 * task. Nothing is kept between calls but the connection source and the task configuration.
 */
package com.valmeto.mdm.bpm2;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskActionConfigElement;
import com.valmeto.mdm.bpm2.be.BEAttachment;
import com.valmeto.mdm.bpm2.be.BETaskActionType;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.enumeration.SortOrderEnum;
import com.valmeto.mdm.bpm2.interfaces.IBPMAdapter;
import com.valmeto.mdm.bpm2.interfaces.data.IApplicationContext;
import com.valmeto.mdm.bpm2.interfaces.data.IAttachment;
import com.valmeto.mdm.bpm2.interfaces.data.ISortCriteria;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;
import com.valmeto.mdm.bpm2.interfaces.taskdef.ITaskActionType;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the workflow (BPM) engine, which is not rebuilt: it keeps the tasks of an ORS in
 * its tables C_REPOS_TASK, C_REPOS_TASK_RECORD and C_REPOS_TASK_ATTACHMENT and does the work of
 * the engine on those rows, in its plainest form: it creates, reads, lists (filtered and sorted),
 * updates, claims, releases and assigns tasks, and runs task actions. A task is OPEN until an
 * action closes it: Cancel makes it CANCELLED, any other action COMPLETED. The actions of a task
 * are those its task type configures, or Complete and Cancel when it configures none. A task with
 * groups is seen only by its owner, its creator and the users holding one of its groups.
 */
public class OrsTableBPMAdapter implements IBPMAdapter {

    /** The error code of a task that does not exist or is not seen in the context. */
    public static final String TASK_NOT_FOUND = "SIP-50132";

    /** The error code of a claim, assignment or action the state of the task does not allow. */
    public static final String NOT_ALLOWED = "SIP-50133";

    /**
     * Values of the STATUS column: create defaults to OPEN, executeAction writes COMPLETED or
     * CANCELLED, and only an OPEN task can be claimed, released, assigned or acted on.
     */
    public static final String STATUS_OPEN = "OPEN";

    public static final String STATUS_COMPLETED = "COMPLETED";

    public static final String STATUS_CANCELLED = "CANCELLED";

    /**
     * Names of the actions offered when the task type configures none; only Cancel leads to
     * CANCELLED.
     */
    public static final String ACTION_COMPLETE = "Complete";

    public static final String ACTION_CANCEL = "Cancel";

    private static final String TASK = "C_REPOS_TASK";

    /**
     * Source of a fresh database connection for each call; connection() wraps its failure.
     */
    private final ConnectionData connectionData;

    /**
     * May be null, in which case every open task offers Complete and Cancel.
     */
    private final TaskConfig taskConfig;

    /**
     * @param taskConfig the task configuration of the ORS, which names the actions of each task type
     */
    public OrsTableBPMAdapter(ConnectionData connectionData, TaskConfig taskConfig) {
        this.connectionData = connectionData;
        this.taskConfig = taskConfig;
    }

    @Override
    public String create(IApplicationContext context, ITaskData taskData) throws BPMAdapterException {
        BETaskData task = (BETaskData) taskData;
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            // Takes the next value of C_REPOS_TASK_SEQ as the new task id; the query returns one
            // row, whose ID is turned into a string.
            String taskId = deala.queryRows("SELECT C_REPOS_TASK_SEQ.NEXTVAL AS ID FROM DUAL").get(0).get("ID").toString();
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TASK_ID", taskId);
            // An empty or missing status, creator or interaction id falls back to OPEN, the
            // calling user or the context's interaction id, since defaultIfEmpty treats null and
            // empty alike.
            row.put("STATUS", StringUtils.defaultIfEmpty(task.getStatus(), STATUS_OPEN));
            row.put("CREATOR", StringUtils.defaultIfEmpty(task.getCreator(), context.getUserName()));
            row.put("CREATE_DATE", now);
            row.put("PROCESS_ID", task.getProcessId());
            row.put("INTERACTION_ID", StringUtils.defaultIfEmpty(task.getInteractionId(), context.getInteractionId()));
            // putFields fills the remaining columns, including the first record's rowid, before
            // the single insert; records and attachments follow as child rows keyed by the new id.
            putFields(row, task, context, now);
            deala.insert(TASK, row);
            insertRecords(deala, taskId, task.getTaskRecords());
            for (IAttachment attachment : task.getAttachments()) {
                insertAttachment(deala, taskId, attachment);
            }
            return taskId;
        } catch (SQLException e) {
            throw failure(e, "create", null);
        }
    }

    @Override
    public ITaskData getById(IApplicationContext context, String taskId) throws BPMAdapterException {
        try (Connection connection = connection()) {
            // A task that exists but is hidden from the caller returns null, the same as a missing
            // one, rather than raising TASK_NOT_FOUND.
            BETaskData task = read(new Deala(connection), taskId);
            return task != null && visible(context, task) ? task : null;
        } catch (SQLException e) {
            throw failure(e, "read", taskId);
        }
    }

    @Override
    public List<ITaskData> listTasks(IApplicationContext context, List<ITaskFilter> filters,
            List<ISortCriteria> sortCriteria, int firstRecord, int recordsToReturn) throws BPMAdapterException {
        // The always-true 1 = 1 lets each filter add its condition with AND without tracking
        // whether it is the first.
        StringBuilder sql = new StringBuilder("SELECT t.TASK_ID FROM C_REPOS_TASK t WHERE 1 = 1");
        List<Object> params = new ArrayList<>();
        for (ITaskFilter filter : filters) {
            // A filter whose value yields nothing is dropped, so it does not restrict the list; a
            // null value or the string " , " produces no values.
            List<String> values = filterValues(filter.getTaskFilterValue());
            if (values.isEmpty()) {
                continue;
            }
            // One placeholder per value, so three values give "?, ?, ?", bound from params in the
            // order they are added.
            String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
            // Record rowids are matched against any record of the task through EXISTS, so a task
            // linked to several records is found by any one of them.
            if (filter.getTaskParameterEnum() == ParameterEnum.TASK_RECORD_ROWIDS) {
                sql.append(" AND EXISTS (SELECT 1 FROM C_REPOS_TASK_RECORD r WHERE r.TASK_ID = t.TASK_ID AND r.ROWID_OBJECT IN (")
                        .append(marks).append("))");
            } else {
                sql.append(" AND t.").append(filter.getTaskParameterEnum().getColumn()).append(" IN (").append(marks).append(')');
            }
            params.addAll(values);
        }
        // The caller's sort keys come first and TASK_ID always last, so ties and an empty criteria
        // list still give a fixed order and ORDER BY is never left without a key.
        sql.append(" ORDER BY ");
        for (ISortCriteria criteria : sortCriteria) {
            sql.append("t.").append(criteria.getParameter().getColumn())
                    .append(criteria.getSortOrder() == SortOrderEnum.DESC ? " DESC, " : " ASC, ");
        }
        sql.append("t.TASK_ID");
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            List<ITaskData> tasks = new ArrayList<>();
            int seen = 0;
            // Visibility is not tested in SQL, so every matching task is read and checked here,
            // and paging counts only visible tasks.
            for (Map<String, Object> row : deala.queryRows(sql.toString(), params.toArray())) {
                BETaskData task = read(deala, row.get("TASK_ID").toString());
                if (!visible(context, task)) {
                    continue;
                }
                // seen is compared before it is incremented, so the first visible task has
                // position 0; with firstRecord 10 and recordsToReturn 5 the visible tasks at
                // positions 10 to 14 are returned.
                if (seen++ >= firstRecord && tasks.size() < recordsToReturn) {
                    tasks.add(task);
                }
            }
            return tasks;
        } catch (SQLException e) {
            throw failure(e, "list", null);
        }
    }

    /**
     * Replaces what the task holds with the given data; its records are replaced by those of the
     * data, or stay when it has none, and its attachments are added.
     */
    @Override
    public void update(IApplicationContext context, ITaskData taskData) throws BPMAdapterException {
        BETaskData task = (BETaskData) taskData;
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            // Loading first raises TASK_NOT_FOUND for a missing or hidden task and supplies the
            // status kept when the data carries none.
            BETaskData stored = readVisible(deala, context, task.getTaskId());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("STATUS", StringUtils.defaultIfEmpty(task.getStatus(), stored.getStatus()));
            putFields(row, task, context, new Timestamp(System.currentTimeMillis()));
            // putFields sets ROWID_OBJECT to null when the data has no records; removing it leaves
            // the stored first-record rowid in place, matching the records that are kept.
            if (task.getTaskRecords().isEmpty()) {
                row.remove("ROWID_OBJECT");
            }
            deala.updateRow(TASK, row, "TASK_ID", stored.getTaskId());
            if (!task.getTaskRecords().isEmpty()) {
                // Records are replaced as a whole: the old rows are deleted and the new ones
                // numbered again from SEQ 0.
                deala.update("DELETE FROM C_REPOS_TASK_RECORD WHERE TASK_ID = ?", stored.getTaskId());
                insertRecords(deala, stored.getTaskId(), task.getTaskRecords());
            }
            // Existing attachment rows are kept and each given attachment is added as a new row.
            for (IAttachment attachment : task.getAttachments()) {
                insertAttachment(deala, stored.getTaskId(), attachment);
            }
        } catch (SQLException e) {
            throw failure(e, "update", task.getTaskId());
        }
    }

    /**
     * Sets the task fields the parameters name (taskType, title, comments, status, priority,
     * dueDate, owner); other parameters are passed over.
     */
    @Override
    public void updateTaskAttributes(IApplicationContext context, String taskId, Map<String, Object> params)
            throws BPMAdapterException {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Keys not mapped to a column are ignored, while the audit columns below are set in
            // every case.
            String column = attributeColumn(param.getKey());
            if (column != null) {
                Object value = param.getValue();
                // A java.util.Date value is turned into a Timestamp before it is written; other
                // values are written as given.
                row.put(column, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
            }
        }
        row.put("UPDATED_BY", context.getUserName());
        row.put("LAST_UPDATE_DATE", new Timestamp(System.currentTimeMillis()));
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            // Called only to raise TASK_NOT_FOUND for a missing or hidden task; the loaded task is
            // not used.
            readVisible(deala, context, taskId);
            deala.updateRow(TASK, row, "TASK_ID", taskId);
        } catch (SQLException e) {
            throw failure(e, "update", taskId);
        }
    }

    @Override
    public void addAttachment(IApplicationContext context, String taskId, IAttachment attachment)
            throws BPMAdapterException {
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            // Checks existence and visibility before the attachment row is inserted.
            readVisible(deala, context, taskId);
            insertAttachment(deala, taskId, attachment);
        } catch (SQLException e) {
            throw failure(e, "update", taskId);
        }
    }

    /**
     * The user of the context takes an open task that no one else owns.
     */
    @Override
    public void claimTask(IApplicationContext context, ITaskData taskData) throws BPMAdapterException {
        // Only a claim passes true, the one case in which a task owned by another user is refused.
        setOwner(context, taskData.getTaskId(), context.getUserName(), "Claim", true);
    }

    @Override
    public void releaseTask(IApplicationContext context, String taskId) throws BPMAdapterException {
        // Release and assign pass false, so on an open task they replace any owner, including
        // another user's; release writes null.
        setOwner(context, taskId, null, "Release", false);
    }

    @Override
    public void assignTask(IApplicationContext context, String taskId, String userName) throws BPMAdapterException {
        setOwner(context, taskId, userName, "Assign", false);
    }

    @Override
    public List<String> potentialTaskOwners(IApplicationContext context, String taskId) throws BPMAdapterException {
        try (Connection connection = connection()) {
            // The task's groups serve as its potential owners, an empty list when it has none.
            return readVisible(new Deala(connection), context, taskId).getGroups();
        } catch (SQLException e) {
            throw failure(e, "read", taskId);
        }
    }

    /**
     * @return the actions of the task's type in the task configuration, Complete and Cancel when
     *         it configures none; none for a closed task
     */
    @Override
    public List<ITaskActionType> getTaskActions(IApplicationContext context, String taskId) throws BPMAdapterException {
        try (Connection connection = connection()) {
            return actions(readVisible(new Deala(connection), context, taskId));
        } catch (SQLException e) {
            throw failure(e, "read", taskId);
        }
    }

    /**
     * Runs the action on an open task that no other user owns: the task is closed, the comment
     * given replaces the stored one, groups given replace the stored ones and attachments given
     * are added.
     */
    @Override
    public void executeAction(IApplicationContext context, ITaskData taskData, String actionName)
            throws BPMAdapterException {
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            BETaskData stored = readVisible(deala, context, taskData.getTaskId());
            // Checking the name against actions(stored) also refuses every action on a closed
            // task, since actions returns none unless the status is OPEN.
            boolean known = actions(stored).stream().anyMatch(action -> action.getName().equals(actionName));
            // An unowned task can be acted on by any user who sees it; an owned one only by its
            // owner.
            if (!known || (stored.getOwner() != null && !stored.getOwner().equals(context.getUserName()))) {
                throw new BPMAdapterException(NOT_ALLOWED, new Object[] {actionName, stored.getTaskId(), stored.getStatus()});
            }
            Map<String, Object> row = new LinkedHashMap<>();
            // Only the exact name Cancel cancels; any other known action, configured ones
            // included, completes the task.
            row.put("STATUS", ACTION_CANCEL.equals(actionName) ? STATUS_CANCELLED : STATUS_COMPLETED);
            // Null comments and null or empty groups leave the stored values, unlike update, which
            // writes whatever the data holds.
            if (taskData.getComments() != null) {
                row.put("COMMENTS", taskData.getComments());
            }
            if (taskData.getGroups() != null && !taskData.getGroups().isEmpty()) {
                row.put("GROUPS", String.join(",", taskData.getGroups()));
            }
            row.put("UPDATED_BY", context.getUserName());
            row.put("LAST_UPDATE_DATE", new Timestamp(System.currentTimeMillis()));
            deala.updateRow(TASK, row, "TASK_ID", stored.getTaskId());
            for (IAttachment attachment : taskData.getAttachments()) {
                insertAttachment(deala, stored.getTaskId(), attachment);
            }
        } catch (SQLException e) {
            // The action name takes the place of the operation in the error parameters.
            throw failure(e, actionName, taskData.getTaskId());
        }
    }

    private List<ITaskActionType> actions(BETaskData task) {
        // A closed task offers no actions, which executeAction relies on to refuse them.
        if (!STATUS_OPEN.equals(task.getStatus())) {
            return new ArrayList<>();
        }
        // A LinkedHashSet drops duplicate names while keeping configuration order.
        Set<String> names = new LinkedHashSet<>();
        TaskType taskType = taskConfig == null ? null : taskConfig.findTaskType(task.getTaskType());
        if (taskType != null) {
            for (TaskActionConfigElement config : taskType.getDataObject().getTaskActionConfig()) {
                // Each configured action is named by its task action, or by its own name when that
                // is empty.
                names.add(StringUtils.defaultIfEmpty(config.getTaskAction(), config.getName()));
            }
        }
        // The defaults apply both when the type is not found and when it lists no actions.
        if (names.isEmpty()) {
            names.addAll(Arrays.asList(ACTION_COMPLETE, ACTION_CANCEL));
        }
        List<ITaskActionType> actions = new ArrayList<>();
        for (String name : names) {
            actions.add(new BETaskActionType(name, true));
        }
        return actions;
    }

    private void setOwner(IApplicationContext context, String taskId, String owner, String operation, boolean claim)
            throws BPMAdapterException {
        try (Connection connection = connection()) {
            Deala deala = new Deala(connection);
            BETaskData stored = readVisible(deala, context, taskId);
            // A task with no owner, or owned by the caller, counts as not owned by another.
            boolean ownedByOther = stored.getOwner() != null && !stored.getOwner().equals(context.getUserName());
            // Any owner change needs an OPEN task; a claim also refuses a task another user holds.
            if (!STATUS_OPEN.equals(stored.getStatus()) || (claim && ownedByOther)) {
                throw new BPMAdapterException(NOT_ALLOWED, new Object[] {operation, taskId, stored.getStatus()});
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("OWNER", owner);
            row.put("UPDATED_BY", context.getUserName());
            row.put("LAST_UPDATE_DATE", new Timestamp(System.currentTimeMillis()));
            deala.updateRow(TASK, row, "TASK_ID", taskId);
        } catch (SQLException e) {
            throw failure(e, operation, taskId);
        }
    }

    /**
     * Shared by create and update, so both write every column listed here, nulls included; each
     * caller decides STATUS, and update may drop ROWID_OBJECT.
     */
    private static void putFields(Map<String, Object> row, BETaskData task, IApplicationContext context, Timestamp now) {
        row.put("TASK_TYPE", task.getTaskType());
        row.put("TITLE", task.getTitle());
        row.put("OWNER", task.getOwner());
        row.put("PRIORITY", task.getPriority());
        // The due date is converted to a Timestamp; a null due date stays null.
        row.put("DUE_DATE", task.getDueDate() == null ? null : new Timestamp(task.getDueDate().getTime()));
        row.put("BUSINESS_ENTITY", task.getBusinessEntity());
        // The task row keeps only the trimmed rowid of the first record, or null when there are
        // none.
        row.put("ROWID_OBJECT", task.getTaskRecords().isEmpty() ? null : trim(task.getTaskRecords().get(0).getRowId()));
        row.put("COMMENTS", task.getComments());
        // Groups are joined with commas, so [A, B] becomes "A,B", which read splits back; a null
        // list stores null and an empty list an empty string.
        row.put("GROUPS", task.getGroups() == null ? null : String.join(",", task.getGroups()));
        row.put("UPDATED_BY", context.getUserName());
        row.put("LAST_UPDATE_DATE", now);
    }

    private static void insertRecords(Deala deala, String taskId, List<BETaskRecord> records) throws SQLException {
        // SEQ numbers the records 0, 1, 2 in list order, which read restores through ORDER BY SEQ.
        int seq = 0;
        for (BETaskRecord record : records) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TASK_ID", taskId);
            row.put("SEQ", seq++);
            row.put("BUSINESS_ENTITY", record.getBusinessEntityNode());
            // Rowids are trimmed so they compare equal to the trimmed rowids that listTasks
            // filters on.
            row.put("ROWID_OBJECT", trim(record.getRowId()));
            row.put("SOURCE_KEY", record.getSourceKey());
            row.put("SYSTEM_NAME", record.getSystemName());
            row.put("ROWID_XREF", trim(record.getXrefRowId()));
            deala.insert("C_REPOS_TASK_RECORD", row);
        }
    }

    private static void insertAttachment(Deala deala, String taskId, IAttachment attachment) throws SQLException {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TASK_ID", taskId);
        row.put("FILE_ID", attachment.getFileId());
        row.put("FILE_NAME", attachment.getFileName());
        deala.insert("C_REPOS_TASK_ATTACHMENT", row);
    }

    private BETaskData readVisible(Deala deala, IApplicationContext context, String taskId)
            throws SQLException, BPMAdapterException {
        BETaskData task = read(deala, taskId);
        // A hidden task raises the same TASK_NOT_FOUND as a missing one, so callers cannot tell
        // them apart.
        if (task == null || !visible(context, task)) {
            throw new BPMAdapterException(TASK_NOT_FOUND, new Object[] {taskId});
        }
        return task;
    }

    private static BETaskData read(Deala deala, String taskId) throws SQLException {
        // Only the first row is used; an empty result means no such task and returns null.
        List<Map<String, Object>> rows = deala.queryRows("SELECT * FROM C_REPOS_TASK WHERE TASK_ID = ?", taskId);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        BETaskData task = new BETaskData();
        task.setTaskId(string(row, "TASK_ID"));
        task.setTaskType(string(row, "TASK_TYPE"));
        task.setTitle(string(row, "TITLE"));
        task.setStatus(string(row, "STATUS"));
        task.setOwner(string(row, "OWNER"));
        task.setPriority(string(row, "PRIORITY"));
        task.setDueDate((Date) row.get("DUE_DATE"));
        task.setBusinessEntity(string(row, "BUSINESS_ENTITY"));
        task.setComments(string(row, "COMMENTS"));
        String groups = string(row, "GROUPS");
        // Groups come back as a mutable list, empty when the column is null or empty, so visible
        // never sees null groups.
        task.setGroups(StringUtils.isEmpty(groups) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(groups.split(","))));
        task.setCreator(string(row, "CREATOR"));
        task.setCreateDate((Date) row.get("CREATE_DATE"));
        task.setUpdatedBy(string(row, "UPDATED_BY"));
        task.setLastUpdateDate((Date) row.get("LAST_UPDATE_DATE"));
        task.setProcessId(string(row, "PROCESS_ID"));
        task.setInteractionId(string(row, "INTERACTION_ID"));
        for (Map<String, Object> record : deala.queryRows(
                "SELECT * FROM C_REPOS_TASK_RECORD WHERE TASK_ID = ? ORDER BY SEQ", taskId)) {
            // A record with a rowid is built from rowid and entity, otherwise from source key,
            // system and entity; source key, system and xref rowid are then set on either kind.
            BETaskRecord taskRecord = string(record, "ROWID_OBJECT") != null
                    ? new BETaskRecord(string(record, "ROWID_OBJECT"), string(record, "BUSINESS_ENTITY"))
                    : new BETaskRecord(string(record, "SOURCE_KEY"), string(record, "SYSTEM_NAME"), string(record, "BUSINESS_ENTITY"));
            taskRecord.setSourceKey(string(record, "SOURCE_KEY"));
            taskRecord.setSystemName(string(record, "SYSTEM_NAME"));
            taskRecord.setXrefRowId(string(record, "ROWID_XREF"));
            task.addTaskRecord(taskRecord);
        }
        for (Map<String, Object> attachment : deala.queryRows(
                "SELECT FILE_ID, FILE_NAME FROM C_REPOS_TASK_ATTACHMENT WHERE TASK_ID = ?", taskId)) {
            // Attachments come back in no set order, as the query has no ORDER BY.
            task.getAttachments().add(new BEAttachment(string(attachment, "FILE_ID"), string(attachment, "FILE_NAME")));
        }
        return task;
    }

    private static boolean visible(IApplicationContext context, BETaskData task) {
        // A task with no groups is visible to every caller.
        if (task.getGroups().isEmpty()) {
            return true;
        }
        String user = context.getUserName();
        // Otherwise the caller must be its owner or creator, or hold a role equal to one of the
        // group names.
        return (user != null && (user.equals(task.getOwner()) || user.equals(task.getCreator())))
                || (context.getRoles() != null && context.getRoles().stream().anyMatch(task.getGroups()::contains));
    }

    /**
     * @return the values a filter value stands for: the rowids of business entity keys, the
     *         comma-separated parts of a string, or the value itself
     */
    private static List<String> filterValues(Object value) {
        List<String> values = new ArrayList<>();
        // A single value is wrapped as a one-element collection so both shapes share the loop
        // below.
        Collection<?> items = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        for (Object item : items) {
            if (item instanceof BusinessEntityKey) {
                BusinessEntityKey key = (BusinessEntityKey) item;
                if (key.getKey() != null && key.getKey().getRowid() != null) {
                    // A key without a rowid contributes nothing.
                    values.add(key.getKey().getRowid().trim());
                }
            } else if (item instanceof String) {
                // "A, B,,C" yields A, B and C; blank parts are dropped.
                for (String part : ((String) item).split(",")) {
                    if (!part.trim().isEmpty()) {
                        values.add(part.trim());
                    }
                }
            } else if (item != null) {
                // Other non-null values are added by toString; null items are skipped.
                values.add(item.toString());
            }
        }
        return values;
    }

    private static String attributeColumn(String name) {
        for (ParameterEnum parameter : Arrays.asList(ParameterEnum.TASK_TYPE, ParameterEnum.TITLE, ParameterEnum.STATUS,
                ParameterEnum.PRIORITY, ParameterEnum.DUE_DATE, ParameterEnum.OWNER)) {
            // Underscores are removed and case ignored, so a column named DUE_DATE would match the
            // key dueDate.
            if (parameter.getColumn().replace("_", "").equalsIgnoreCase(name)) {
                return parameter.getColumn();
            }
        }
        // comments is matched apart from the parameters above; any other name returns null and is
        // ignored by the caller.
        return "comments".equalsIgnoreCase(name) ? "COMMENTS" : null;
    }

    private Connection connection() throws BPMAdapterException {
        try {
            // Each call gets its own connection, closed by the caller's try-with-resources.
            return connectionData.getDatabaseConnection();
        } catch (DataAccessException e) {
            // A connection failure is reported under the same error code as SQL failures, with the
            // database id and message as parameters.
            throw new BPMAdapterException("SIP-50130", e, new Object[] {connectionData.getDatabaseId(), e.getMessage()});
        }
    }

    private static BPMAdapterException failure(SQLException e, String operation, String taskId) {
        // Returned rather than thrown, so each catch block throws it and the compiler sees the
        // method end there.
        return new BPMAdapterException("SIP-50130", e, new Object[] {operation, taskId, e.getMessage()});
    }

    private static String string(Map<String, Object> row, String column) {
        Object value = row.get(column);
        // Column values of any type are read as strings through toString, with null staying null.
        return value == null ? null : value.toString();
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }
}

package com.valmeto.mdm.cs.steps.merge;

import com.quanotro.common.util.StringUtil;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.boc.MatchRow;
import com.valmeto.mdm.bpm2.OrsTableBPMAdapter;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.BEPath;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskTrigger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the match-table (_MTCH) rows of the records of a composite object, and the pending merges
 * that hold them: the open merge tasks of interactions, whose task records name the record merged
 * into and the records merged.
 */
public class MatchDataProvider {

    /**
     * The event of the task triggers that start merge tasks.
     */
    static final String MERGE_EVENT = "MergeBE";

    private final StepContext stepContext;

    public MatchDataProvider(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return the processes of the merge tasks, those the task triggers of the MergeBE event start
     */
    public static Set<String> getMergeProcesses(StepContext stepContext) {
        Set<String> processes = new LinkedHashSet<>();
        TaskConfig taskConfig = stepContext.getMrmRepository().getTaskConfig();
        if (taskConfig != null) {
            for (TaskTrigger trigger : taskConfig.getTaskTriggers()) {
                if (MERGE_EVENT.equals(trigger.getDataObject().getEvent()) && trigger.getStartWorkflow() != null) {
                    processes.add(trigger.getStartWorkflow().getProcess());
                }
            }
        }
        return processes;
    }

    /**
     * @return the number of the pending merges of other interactions that hold the record of the
     *         node: the open merge tasks of another interaction (of any, for no interaction) with
     *         the record among their task records
     */
    public int findOtherPendingMerges(Composite composite, String rowid, String interactionId) throws StepException {
        Set<String> processes = getMergeProcesses(stepContext);
        if (processes.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("SELECT COUNT(DISTINCT t.TASK_ID) AS PENDING FROM C_REPOS_TASK t, C_REPOS_TASK_RECORD r"
                + " WHERE r.TASK_ID = t.TASK_ID AND t.STATUS = ? AND r.BUSINESS_ENTITY = ? AND r.ROWID_OBJECT = ?"
                + " AND t.INTERACTION_ID IS NOT NULL AND t.PROCESS_ID IN (")
                .append(String.join(", ", Collections.nCopies(processes.size(), "?"))).append(')');
        List<Object> params = new ArrayList<>(Arrays.asList(OrsTableBPMAdapter.STATUS_OPEN, composite.getFullName(), rowid.trim()));
        params.addAll(processes);
        if (interactionId != null) {
            sql.append(" AND t.INTERACTION_ID <> ?");
            params.add(interactionId);
        }
        try (Connection connection = stepContext.getConnectionData().getDatabaseConnection()) {
            Object pending = new Deala(connection).queryRows(sql.toString(), params.toArray()).get(0).get("PENDING");
            return ((Number) pending).intValue();
        } catch (DataAccessException | SQLException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    /**
     * @return the rows that match the record of the key with another record and are left for a
     *         manual merge (AUTOMERGE_IND 0), with the record on either side
     */
    public List<MatchRow> findAllManualMatches(BEPath.KeyModelPair keyModelPair) throws StepException {
        String table = keyModelPair.getModel().getHubObject().getUid().getName();
        String rowid = StringUtil.padRowid(keyModelPair.getKey().getRowid());
        String sql = "SELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED, ROWID_MATCH_RULE, MATCH_SCORE, AUTOMERGE_IND FROM "
                + table + "_MTCH WHERE (ROWID_OBJECT = ? OR ROWID_OBJECT_MATCHED = ?) AND AUTOMERGE_IND = ?";
        try (Connection connection = ReposDatabase.getDatabase(stepContext.getOrsId(), false).getConnection()
                .getDatabaseConnection()) {
            List<MatchRow> rows = new ArrayList<>();
            for (Map<String, Object> values : new Deala(connection).queryRows(sql, rowid, rowid, 0)) {
                MatchRow row = new MatchRow();
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    row.set(value.getKey(), value.getValue());
                }
                rows.add(row);
            }
            return rows;
        } catch (ReposException | DataAccessException | SQLException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }
}

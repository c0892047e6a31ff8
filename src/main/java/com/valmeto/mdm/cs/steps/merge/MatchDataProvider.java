package com.valmeto.mdm.cs.steps.merge;

import com.quanotro.common.util.StringUtil;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.boc.MatchRow;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.BEPath;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.spi.cs.StepException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the match-table (_MTCH) rows of the records of a composite object.
 */
public class MatchDataProvider {

    private final StepContext stepContext;

    public MatchDataProvider(StepContext stepContext) {
        this.stepContext = stepContext;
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

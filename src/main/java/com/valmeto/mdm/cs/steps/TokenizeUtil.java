package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordKeyProvider;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Marks a record written by a composite-object write for tokenizing: a record of a base object
 * with match rules gets its dirty indicator set and is queued in the base object's dirty table
 * (_DRTY), so that the next tokenize of the base object takes it up.
 */
public class TokenizeUtil {

    private final MrmRepository mrmRepository;

    private final StepContext stepContext;

    public TokenizeUtil(MrmRepository mrmRepository, StepContext stepContext) {
        this.mrmRepository = mrmRepository;
        this.stepContext = stepContext;
    }

    /**
     * Sets DIRTY_IND of the record the response names and queues it in the base object's _DRTY
     * table when its base object has match rules; does nothing for other base objects or a
     * response that names no record.
     */
    public void tokenizeIfNeeded(String quanotroObjectUid, QuanotroRequest request, QuanotroResponse response)
            throws StepException {
        MrmBaseObject bo = MetaDataUtils.findBaseObjectByUid(mrmRepository, quanotroObjectUid);
        if (bo == null || bo.getMatchRuleSets().isEmpty() || !(response instanceof RecordKeyProvider)
                || ((RecordKeyProvider) response).getRecordKey() == null
                || ((RecordKeyProvider) response).getRecordKey().getRowid() == null) {
            return;
        }
        ConnectionData connectionData = SAManager.getThreadLocalConnectionData();
        String rowid = ((RecordKeyProvider) response).getRecordKey().getRowid();
        try (Connection connection = connectionData.getDatabaseConnection()) {
            SqlHelper.executeUpdate(connection, "UPDATE " + bo.getName() + " SET DIRTY_IND = 1 WHERE ROWID_OBJECT = ?", rowid);
            SqlHelper.executeUpdate(connection, "INSERT INTO " + bo.getName() + "_DRTY (ROWID_OBJECT) VALUES (?)", rowid);
        } catch (SQLException | DataAccessException e) {
            throw new StepException(e);
        }
    }
}

/*
 * Removes manual match pairs between the request's record and each listed record, using one
 * prepared DELETE that is rebound and run once per listed key. The per-key deleted counts are
 * summed into the response. The connection and statement close whether the loop finishes or
 * throws.
 */
package com.quanotro.sif.server.mrm;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.util.StringUtil;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.RemoveMatchedRecordsRequest;
import com.quanotro.sif.message.mrm.RemoveMatchedRecordsResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Processor of the REMOVE MATCHED RECORDS request: deletes the rows of the base object's match
 * table (_MTCH) that pair the record of the request key with each listed record, in either order,
 * for a manual merge (AUTOMERGE_IND = 0); automatic pairs stay.
 */
public class RemoveMatchedRecordsProcessor extends RequestProcessorAdaptor {

    public static final String REMOVE_MATCHED_RECORDS_REQUEST = "REMOVE MATCHED RECORDS"; //$NON-NLS-1$

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.UPDATE;
    }

    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        if (!(request instanceof RemoveMatchedRecordsRequest)) {
            throw new SipRuntimeException("SIP-14123", REMOVE_MATCHED_RECORDS_REQUEST, null, null); //$NON-NLS-1$
        }
        RemoveMatchedRecordsRequest removeRequest = (RemoveMatchedRecordsRequest) request;
        // The request's rowid is bound exactly as table() gives it, while each listed rowid is
        // first padded with StringUtil.padRowid.
        String rowid = table().rowid();
        // The OR removes a pair whichever side it was stored on: for request rowid R and listed M,
        // both (R,M) and (M,R) go.
        String sql = "DELETE FROM " + table().baseObject().getPhysicalName() + "_MTCH WHERE ((ROWID_OBJECT = ?"
                + " AND ROWID_OBJECT_MATCHED = ?) OR (ROWID_OBJECT = ? AND ROWID_OBJECT_MATCHED = ?)) AND AUTOMERGE_IND = 0";
        int removed = 0;
        try (Connection connection = getConnectionData().getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (RecordKey matched : removeRequest.getRecordKeyList()) {
                String matchedRowid = StringUtil.padRowid(matched.getRowid());
                // Parameters 1 and 4 take the request rowid and parameters 2 and 3 take the listed
                // one, which matches the two halves of the OR.
                statement.setString(1, rowid);
                statement.setString(2, matchedRowid);
                statement.setString(3, matchedRowid);
                statement.setString(4, rowid);
                // A listed key with no manual pair adds 0, as does a key listed twice on its
                // second pass. An empty list gives a count of 0.
                removed += statement.executeUpdate();
            }
        } catch (DataAccessException | SQLException e) {
            // Connection and SQL failures are both rethrown through appendContext with no table
            // name attached.
            throw SipRuntimeException.appendContext(null, e);
        }
        RemoveMatchedRecordsResponse response = new RemoveMatchedRecordsResponse();
        response.setRemovedCount(removed);
        return response;
    }
}

/*
 * Previews a merge without writing anything: it finds the target record and the member records to
 * merge into it, checks that each exists, fills an ExecutionObjectPreviewBvt and hands it to
 * PreviewBvt, then turns the target row and the trust winners into the response record. Checks run
 * in a fixed order: the table must be a base object, the target must resolve, and every rowid must
 * have a row, all before PreviewBvt is built.
 */
package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPreviewBvt;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.api.PreviewBvt;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.bvt.TrustWinner;
import com.quanotro.common.SipException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PreviewBvtRequest;
import com.quanotro.sif.message.mrm.PreviewBvtResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Answers a PreviewBvtRequest through PreviewBvt: the record the first key names, as it would be
 * with the records of the other keys merged into it, each column holding the value that wins it
 * over their active cross-reference rows (and the pending ones that meet the filter clause). Nothing
 * is written.
 */
public class PreviewBvtProcessor extends RequestProcessorAdaptor {

    @Override
    protected PrivilegeType getPrivilegeType() {
        // The preview writes nothing, so READ is enough.
        return PrivilegeType.READ;
    }

    /**
     * @throws SipRuntimeException SIP-14404 when a key names no record, SIP-14119 when the preview
     *         fails
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        PreviewBvtRequest previewRequest = (PreviewBvtRequest) request;
        if (!table().isBaseObject()) {
            throw SipRuntimeException.createNotExternalized("QuanotroObjectType not supported for this operation: " //$NON-NLS-1$
                    + previewRequest.getQuanotroObjectUid(), table(), null);
        }
        MrmBaseObject bo = table().baseObject().getMrmBaseObject();
        // The target is the record the request's key resolves to; null means none, and that is
        // SIP-14404.
        String target = table().rowid();
        if (target == null) {
            throw new SipRuntimeException("SIP-14404", null, previewRequest.getRecordKey());
        }
        List<String> members = new ArrayList<>();
        // The keys after the first are the members; with only one key the member list is empty.
        for (RecordKey key : previewRequest.getRecordKeyList().subList(1, previewRequest.getRecordKeyList().size())) {
            members.add(getRowid(table().baseObject(), key).trim());
        }
        // The target goes first, so a missing target is reported before any missing member.
        assertRecordsExist(bo.getName(), target.trim(), members);
        ExecutionObjectPreviewBvt execution = new ExecutionObjectPreviewBvt();
        execution.setRowIdTable(bo.getRowid());
        execution.setUserName(getUsername());
        execution.setTargetId(target.trim());
        // Members are passed as one string joined by '~'; for example, rowids A and B give "A~B".
        execution.setMemberIdList(String.join("~", members));
        execution.setFilterClause(previewRequest.getFilterClause());
        if (previewRequest.getEffectiveDate() != null) {
            execution.setEffectiveDate(new Timestamp(previewRequest.getEffectiveDate().getTime()));
        }
        // Caps the hub state at ACTIVE.
        execution.setMaxHsi(HubStateIndicator.ACTIVE.getValue());
        // commons-lang isNumeric is true for an empty string, hence the extra isEmpty test; "123"
        // becomes 123L, while "12a" or null leaves the interaction id unset.
        if (StringUtils.isNumeric(previewRequest.getInteractionId()) && !previewRequest.getInteractionId().isEmpty()) {
            execution.setInteractionId(Long.valueOf(previewRequest.getInteractionId()));
        }
        PreviewBvtResponse response = new PreviewBvtResponse();
        try {
            PreviewBvt preview = new PreviewBvt(getConnectionData());
            preview.execute(previewRequest, execution, response);
            BaseObjectRow targetRow = preview.getTargetBO();
            Record record = new Record();
            record.setQuanotroObjectUid(QuanotroObjectType.BASE_OBJECT.makeUid(bo.getName()));
            // The winners' values are set after the target row's own columns.
            for (String column : targetRow.getFieldNames()) {
                record.setField(new Field(column, targetRow.get(column)));
            }
            for (TrustWinner winner : preview.getWinners()) {
                record.setField(new Field(winner.getColumnName(), winner.getWinValue()));
            }
            RecordKey key = new RecordKey();
            // The response key is the target row's rowid, trimmed, and carries no system name or
            // source key.
            key.setRowid(targetRow.getRowidObject().toString().trim());
            response.setRecordKey(key);
            response.setRecord(record);
        } catch (SipException e) {
            // A SipException keeps its own error code, or gets SIP-14119 when it has none.
            throw new SipRuntimeException(e.getErrorCode() == null ? "SIP-14119" : e.getErrorCode(), bo.getName(), null, e);
        } catch (SipRuntimeException e) {
            // Rethrown as is, so the catch below does not wrap it and change its code to
            // SIP-14119.
            throw e;
        } catch (Exception e) {
            throw new SipRuntimeException("SIP-14119", bo.getName(), null, e);
        }
        return response;
    }

    /**
     * @throws SipRuntimeException SIP-14404 for the first rowid that names no record
     */
    private void assertRecordsExist(String tableName, String target, List<String> members) {
        // A copy, so that putting the target first leaves the caller's list untouched.
        List<String> rowids = new ArrayList<>(members);
        rowids.add(0, target);
        try (Connection connection = getConnectionData().getDatabaseConnection()) {
            Deala deala = new Deala(connection);
            for (String rowid : rowids) {
                // One query per rowid, on the base object's name used as the table name; the first
                // missing rowid stops the loop.
                if (deala.queryRows("SELECT ROWID_OBJECT FROM " + tableName + " WHERE ROWID_OBJECT = ?", rowid).isEmpty()) {
                    throw new SipRuntimeException("SIP-14404", rowid, null);
                }
            }
        } catch (SQLException | DataAccessException e) {
            // Only read errors land here; the SIP-14404 above is not caught and keeps its code.
            throw new SipRuntimeException("SIP-14119", tableName, null, e);
        }
    }
}

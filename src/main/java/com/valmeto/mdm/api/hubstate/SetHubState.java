package com.valmeto.mdm.api.hubstate;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.system.ReposSystem;
import com.valmeto.mdm.api.loader.BaseObjectLoader;
import com.valmeto.mdm.api.loader.DataLoaderUtil;
import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateManager;
import com.valmeto.mdm.statemanagement.HubStateManagerInput;
import com.valmeto.mdm.statemanagement.HubStateModule;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Sets the hub state of a record of the base object a request names. A key with a rowid changes
 * the whole record; a key with a source key and system changes the cross-reference rows of that
 * source key (or the one row of the key's xref rowid), and the record follows its rows.
 */
public class SetHubState {

    private final ConnectionData connectionData;

    public SetHubState(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    /**
     * @param recordKey the record, with the system and source key of the incoming rows
     * @param module the operation that sets the state; only DELETE sets it here
     * @param state the state to set
     * @param request the request that asks, naming the base object and the interaction
     * @param columnsToCopy for a promote, the columns it copies; not used by a delete
     * @throws SipRuntimeException SIP-14404 when the key names no record
     */
    public void setHubState(RecordKey recordKey, HubStateModule module, HubStateIndicator state,
            QuanotroRequest request, String columnsToCopy) {
        if (module != HubStateModule.DELETE) {
            throw new SipRuntimeException("SIP-40403", module);
        }
        try (Connection connection = connectionData.getDatabaseConnection()) {
            MrmRepository repos = MetaDataUtils.getMrmRepository(connectionData);
            MrmBaseObject bo = MetaDataUtils.findBaseObjectByUid(repos, request.getQuanotroObjectUid());
            if (bo == null) {
                throw new SipRuntimeException("SIP-14101", request.getQuanotroObjectUid());
            }
            Deala deala = new Deala(connection, repos);
            BaseObjectRow boRow = DataLoaderUtil.findBaseObjectByRecordKey(deala, new BaseObjectLoader(repos), bo,
                    recordKey, SetHubState.class.getName(), request.getUsername(), BackfillUsageType.WRITE);
            if (boRow == null) {
                throw new SipRuntimeException("SIP-14404", (Object) recordKey.getRowid(), recordKey);
            }
            String systemName = QuanotroObjectType.getQuanotroObjectName(recordKey.getSystemName(),
                    QuanotroObjectType.SYSTEM);
            String rowidSystem = systemName == null ? null : ReposSystem.getSystem(connectionData, systemName).getRowid();
            Long rowidXref = recordKey.getRowidXref() == null ? null : Long.valueOf(recordKey.getRowidXref().trim());

            HubStateManagerInput input = new HubStateManagerInput(state,
                    incomingXrefState(boRow, rowidSystem, recordKey.getSourceKey(), rowidXref),
                    HubStateIndicator.fromValue(boRow.getHubStateIndicator()), recordKey.getSourceKey(), rowidSystem);
            input.setIncomingRowidXref(rowidXref);
            input.setInteractionId(interactionId(request));
            HubStateManager.delete(deala, repos, bo, input, boRow, recordKey.getRowid() != null);
        } catch (SQLException | DataAccessException | ReposException e) {
            throw new SipRuntimeException("SIP-14119", request.getQuanotroObjectUid(), null, e);
        }
    }

    /**
     * @return the highest state of the incoming rows, UNDEFINED when there are none
     */
    private static HubStateIndicator incomingXrefState(BaseObjectRow boRow, String rowidSystem, String sourceKey,
            Long rowidXref) {
        HubStateIndicator highest = HubStateIndicator.UNDEFINED;
        for (XrefRow xref : boRow.getXrefRows()) {
            HubStateIndicator state = HubStateIndicator.fromValue(xref.getHubStateIndicator());
            if (HubStateUtil.isIncoming(xref, rowidSystem, sourceKey, rowidXref)
                    && (highest.isUndefined() || state.getValue() > highest.getValue())) {
                highest = state;
            }
        }
        return highest;
    }

    /**
     * @return the request's interaction id, or null when it has none or it is not a number
     */
    private static Long interactionId(QuanotroRequest request) {
        try {
            return request.getInteractionId() == null ? null : Long.valueOf(request.getInteractionId().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

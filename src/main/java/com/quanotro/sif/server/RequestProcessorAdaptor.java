package com.quanotro.sif.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPut;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.cmx.server.datalayer.hierarchy.Hierarchy;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.api.loader.DataLoaderUtil;
import com.valmeto.mdm.api.put.Put;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.KeyedRequest;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the SIF request processors. The RequestRouter makes a new processor for each request
 * and sets it up with the ORS, the request and the user's profile; the processor names the
 * privilege it needs and the resources it touches, and processes the request.
 */
public abstract class RequestProcessorAdaptor {

    /** The ORS the request runs on. */
    protected ConnectionData connectionData;

    private QuanotroRequest request;

    private UserProfile userProfile;

    private MrmRepository repository;

    private RequestTable table;

    /**
     * Sets the processor up for its request; the router calls it before anything else.
     */
    final void initialize(ConnectionData connectionData, QuanotroRequest request, UserProfile userProfile) {
        this.connectionData = connectionData;
        this.request = request;
        this.userProfile = userProfile;
    }

    /**
     * @return the answer to the request
     */
    public abstract QuanotroResponse process(QuanotroRequest request);

    /**
     * @return the privilege the user needs on each requested resource
     */
    protected abstract PrivilegeType getPrivilegeType();

    /**
     * @return the resources the request touches: by default the table it names
     */
    protected List<SecureResource> getRequestedResourceList(QuanotroRequest request) {
        List<SecureResource> resources = new ArrayList<>();
        if (request != null && request.getQuanotroObjectUid() != null) {
            resources.add(new SecureResource(makeResourceUid(QuanotroObjectType.BASE_OBJECT.makeUid(
                    table().table().getPhysicalName()))));
        }
        return resources;
    }

    /**
     * Refuses the request unless the user has the processor's privilege on every resource it
     * touches.
     *
     * @throws SipRuntimeException SIP-14111 naming the user and the privilege
     */
    final void checkAccess() {
        List<SecureResource> resources = getRequestedResourceList(request);
        if (!SAManager.getInstance().isAllowed(userProfile, resources, getPrivilegeType())) {
            throw new SipRuntimeException("SIP-14111", new Object[] {getUsername(), getPrivilegeType(), resources});
        }
    }

    /**
     * @return the uid of the object's secure resource in the request's ORS
     */
    protected String makeResourceUid(String uid) {
        return SAManager.SamUtilities.makeResourceUid(connectionData.getDatabaseId(), uid);
    }

    /**
     * @return the name of the request, for messages: the processor's class name without
     *         "Processor", in upper case
     */
    protected String getRequestName() {
        return getClass().getSimpleName().replace("Processor", "").toUpperCase();
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }

    protected String getUsername() {
        return request == null ? null : request.getUsername();
    }

    protected UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * @return the repository of the request's ORS, loaded once per request
     */
    protected MrmRepository getRepository() {
        if (repository == null) {
            try {
                repository = MetaDataUtils.getMrmRepository(connectionData);
            } catch (ReposException e) {
                throw new SipRuntimeException("SIP-14119", connectionData.getDatabaseId(), null, e);
            }
        }
        return repository;
    }

    /**
     * @return the table the request names, with the rowid of the record its key names
     * @throws SipRuntimeException SIP-14101 when the ORS has no such table; asked for its rowid,
     *         the table throws SIP-14404 when the key names no record
     */
    protected RequestTable table() {
        if (table == null) {
            String uid = request.getQuanotroObjectUid();
            MrmTable mrmTable = MetaDataUtils.findBaseObjectByUid(getRepository(), uid);
            if (mrmTable == null) {
                mrmTable = getRepository().findTableByName(QuanotroObjectType.getQuanotroObjectName(uid,
                        QuanotroObjectType.BASE_OBJECT));
            }
            if (mrmTable == null) {
                throw new SipRuntimeException("SIP-14101", uid);
            }
            RecordKey key = request instanceof KeyedRequest ? ((KeyedRequest) request).getRecordKey() : null;
            boolean named = key != null && (key.getRowid() != null || key.getRowidXref() != null
                    || (key.getSourceKey() != null && key.getSystemName() != null));
            table = new RequestTable(mrmTable, () -> named && table.isBaseObject() ? getRowid(table.baseObject(), key) : null);
        }
        return table;
    }

    /**
     * @throws SipRuntimeException SIP-14139 when the base object does not manage hub states
     */
    protected void assertStateManagementEnabled(ReposBaseObject baseObject, String uid) {
        if (!BooleanUtil.isTrue(baseObject.getMetaData().getStateManagementIndicator())) {
            throw new SipRuntimeException("SIP-14139", uid);
        }
    }

    /**
     * @return the rowid of the record of the base object that the key names by the rowid of one of
     *         its cross-reference rows, or by the source key and system of one
     * @throws SipRuntimeException SIP-14404 when there is no such record
     */
    protected String getRowid(ReposBaseObject baseObject, RecordKey key) {
        try (Connection connection = connectionData.getDatabaseConnection()) {
            String rowid = DataLoaderUtil.findRowid(new Deala(connection), baseObject.getMrmBaseObject(), key);
            if (rowid == null) {
                throw new SipRuntimeException("SIP-14404", key.getRowid(), key);
            }
            return rowid;
        } catch (SQLException | DataAccessException e) {
            throw new SipRuntimeException("SIP-14119", baseObject.getPhysicalName(), null, e);
        }
    }

    /**
     * A delete through the SMOS system needs the ORS to have one.
     *
     * @throws SipRuntimeException SIP-14504 when it has none
     */
    protected void validateSMOS(RecordKey key) {
        smosSystemName(key);
    }

    private String smosSystemName(RecordKey key) {
        String smosId = HubStateUtil.getSmosId(getRepository().getSystems());
        if (smosId == null) {
            throw new SipRuntimeException("SIP-14504", key);
        }
        return getRepository().findSystemById(smosId).getName();
    }

    /**
     * Deletes the key's record over the key's period by putting, through the SMOS system, a row
     * that carries the deleted indicator.
     */
    protected void extraPutFordeleteAsSMOS(RecordKey recordKey) throws Exception {
        String smosName = smosSystemName(recordKey);
        ExecutionObjectPut put = buildExecutionObjectPut(recordKey);
        Map<String, Object> putData = new HashMap<>();
        PutRequest putRequest = Hierarchy.createPutRequestForDeletedInd(connectionData, put, smosName,
                table().parentTable(), true, put.getPeriodStartDate(), put.getPeriodEndDate(), putData);
        PutResponse response = new PutResponse();
        response.setRecordKey(putRequest.getRecordKey());
        Put.execute(connectionData, put, putRequest, response, putData);
    }

    /**
     * @return what a put for the key works on: the request's base object, the key's record and
     *         source row, its period cut to the timeline's granularity, and the request's user
     */
    protected ExecutionObjectPut buildExecutionObjectPut(RecordKey key) {
        ExecutionObjectPut put = new ExecutionObjectPut();
        put.setTableName(table().table().getPhysicalName());
        put.setRowid(key.getRowid());
        put.setSystemName(key.getSystemName());
        put.setSourceKey(key.getSourceKey());
        put.setRowidXref(key.getRowidXref());
        put.setPeriodStartDate(VersioningUtil.truncateEffectiveTimestamp(key.getPeriodStartDate()));
        put.setPeriodEndDate(VersioningUtil.truncateEffectiveTimestamp(key.getPeriodEndDate()));
        put.setUsername(getUsername());
        return put;
    }
}

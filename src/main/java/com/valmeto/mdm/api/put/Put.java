package com.valmeto.mdm.api.put;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPut;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.system.ReposSystem;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.api.loader.BaseObjectLoader;
import com.valmeto.mdm.api.loader.DataLoaderUtil;
import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateManager;
import com.valmeto.mdm.statemanagement.HubStateManagerInput;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersionPeriod;
import com.valmeto.mdm.versioning.VersionPeriodList;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.util.StringUtil;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.util.IdGenerator;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.XrefKey;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the hub's put engine, which also cleanses the values, weighs the trust of each
 * source and computes the best version of every column. This one does the work of a put on the
 * ORS tables in its plainest form: the source row goes into the base object's XREF table (the
 * version of its source key and system whose period the put's period matches, or a new version
 * when it overlaps none); the hub state rules give the states, from the state the record's
 * HUB_STATE_IND asks for (such as pending); the record, new or found by the key, takes every value
 * of a put whose row is active, the newest put winning whatever its trust; and a base object with
 * history gets each row written copied into its XREF history table and the record into its history
 * table.
 */
public final class Put {

    private static final String HUB_STATE_IND = "HUB_STATE_IND";

    private static final HubStateIndicator[] STATES = {HubStateIndicator.ACTIVE, HubStateIndicator.PENDING,
        HubStateIndicator.DELETED};

    private Put() {
    }

    /**
     * @param put the period and the interaction of the put
     * @param request the key of the source row (its system and source key, or the row's rowid) and
     *        of the record put into (its rowid, else the record of the source row, else a new one),
     *        and the values put, in its record, for the base object the record names
     * @param response given the key of the record and row written
     * @param putData values the row takes beside the record's, such as its deleted indicator
     * @throws SipRuntimeException SIP-14101 for an object that is no base object, SIP-14120 for a
     *         field that is none of its columns, SIP-14404 for a rowid of no record, SIP-14411 for a
     *         period that overlaps versions of the source key without matching one
     */
    public static void execute(ConnectionData connectionData, ExecutionObjectPut put, PutRequest request,
            PutResponse response, Map<String, Object> putData) {
        try (Connection connection = connectionData.getDatabaseConnection()) {
            MrmRepository repos = MetaDataUtils.getMrmRepository(connectionData);
            MrmBaseObject bo = MetaDataUtils.findBaseObjectByUid(repos, request.getQuanotroObjectUid());
            if (bo == null) {
                throw new SipRuntimeException("SIP-14101", request.getQuanotroObjectUid());
            }
            RecordKey key = request.getRecordKey();
            ReposSystem system = ReposSystem.getSystem(connectionData,
                    QuanotroObjectType.getQuanotroObjectName(key.getSystemName(), QuanotroObjectType.SYSTEM));
            Deala deala = new Deala(connection, repos);
            BaseObjectRow boRow = findRecord(deala, repos, bo, key, request);
            String sourceKey = key.getSourceKey() != null ? key.getSourceKey()
                    : key.getRowid() != null ? key.getRowid().trim() : null;
            if (sourceKey == null && request.isGenerateSourceKey()) {
                sourceKey = String.valueOf(IdGenerator.getInstance().nextValue(connection));
            }
            PutInput input = new PutInput(system.getRowid(), sourceKey, put.getPeriodStartDate(), put.getPeriodEndDate());
            input.setInteractionId(put.getInteractionId());
            input.setUsername(request.getUsername());
            readValues(connectionData, deala, repos, bo, request, input);
            input.getXrefValues().putAll(putData);
            write(connectionData, deala, repos, bo, boRow, findVersion(boRow, input, key), input, request, response);
        } catch (SQLException | DataAccessException | ReposException e) {
            throw new SipRuntimeException("SIP-14119", request.getQuanotroObjectUid(), null, e);
        }
    }

    private static BaseObjectRow findRecord(Deala deala, MrmRepository repos, MrmBaseObject bo, RecordKey key,
            PutRequest request) throws SQLException {
        BaseObjectRow boRow = DataLoaderUtil.findBaseObjectByRecordKey(deala, new BaseObjectLoader(repos), bo, key,
                Put.class.getName(), request.getUsername(), BackfillUsageType.WRITE);
        if (boRow == null && (key.getRowid() != null || key.getRowidXref() != null)) {
            throw new SipRuntimeException("SIP-14404", key.getRowid(), key);
        }
        return boRow;
    }

    private static void readValues(ConnectionData connectionData, Deala deala, MrmRepository repos, MrmBaseObject bo,
            PutRequest request, PutInput input) throws SQLException, ReposException {
        for (Field field : request.getRecord().getFields()) {
            if (HUB_STATE_IND.equals(field.getName()) || "ROWID_OBJECT".equals(field.getName())) {
                // the state the put asks for, such as pending; the hub state rules give the row its state;
                // the rowid names the record, as the key does
                continue;
            }
            MrmColumn column = bo.findColumnByName(field.getName());
            if (column == null || BooleanUtil.isTrue(column.getColumn().getSystemIndicator())) {
                throw new SipRuntimeException("SIP-14120", new Object[] {field.getName(), bo.getName()});
            }
            Object value = field.getValue();
            if (XrefKey.isSourceKey(value)) {
                value = findReferencedRowid(connectionData, deala, repos, column, (String) value);
            }
            input.getValues().put(column.getName(), value);
        }
    }

    /**
     * @return the rowid of the record of the foreign key column's parent base object that the
     *         source-key value names, by the cross-reference row of its source key and system
     * @throws SipRuntimeException SIP-14404 when no row of the parent has that source key
     */
    private static Object findReferencedRowid(ConnectionData connectionData, Deala deala, MrmRepository repos,
            MrmColumn column, String value) throws SQLException, ReposException {
        String[] sourceKey = XrefKey.parse(value);
        for (MrmForeignKey foreignKey : repos.getForeignKeys()) {
            if (foreignKey.getFirstColumn() != null
                    && column.getColumn().getPrimaryKey().trim().equals(foreignKey.getFirstColumn().getConstraintColumnRowId().trim())) {
                ReposSystem system = ReposSystem.getSystem(connectionData,
                        QuanotroObjectType.getQuanotroObjectName(sourceKey[1], QuanotroObjectType.SYSTEM));
                List<Map<String, Object>> rows = deala.queryRows("SELECT ROWID_OBJECT FROM "
                        + repos.findTableById(foreignKey.getParentTableRowId()).getName()
                        + "_XREF WHERE PKEY_SRC_OBJECT = ? AND ROWID_SYSTEM = ?", sourceKey[0], system.getRowid());
                if (rows.isEmpty()) {
                    throw new SipRuntimeException("SIP-14404", value);
                }
                return rows.get(0).values().iterator().next();
            }
        }
        throw new SipRuntimeException("SIP-14120", new Object[] {column.getName(), value});
    }

    /**
     * @return the version of the source row whose period the input's matches, or null for a new
     *         version
     */
    private static XrefRow findVersion(BaseObjectRow boRow, PutInput input, RecordKey key) {
        if (boRow == null) {
            return null;
        }
        if (key.getRowidXref() != null) {
            for (XrefRow xref : boRow.getXrefRows()) {
                if (Long.valueOf(key.getRowidXref().trim()).equals(xref.getRowidXrefAsLong())) {
                    return xref;
                }
            }
        }
        VersionPeriod period = VersionPeriod.getPeriod(input);
        VersionPeriodList versions = new VersionPeriodList(boRow, input.getRowidSystem(), input.getSourceKey());
        List<XrefRow> overlapped = new ArrayList<>();
        for (HubStateIndicator state : STATES) {
            overlapped.addAll(versions.getOverlapped(period, state));
        }
        XrefRow matched = period.getPeriodMatched(overlapped);
        if (matched == null && !overlapped.isEmpty()) {
            throw new SipRuntimeException("SIP-14411", input.getSourceKey(), input.getRowidSystem());
        }
        return matched;
    }

    private static void write(ConnectionData connectionData, Deala deala, MrmRepository repos, MrmBaseObject bo,
            BaseObjectRow boRow, XrefRow xref, PutInput input, PutRequest request, PutResponse response)
            throws SQLException, DataAccessException {
        Field hubState = request.getRecord().getField(HUB_STATE_IND);
        HubStateManagerInput hsmInput = new HubStateManagerInput(
                hubState == null ? HubStateIndicator.UNDEFINED : HubStateIndicator.getState(hubState.getValue()),
                HubStateIndicator.fromValue(xref == null ? null : xref.getHubStateIndicator()),
                HubStateIndicator.fromValue(boRow == null ? null : boRow.getHubStateIndicator()), input.getSourceKey(),
                input.getRowidSystem());
        hsmInput.setIncomingRowidXref(xref == null ? null : xref.getRowidXrefAsLong());
        hsmInput.setInteractionId(input.getInteractionId());
        UserData userData = new UserData(boRow != null ? boRow : new BaseObjectRow());
        HubStateManager.put(deala, repos, bo, hsmInput, userData);

        Timestamp now = new Timestamp(System.currentTimeMillis());
        Map<String, Object> audit = new LinkedHashMap<>();
        audit.put("UPDATED_BY", input.getUsername());
        audit.put("LAST_UPDATE_DATE", now);

        String rowid;
        Map<String, Object> boValues = new LinkedHashMap<>(audit);
        boValues.put("LAST_ROWID_SYSTEM", input.getRowidSystem());
        if (boRow == null) {
            rowid = StringUtil.padRowid(Long.toString(IdGenerator.getInstance().nextValue(deala.getConnection())));
            boValues.put("ROWID_OBJECT", rowid);
            boValues.put("CREATOR", input.getUsername());
            boValues.put("CREATE_DATE", now);
            boValues.put("HUB_STATE_IND", userData.getBoHubState().getValue());
            boValues.putAll(input.getValues());
            deala.insert(bo.getName(), boValues);
        } else {
            rowid = boRow.getRowidObject().toString();
            if (userData.getXrefHubState().isActive()) {
                boValues.putAll(input.getValues());
            }
            deala.updateRow(bo.getName(), boValues, "ROWID_OBJECT", rowid);
        }

        Map<String, Object> xrefValues = new LinkedHashMap<>(audit);
        xrefValues.put("SRC_LUD", now);
        xrefValues.putAll(input.getValues());
        xrefValues.putAll(input.getXrefValues());
        Object rowidXref;
        if (xref == null) {
            rowidXref = IdGenerator.getInstance().nextValue(deala.getConnection());
            xrefValues.put("ROWID_XREF", rowidXref);
            xrefValues.put("ROWID_OBJECT", rowid);
            xrefValues.put("ORIG_ROWID_OBJECT", rowid);
            xrefValues.put("ROWID_SYSTEM", input.getRowidSystem());
            xrefValues.put("PKEY_SRC_OBJECT", input.getSourceKey());
            xrefValues.put("PERIOD_START_DATE", input.getPeriodStartDate());
            xrefValues.put("PERIOD_END_DATE", input.getPeriodEndDate());
            xrefValues.put("HUB_STATE_IND", userData.getXrefHubState().getValue());
            xrefValues.put("INTERACTION_ID", input.getInteractionId());
            xrefValues.put("CREATOR", input.getUsername());
            xrefValues.put("CREATE_DATE", now);
            deala.insert(bo.getName() + "_XREF", xrefValues);
        } else {
            rowidXref = xref.getRowidXref();
            deala.updateRow(bo.getName() + "_XREF", xrefValues, "ROWID_XREF", rowidXref);
        }
        if (BooleanUtil.isTrue(bo.getTable().getHistoryIndicator())) {
            BaseObjectQueries.copyXrefToHistory(deala, bo.getName(), rowidXref, now);
            BaseObjectQueries.copyRecordToHistory(deala, bo.getName(), rowid, now);
        }

        RecordKey key = new RecordKey();
        key.setRowid(rowid.trim());
        key.setSystemName(request.getRecordKey().getSystemName());
        key.setSourceKey(input.getSourceKey());
        key.setRowidXref(rowidXref.toString());
        response.setRecordKey(key);
    }
}

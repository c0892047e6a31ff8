/*
 * Reads one base object record, named by the rowid that table() resolves from the request's key,
 * straight from the ORS tables over one connection, and builds a GetResponse of generic records.
 * getRequestedResourceList and process read the same RecordTypes: the first adds a secured
 * resource for each kind of row the types ask for, and the second reads only those kinds. Each row
 * becomes a record through the static record method, which GetSearchResultsProcessor also uses for
 * its pages.
 */
package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sam.SecureResource;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordTypes;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Answers a GetRequest with the rows of one base object record, read from the ORS tables: the base
 * object row, then as the record types ask its cross-reference rows by state (_XREF), its history
 * rows (_HIST) and the history of its cross-reference rows (_HXRF). With an effective date only the
 * cross-reference rows in effect at the date are returned, and none at all when the record has
 * rows but none in effect then.
 */
public class GetProcessor extends RequestProcessorAdaptor {

    @Override
    protected PrivilegeType getPrivilegeType() {
        // Only reads tables, so READ is the privilege checked against every resource in the list.
        return PrivilegeType.READ;
    }

    /**
     * The base object, and the cross-reference, history and cross-reference history of its rows
     * when the record types ask for them.
     */
    @Override
    protected List<SecureResource> getRequestedResourceList(QuanotroRequest request) {
        // Starts from the adaptor's resources, which this class does not change.
        List<SecureResource> resources = super.getRequestedResourceList(request);
        RecordTypes types = ((GetRequest) request).getRecordTypes();
        // With no record types, or on a table other than a base object, no extra resource is
        // added.
        if (types != null && table().isBaseObject()) {
            String tableName = table().table().getPhysicalName();
            // One XREF resource covers the active, pending and deleted cross-reference rows,
            // because all three come from the same _XREF table.
            if (types.isXrefType() || types.isPendingXrefType() || types.isDeletedXrefType()) {
                resources.add(new SecureResource(makeResourceUid(QuanotroObjectType.XREF.makeUid(tableName))));
            }
            if (types.isHistoryType()) {
                resources.add(new SecureResource(makeResourceUid(QuanotroObjectType.HISTORY.makeUid(tableName))));
            }
            if (types.isXrefHistoryType()) {
                resources.add(new SecureResource(makeResourceUid(QuanotroObjectType.XREF_HISTORY.makeUid(tableName))));
            }
        }
        return resources;
    }

    /**
     * @throws SipRuntimeException SIP-14404 when the key names no record, SIP-14131 when history is
     *         asked of a base object without it, SIP-14119 when the tables cannot be read
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        GetRequest getRequest = (GetRequest) request;
        // Rejected before any table is read, since the _XREF, _HIST and _HXRF tables exist only
        // for base objects.
        if (!table().isBaseObject()) {
            throw SipRuntimeException.createNotExternalized("QuanotroObjectType not supported for this operation: " //$NON-NLS-1$
                    + getRequest.getQuanotroObjectUid(), table(), null);
        }
        String tableName = table().table().getPhysicalName();
        // A missing RecordTypes is replaced by a default one, so the checks below need no null
        // test.
        RecordTypes types = getRequest.getRecordTypes() == null ? new RecordTypes() : getRequest.getRecordTypes();
        // History is refused unless the base object's history indicator is true.
        if (types.isHistoryType() && !BooleanUtil.isTrue(table().baseObject().getMetaData().getHistoryIndicator())) {
            throw new SipRuntimeException("SIP-14131", tableName, null, null);
        }
        String rowid = table().rowid();
        // A null rowid means the key resolved to no record; the error then carries the key alone.
        if (rowid == null) {
            throw new SipRuntimeException("SIP-14404", null, getRequest.getRecordKey());
        }
        GetResponse response = new GetResponse();
        // The connection is closed when the read ends, whichever way it ends.
        try (Connection connection = getConnectionData().getDatabaseConnection()) {
            Deala deala = new Deala(connection);
            String select = "SELECT * FROM " + tableName + " WHERE ROWID_OBJECT = ?";
            // This first query only proves the record exists; an empty result is SIP-14404 with
            // the rowid.
            List<Map<String, Object>> rows = deala.queryRows(select, rowid);
            if (rows.isEmpty()) {
                throw new SipRuntimeException("SIP-14404", rowid, getRequest.getRecordKey());
            }
            RecordKey recordKey = new RecordKey();
            // The key is set before the filter and effective-date checks, so even an empty
            // response names the record; the rowid is trimmed, the system name and source key are
            // echoed from the request.
            recordKey.setRowid(rowid.trim());
            recordKey.setSystemName(getRequest.getRecordKey().getSystemName());
            recordKey.setSourceKey(getRequest.getRecordKey().getSourceKey());
            response.setRecordKey(recordKey);
            if (StringUtils.isNotBlank(getRequest.getDataFilter())) {
                // The data filter is added as one more condition on the same row; when it rules
                // the row out, the response holds the key and no records.
                rows = deala.queryRows(select + " AND (" + getRequest.getDataFilter() + ")", rowid);
                if (rows.isEmpty()) {
                    return response;
                }
            }
            // LinkedHashMap keeps the ROWID_XREF order and pairs each XrefRow with the full column
            // map read, so the returned records carry every column.
            Map<XrefRow, Map<String, Object>> xrefValues = new LinkedHashMap<>();
            for (Map<String, Object> values : deala.queryRows("SELECT * FROM " + tableName
                    + "_XREF WHERE ROWID_OBJECT = ? ORDER BY ROWID_XREF", rowid)) {
                XrefRow xref = new XrefRow();
                values.forEach(xref::set);
                xrefValues.put(xref, values);
            }
            List<XrefRow> xrefs = new ArrayList<>(xrefValues.keySet());
            // With no cross-reference rows the effective date is ignored and the base object row
            // can still be returned.
            if (getRequest.getEffectiveDate() != null && !xrefs.isEmpty()) {
                Timestamp effectiveDate = new Timestamp(getRequest.getEffectiveDate().getTime());
                List<XrefRow> inEffect = new ArrayList<>();
                for (XrefRow xref : xrefs) {
                    if (xref.isIncludesEffectiveDate(effectiveDate)) {
                        inEffect.add(xref);
                    }
                }
                // Rows exist but none is in effect at the date, so nothing is returned but the
                // key.
                if (inEffect.isEmpty()) {
                    return response;
                }
                String smosRowid = HubStateUtil.getSmosId(getRepository().getSystems());
                // The aggregate dates are worked out from all the cross-reference rows, not only
                // those in effect; for example, with three rows and one in effect, all three go to
                // VersioningUtil before xrefs is cut down to the one.
                response.setAggregatePeriodStartDate(VersioningUtil.calculateAggregateStartDate(xrefs, effectiveDate,
                        smosRowid, false));
                response.setAggregatePeriodEndDate(VersioningUtil.calculateAggregateEndDate(xrefs, effectiveDate,
                        smosRowid, false));
                xrefs = inEffect;
            }
            if (types.isBaseObjectType()) {
                // rows holds the filtered query's result when a data filter was given, and its
                // first row is the record.
                response.getRecords().add(record(QuanotroObjectType.BASE_OBJECT.makeUid(tableName), rows.get(0)));
            }
            for (XrefRow xref : xrefs) {
                // A null hub state indicator counts as ACTIVE; a row is returned only when its
                // state matches a record type that was asked for.
                HubStateIndicator state = xref.getHubStateIndicator() == null ? HubStateIndicator.ACTIVE
                        : HubStateIndicator.fromValue(xref.getHubStateIndicator());
                if ((state == HubStateIndicator.ACTIVE && types.isXrefType())
                        || (state == HubStateIndicator.PENDING && types.isPendingXrefType())
                        || (state == HubStateIndicator.DELETED && types.isDeletedXrefType())) {
                    response.getRecords().add(record(QuanotroObjectType.XREF.makeUid(tableName), xrefValues.get(xref)));
                }
            }
            if (types.isHistoryType()) {
                // History rows come oldest first by HIST_CREATE_DATE; the cross-reference history
                // is grouped by ROWID_XREF, then by date.
                addRecords(response, QuanotroObjectType.HISTORY.makeUid(tableName), deala.queryRows("SELECT * FROM "
                        + tableName + "_HIST WHERE ROWID_OBJECT = ? ORDER BY HIST_CREATE_DATE", rowid));
            }
            if (types.isXrefHistoryType()) {
                addRecords(response, QuanotroObjectType.XREF_HISTORY.makeUid(tableName), deala.queryRows("SELECT * FROM "
                        + tableName + "_HXRF WHERE ROWID_OBJECT = ? ORDER BY ROWID_XREF, HIST_CREATE_DATE", rowid));
            }
        } catch (SQLException | DataAccessException e) {
            // A SipRuntimeException raised inside, such as SIP-14404, is not caught here and
            // passes through unchanged.
            throw new SipRuntimeException("SIP-14119", tableName, null, e);
        }
        return response;
    }

    private static void addRecords(GetResponse response, String uid, List<Map<String, Object>> rows) {
        for (Map<String, Object> values : rows) {
            response.getRecords().add(record(uid, values));
        }
    }

    /**
     * @return a record of the object of the uid with a field for each column of the row, in the
     *         row's order
     */
    static Record record(String uid, Map<String, Object> values) {
        // The object uid given marks the kind of row, so callers tell base object, XREF and
        // history records apart by it.
        Record record = new Record();
        record.setQuanotroObjectUid(uid);
        values.forEach((column, value) -> record.setField(new Field(column, value)));
        return record;
    }
}

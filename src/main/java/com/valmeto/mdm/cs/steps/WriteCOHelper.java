package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.QuanotroUID;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.DeleteRequest;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;
import com.quanotro.sif.message.mrm.PutRequest;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the SIF keys, fields and requests of a composite-object write from the nodes of the
 * object and their CO elements.
 */
public class WriteCOHelper {

    /**
     * What a write does to the record of a node.
     */
    public enum Actions {
        CREATE, UPDATE, DELETE, DISASSOCIATE
    }

    /**
     * @return the key of the node's record: its rowid (rowidObject, else key/rowid), the source key
     *         of its key, and the system of its key, else the system given
     */
    public static RecordKey getRecordKey(Simple simple, DataObject dataObject, String systemName) {
        return getRecordKey(simple, dataObject, systemName, null);
    }

    /**
     * As getRecordKey(simple, dataObject, systemName), reading a deleted node's values as they were
     * before the change summary logged its delete.
     */
    public static RecordKey getRecordKey(Simple simple, DataObject dataObject, String systemName,
            ChangeSummary changeSummary) {
        RecordKey recordKey = new RecordKey();
        String rowid = (String) value(dataObject, "rowidObject", changeSummary);
        DataObject key = (DataObject) value(dataObject, "key", changeSummary);
        if (key != null) {
            if (rowid == null) {
                rowid = (String) value(key, "rowid", changeSummary);
            }
            recordKey.setSourceKey((String) value(key, "sourceKey", changeSummary));
            String keySystem = (String) value(key, "systemName", changeSummary);
            if (keySystem != null) {
                systemName = keySystem;
            }
        }
        recordKey.setRowid(StringUtils.isBlank(rowid) ? null : rowid.trim());
        recordKey.setSystemName(systemName);
        return recordKey;
    }

    /**
     * @return the SIF key of the CO key: its rowid, source key, and its system else the one given
     */
    public static RecordKey getRecordKey(Key key, String systemName) {
        RecordKey recordKey = new RecordKey();
        if (key != null) {
            recordKey.setRowid(StringUtils.isBlank(key.getRowid()) ? null : key.getRowid().trim());
            recordKey.setSourceKey(key.getSourceKey());
            systemName = key.getSystemName() != null ? key.getSystemName() : systemName;
        }
        recordKey.setSystemName(systemName);
        return recordKey;
    }

    private static Object value(DataObject dataObject, String name, ChangeSummary changeSummary) {
        Property property = dataObject.getInstanceProperty(name);
        if (property == null) {
            return null;
        }
        if (changeSummary != null && changeSummary.isDeleted(dataObject)) {
            ChangeSummary.Setting old = changeSummary.getOldValue(dataObject, property);
            if (old != null) {
                return old.isSet() ? old.getValue() : null;
            }
        }
        return dataObject.isSet(property) ? dataObject.get(property) : null;
    }

    /**
     * @return the name of the system the write puts for: the one given, else the repository's
     *         default (admin) system
     */
    public static String getSystemName(MrmRepository repository, String systemName) {
        if (systemName != null) {
            return systemName;
        }
        for (MrmSystem system : repository.getSystems()) {
            if (system.isDefaultSystem()) {
                return system.getName();
            }
        }
        return null;
    }

    /**
     * A put of the record for the key, into the element's base object; a new record without a
     * source key has one generated; the timeline's period bounds the version put.
     */
    public static PutRequest createPutRequest(RecordKey recordKey, Record record, Simple simple, boolean newBo,
            TimelineRequest timeline) {
        PutRequest putRequest = new PutRequest();
        record.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        putRequest.setRecordKey(recordKey);
        putRequest.setRecord(record);
        if (newBo && recordKey.getSourceKey() == null && recordKey.getRowid() == null) {
            putRequest.setGenerateSourceKey(true);
        }
        EffectivePeriod period = timeline == null ? null : timeline.getEffectivePeriod();
        if (period != null && simple.getHubObject().isVersionEnabled()) {
            putRequest.setPeriodStartDate(period.getStartDate());
            putRequest.setPeriodEndDate(period.getEndDate());
        }
        return putRequest;
    }

    /**
     * A delete of the node's record, by its key as it was before the change summary logged its
     * delete; the period, when given, bounds the version deleted.
     */
    public static DeleteRequest createDeleteRequest(ChangeSummary changeSummary, DataObject dataObject, Simple simple,
            String systemName, EffectivePeriod effectivePeriod) {
        DeleteRequest deleteRequest = new DeleteRequest();
        deleteRequest.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        RecordKey recordKey = getRecordKey(simple, dataObject, systemName, changeSummary);
        if (effectivePeriod != null) {
            recordKey.setPeriodStartDate(effectivePeriod.getStartDate());
            recordKey.setPeriodEndDate(effectivePeriod.getEndDate());
        }
        deleteRequest.getRecordKeys().add(recordKey);
        return deleteRequest;
    }

    /**
     * @return the field of the column with the value; the period of a write does not change it
     */
    public static Field createField(QuanotroUID column, Object value, EffectivePeriod effectivePeriod) {
        return new Field(column.getNameSegment(1), value);
    }

    /**
     * @return the field of the CO field's column with the value
     */
    public static Field createField(com.valmeto.mdm.cs.server.invoker.Field field, Object value) {
        return new Field(getFieldColumn(field), value);
    }

    /**
     * @return the name of the CO field's column
     */
    public static String getFieldColumn(com.valmeto.mdm.cs.server.invoker.Field field) {
        return field.getColumn().getNameSegment(1);
    }

    /**
     * Gives each column the element's static filter holds to one value that value, unless the
     * record sets it, so that the record written is one the element reads.
     */
    public static void processFieldsWithFilters(Simple simple, DataObject dataObject, Record record) {
        for (com.valmeto.mdm.cs.server.invoker.Field field : simple.getFields()) {
            Filter filter = field.getFilter();
            if (filter != null && filter.getOperator() == Filter.Operator.IN && filter.getValues().size() == 1) {
                String column = getFieldColumn(field);
                if (!record.hasField(column)) {
                    record.setField(new Field(column, filter.getValues().iterator().next()));
                }
            }
        }
    }

    /**
     * Reads the record of the key through the SIF Get and gives the value of its column.
     *
     * @throws StepException SIP-40609 when the record is not found
     */
    public Object getValueForColumnByGetApi(StepContext stepContext, RecordKey recordKey, Simple simple,
            String columnName) throws StepException {
        GetRequest getRequest = new GetRequest();
        getRequest.setRecordKey(recordKey);
        getRequest.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        GetResponse getResponse = (GetResponse) stepContext.getSif().call(getRequest);
        List<Record> records = getResponse.getRecords();
        if (records.isEmpty()) {
            throw new StepException("SIP-40609", null);
        }
        Field field = records.get(0).getField(columnName);
        return field == null ? null : field.getValue();
    }
}

package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.TableType;
import com.valmeto.mdm.cs.steps.merge.ParentRowAndChildIdsHolder;
import com.valmeto.mdm.dba.deala.Row;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows read for one base object record: the records of a read (the first is the base object
 * record), the rows of its base object and system tables by table type, the row of its BVT
 * calculation and its effective period.
 */
public class BoStorage implements RecordStorage {

    private final List<Record> records;

    private final Map<TableType, List<? extends Row>> rows = new EnumMap<>(TableType.class);

    private Row bvtRow;

    private EffectivePeriod effectivePeriod;

    private Map<String, String> sourcesToTarget = Collections.emptyMap();

    private Map<String, List<ParentRowAndChildIdsHolder>> mergeOrigin = Collections.emptyMap();

    public BoStorage(Record record) {
        this(Collections.singletonList(record));
    }

    public BoStorage(List<Record> records) {
        this.records = records;
    }

    @Override
    public Record getBoRecord() {
        return records.isEmpty() ? null : records.get(0);
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * @return the trimmed ROWID_OBJECT of the base object record, null when it has none
     */
    public String getRowidObject() {
        Record record = getBoRecord();
        Field field = record == null ? null : record.getField("ROWID_OBJECT");
        return field == null || field.getValue() == null ? null : field.getValue().toString().trim();
    }

    /**
     * @return the rows of the table of the type read for the record, empty when none were read
     */
    public List<? extends Row> getRows(TableType tableType) {
        List<? extends Row> typeRows = rows.get(tableType);
        return typeRows == null ? Collections.<Row>emptyList() : typeRows;
    }

    public void setRows(TableType tableType, List<? extends Row> typeRows) {
        rows.put(tableType, typeRows);
    }

    /**
     * @return the record's own row of its base object table, null when it was not read
     */
    public Row getBoRow() {
        List<? extends Row> boRows = getRows(TableType.BASE_OBJECT);
        return boRows.isEmpty() ? null : boRows.get(0);
    }

    public Row getBvtRow() {
        return bvtRow;
    }

    public void setBvtRow(Row bvtRow) {
        this.bvtRow = bvtRow;
    }

    public EffectivePeriod getEffectivePeriod() {
        return effectivePeriod;
    }

    public void setEffectivePeriod(EffectivePeriod effectivePeriod) {
        this.effectivePeriod = effectivePeriod;
    }

    /**
     * @return the rowids of the merge sources of the record, by source rowid; empty by default
     */
    public Map<String, String> getSourcesToTarget() {
        return sourcesToTarget;
    }

    public void setSourcesToTarget(Map<String, String> sourcesToTarget) {
        this.sourcesToTarget = sourcesToTarget == null ? Collections.<String, String>emptyMap()
                : new HashMap<>(sourcesToTarget);
    }

    /**
     * @return for the record and each record merged into it, by rowid, the parents it was read
     *         under before the merge; empty by default
     */
    public Map<String, List<ParentRowAndChildIdsHolder>> getMergeOrigin() {
        return mergeOrigin;
    }

    public void setMergeOrigin(Map<String, List<ParentRowAndChildIdsHolder>> mergeOrigin) {
        this.mergeOrigin = mergeOrigin;
    }
}

package com.valmeto.mdm.cs.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.BoStorage;
import com.valmeto.mdm.cs.steps.IRecordStorage;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.Field;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the rows of a base object and of its system tables (cross-reference, cross-reference
 * history, match) for a set of ids, as its data decision allows. The rows of a table are keyed by
 * ROWID_OBJECT; when the loader's element is a constrained CO node stored in the base object, its
 * base object rows are keyed by the constraint's child column, the id of the parent record, so
 * that the rows of the node are loaded for a list of parent ids. Each SELECT binds the ids.
 */
public class DataLoader {

    private static final String ROWID_OBJECT = "ROWID_OBJECT";

    private final StepContext stepContext;

    private MrmRepository mrmRepository;

    private Simple simple;

    private DataDecision dataDecision;

    private CoFilterNode coFilterNode;

    private int defailtPageSize = 10;

    private Date historyDate;

    public DataLoader(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public DataLoader setMrmRepository(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
        return this;
    }

    public DataLoader setSimple(Simple simple) {
        this.simple = simple;
        return this;
    }

    public DataLoader setDataDecision(DataDecision dataDecision) {
        this.dataDecision = dataDecision;
        return this;
    }

    public DataLoader setCoFilterNode(CoFilterNode coFilterNode) {
        this.coFilterNode = coFilterNode;
        return this;
    }

    public CoFilterNode getCoFilterNode() {
        return coFilterNode;
    }

    /**
     * The number of rows of each system table kept for one record.
     */
    public DataLoader setDefailtPageSize(int defailtPageSize) {
        this.defailtPageSize = defailtPageSize;
        return this;
    }

    /**
     * With a date, the records take the values their history held at it, and the cross-reference
     * history keeps only rows changed up to it.
     */
    public DataLoader setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
        return this;
    }

    /**
     * Loads the tables of the base object for the loaded records, by their rowids, and puts each
     * record's rows of each table into its storage (up to the page size per system table). Storages
     * that are no BoStorage are returned as they are.
     *
     * @return the storages given
     */
    public List<IRecordStorage> loadData(MrmBaseObject bo, List<IRecordStorage> loadedBos) throws DataAccessException {
        Set<String> rowids = new LinkedHashSet<>();
        for (IRecordStorage storage : loadedBos) {
            if (storage instanceof BoStorage && ((BoStorage) storage).getRowidObject() != null) {
                rowids.add(((BoStorage) storage).getRowidObject());
            }
        }
        Table<TableType, String, List<? extends Row>> table = loadData(bo, rowids);
        if (historyDate != null && BooleanUtil.isTrue(bo.getTable().getHistoryIndicator())) {
            setHistoryValues(bo, loadedBos);
        }
        for (IRecordStorage storage : loadedBos) {
            if (storage instanceof BoStorage) {
                BoStorage boStorage = (BoStorage) storage;
                for (TableType tableType : table.rowKeySet()) {
                    List<? extends Row> rows = table.get(tableType, boStorage.getRowidObject());
                    if (rows != null) {
                        boStorage.setRows(tableType, tableType == TableType.BASE_OBJECT || rows.size() <= defailtPageSize
                                ? rows : rows.subList(0, defailtPageSize));
                    }
                }
            }
        }
        return loadedBos;
    }

    /**
     * Gives each record the values its history table (_HIST) held at the history date: those of
     * its newest history row made at or before the date, or none at all when it has no such row,
     * as the record did not exist then.
     */
    private void setHistoryValues(MrmBaseObject bo, List<IRecordStorage> loadedBos) throws DataAccessException {
        ConnectionData connectionData = stepContext.getConnectionData();
        Connection connection = connectionData.getDatabaseConnection();
        try {
            Deala deala = new Deala(connection);
            String sql = "SELECT * FROM " + bo.getName() + "_HIST WHERE ROWID_OBJECT = ? AND HIST_CREATE_DATE <= ?"
                + " ORDER BY HIST_CREATE_DATE DESC";
            for (IRecordStorage storage : loadedBos) {
                if (!(storage instanceof BoStorage) || ((BoStorage) storage).getRowidObject() == null) {
                    continue;
                }
                Row row = deala.querySingleRow(null, sql, storage.getBoRecord().getField(ROWID_OBJECT).getValue(),
                    new java.sql.Timestamp(historyDate.getTime()));
                for (Field field : storage.getBoRecord().getFields()) {
                    field.setValue(row == null ? null : row.get(field.getName()));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, e.getMessage());
        } finally {
            connectionData.endDatabaseConnectionQuietly(connection);
        }
    }

    /**
     * @return the rows of each table that the decision loads, by table type and id
     */
    public Table<TableType, String, List<? extends Row>> loadData(MrmBaseObject bo, Set<String> ids)
        throws DataAccessException {
        Table<TableType, String, List<? extends Row>> result = HashBasedTable.create();
        if (ids.isEmpty()) {
            return result;
        }
        ConnectionData connectionData = stepContext.getConnectionData();
        Connection connection = connectionData.getDatabaseConnection();
        try {
            Deala deala = new Deala(connection);
            for (TableType tableType : new TableType[] {TableType.BASE_OBJECT, TableType.XREF, TableType.XREF_HISTORY,
                TableType.MATCHED}) {
                if (dataDecision == null || !dataDecision.isLoad(tableType)) {
                    continue;
                }
                String tableName = bo.getName() + tableType.getTableSuffix();
                if (getMrmRepository().findTableByName(tableName) == null) {
                    continue;
                }
                String keyColumn = getKeyColumn(bo, tableType);
                SelectStatementBuilder builder = SqlBuilderFactory.createInstance(connectionData.getDatabaseType())
                    .createSelectStatementBuilder();
                builder.addToSelectList("*");
                builder.addToFromList(new com.torsanor.util.database.sql.Table(tableName, "t"));
                builder.getWhereClause().addInComparison(new SimpleColumn("t", keyColumn), ids.size());
                List<Object> params = new ArrayList<>(ids);
                if (tableType == TableType.XREF_HISTORY && historyDate != null) {
                    builder.getWhereClause().addToClause(" AND t.LAST_UPDATE_DATE <= ?");
                    params.add(new java.sql.Timestamp(historyDate.getTime()));
                }
                String sql = builder.toString() + " ORDER BY t." + keyColumn
                    + (tableType == TableType.BASE_OBJECT ? ", t." + ROWID_OBJECT : "");
                Class<? extends Row> rowClass = tableType == TableType.XREF ? XrefRow.class : Row.class;
                for (Row row : deala.typedQuery(null, rowClass, sql, params.toArray())) {
                    Object key = row.get(keyColumn);
                    String id = key == null ? null : key.toString().trim();
                    if (id == null || tableType == TableType.XREF && !dataDecision.isLoad((XrefRow) row)) {
                        continue;
                    }
                    @SuppressWarnings("unchecked")
                    List<Row> rows = (List<Row>) result.get(tableType, id);
                    if (rows == null) {
                        rows = new ArrayList<>();
                        result.put(tableType, id, rows);
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, e.getMessage());
        } finally {
            connectionData.endDatabaseConnectionQuietly(connection);
        }
        return result;
    }

    /**
     * The base object rows of a constrained node stored in the base object are keyed by the
     * constraint's child column; all other rows by ROWID_OBJECT.
     */
    private String getKeyColumn(MrmBaseObject bo, TableType tableType) {
        if (tableType == TableType.BASE_OBJECT && simple instanceof Constrained) {
            Constrained constrained = (Constrained) simple;
            if (bo.getName().equals(constrained.getChildTable().getName())
                && !bo.getName().equals(constrained.getParentTable().getName())) {
                return constrained.getChildColumn().getNameSegment(1);
            }
        }
        return ROWID_OBJECT;
    }

    private MrmRepository getMrmRepository() {
        return mrmRepository != null ? mrmRepository : stepContext.getMrmRepository();
    }

}

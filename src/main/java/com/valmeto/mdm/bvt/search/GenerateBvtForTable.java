/*
 * Computes winning column values for a list of base-object row ids and appends one parameter map
 * per row to a flyover insert batch for a named BVT table. process opens a connection, initConfig
 * loads table metadata, trust settings and foreign keys, loadWorkspace reads the base-object rows
 * and, when a history date was given, their history cross-reference rows, and generateBvtForTable
 * builds the values. The insert statement is built once per FlyoverData by getBatchSql, which also
 * fills the column-to-parameter index map that every value map relies on. Most working state lives
 * in fields filled during process.
 */
package com.valmeto.mdm.bvt.search;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.api.FksValueProcessor;
import com.valmeto.mdm.api.ForeignKey;
import com.valmeto.mdm.api.getonehop.FlyoverData;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.MrmTableQueryHelper;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.bvt.BvtHelper;
import com.valmeto.mdm.bvt.TrustWinner;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.HubStateIndicator;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculate BVT values for table.
 */
public class GenerateBvtForTable {
    public static final long GEN_FOR_SEARCH_THRESHOLD = 10000 + 1;

    /**
     * Turned on by the constructor when a history date is given; it makes loadWorkspace also read
     * history rows.
     */
    boolean useHxrf = false;
    MrmTable boTable = null;
    private MrmTable xrefMrmTable;
    private boolean versioning = false;
    private Map<String, ForeignKey> foreignKeyByColumnName;
    private Map<String, MrmSystemColumnTrust> mrmTrustSettings;
    private MrmRepository repository;
    String bvtTableName = null;
    Timestamp historyDate = null;
    Timestamp effectiveDate = null;
    /**
     * History rows grouped by rowid object, filled by loadWorkspace and read per base object
     * during generation.
     */
    Map<Object, List<XrefRow>> historyXrefMap = new HashMap<Object, List<XrefRow>>();
    /**
     * One-based statement parameter position per column name; only getBatchSql fills it.
     */
    Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();
    public List<BaseObjectRow> boList;
    public List<XrefRow> historyXrefs;
    /**
     * Holds the winners of the base object last processed and is overwritten on each loop pass.
     */
    public List<TrustWinner> winners;
    private boolean isHmBo;
    private String smosId;
    private List<String> rowidObjects;
    private ConnectionData connData;

    /**
     * Create the object which will calculate BVT values for a given RowIDs of a specified table.
     * 
     * @param bvtName name of the BVT table in which calculated values will be inserted
     * @param rowidObjectList string list of RowIds
     * @param repos metadata of MDM
     * @param mrmTable base object table of which values will be calculated
     * @param effDate effective date of data retrieval
     * @param histDate history date of data retrieval
     * @param connectionData connection data for db 
     * @throws Exception
     */
    public GenerateBvtForTable(String bvtName, List<String> rowidObjectList, MrmRepository repos, MrmTable mrmTable,
            boolean isCommit, Date effDate, Date histDate,
            ConnectionData connectionData)
            throws Exception {
        // The constructor only stores its arguments; no database work happens until process.
        boTable = mrmTable;
        bvtTableName = bvtName;
        rowidObjects = rowidObjectList;
        if (effDate != null) {
            // A null effective date stays null here and may be set to the current time during
            // generation.
            effectiveDate = new Timestamp(effDate.getTime());
        }
        if (histDate != null) {
            historyDate = new Timestamp(histDate.getTime());
            useHxrf = true;
        }
        repository = repos;
        connData = connectionData;
    }

    protected void initConfig(MrmRepository repos) {
        // The cross-reference table is looked up by the base table name with _XREF appended.
        xrefMrmTable = repos.findTableByName(boTable.getName() + "_XREF");
        versioning = boTable.getTable().getVersioningInd();
        if (!versioning) {
            // Without versioning any given effective date is dropped, so calculations run without
            // one.
            effectiveDate = null;
        }
        foreignKeyByColumnName = MetaDataUtils.loadParentForeignKeys(repos, boTable);
        mrmTrustSettings = MetaDataUtils.getTrustSettingsForColumns(repos, boTable.getNonSystemColumns());
        isHmBo = boTable.isHmTable();
        // The state-management system id is looked up only when isHmTable is true; otherwise it
        // stays null.
        smosId = isHmBo ? HubStateUtil.getSmosId(repos.getSystems()) : null;
    }

    private void loadWorkspace(Deala deala) throws Exception {
        // With no row ids nothing is loaded and boList stays null, so generation adds no values.
        if (rowidObjects == null || rowidObjects.isEmpty()) {
            return;
        }
        boList = BaseObjectQueries.findBaseObjectByRowids(
                null,
                deala,
                boTable.getName(),
                TableType.XREF,
                null,
                rowidObjects.toArray(new String[rowidObjects.size()]));
        if (boList != null && !boList.isEmpty()) {
            if (useHxrf) {
                historyXrefs = BaseObjectQueries.findXrefHistoryByPeriod(null, deala, new MrmTableQueryHelper(boTable),
                        rowidObjects, historyDate, null);
                //Check that hxref data is loaded correctly
                if (historyXrefs != null) {
                    for (XrefRow histRow : historyXrefs) {
                        // Starts an empty list the first time a rowid object is seen, so each
                        // object's history rows gather in one list in query order.
                        if (!historyXrefMap.containsKey(histRow.getRowidObject())) {
                            historyXrefMap.put(histRow.getRowidObject(), new ArrayList<XrefRow>());
                        }
                        List<XrefRow> xrefs = historyXrefMap.get(histRow.getRowidObject());
                        xrefs.add(histRow);
                    }
                } else {
                    // A null history result is reported with the same error and row id list as a
                    // missing base object.
                    throw new DataAccessException("SIP-22130", rowidObjects, null, null);
                }
            }
        } else {
            // An empty or null base-object result stops processing with a DataAccessException
            // carrying the row ids.
            throw new DataAccessException("SIP-22130", rowidObjects, null, null);
        }
    }

    /**
     * Process passed rowid list, calculate BVT for base object with given rowids and add calculated values
     * to the flyover data.
     * 
     * @param flyoverData
     * @return BVT table name.
     * @throws Exception
     */
    public String process(FlyoverData flyoverData) throws Exception {
        // try-with-resources closes the connection when generation ends, on success or failure.
        try (Connection dealaConnection = connData.getDatabaseConnection()) {
            //Create deala connection from the passed connection without opening any additional connections.
            Deala deala = new Deala(dealaConnection, repository);
            // initConfig must come first, since loading and generation read the tables, versioning
            // flag and trust settings it sets.
            initConfig(repository);
            loadWorkspace(deala);
            return generateBvtForTable(deala, flyoverData);
        }
    }

    /**
     * Generate BVT for current table.
     * 
     * @return BVT table name.
     */
    private String generateBvtForTable(Deala deala, FlyoverData flyoverData) throws Exception {
        // A versioned table with no effective date uses the current time, fixed once for all rows
        // of this call.
        if (versioning && effectiveDate == null) {
            effectiveDate = new Timestamp(System.currentTimeMillis());
        }
        BvtHelper bvt = new BvtHelper(mrmTrustSettings, boTable, xrefMrmTable);
        List<String> tempBvtColNames;
        String sqlStatement;

        if (boList != null && boList.size() > 0) {
            List<XrefRow> xrefs;
            List<BaseObjectRow> bobjs;
            for (BaseObjectRow boRow : boList) {
                // History rows are used only when a history date is set and the table is
                // versioned; with versioning off the base object row itself is the input even if
                // history rows were loaded.
                if (historyDate != null && versioning) {
                    xrefs = historyXrefMap.get(boRow.getRowidObject());
                    // A base object with no history rows is skipped and adds nothing to the batch.
                    if (xrefs == null) {
                        continue;
                    }
                    winners =
                            bvt.calculateTrustWinners(xrefs, effectiveDate, historyDate,
                                    HubStateIndicator.PENDING.getValue());
                } else {
                    bobjs = Collections.singletonList(boRow);
                    winners =
                            bvt.calculateTrustWinners(bobjs, effectiveDate,
                                    HubStateIndicator.PENDING.getValue());
                }
                FksValueProcessor.processFKValues(winners, foreignKeyByColumnName, deala);
                // Hub state is adjusted on boRow after winners are found, so columns without a
                // winner that are later read from boRow see the adjusted values.
                HubStateUtil.overrideBoHubState(boRow, smosId, isHmBo, effectiveDate, historyDate);
                HubStateUtil.confirmActiveBoHubState(boRow, effectiveDate, historyDate);
                if (winners != null && winners.size() > 0) {
                    tempBvtColNames = GenerateBvtForTable.getTempBvtColumnNames(boTable);
                    // The statement is built only for the first row that has winners; later rows
                    // reuse the stored SQL.
                    if (flyoverData.getInsertSql() == null) {
                        sqlStatement = getBatchSql(bvtTableName, tempBvtColNames);
                        flyoverData.setInsertSql(sqlStatement);
                    }

                    Map<String, Object> winnerColsMap = new HashMap<String, Object>();
                    for (TrustWinner winner : winners) {
                        winnerColsMap.put(winner.getColumnName(), winner.getWinValue());
                    }
                    Map<Integer, Object> valuesMap = new HashMap<Integer, Object>(tempBvtColNames.size());
                    for (String columnName : tempBvtColNames) {
                        // Each column takes the winner value when one exists, otherwise the value
                        // from boRow; for example, if winners cover only a name column,
                        // ROWID_OBJECT comes from boRow.
                        if (winnerColsMap.containsKey(columnName)) {
                            valuesMap.put(columnIndexMap.get(columnName), winnerColsMap.get(columnName));
                        } else {
                            valuesMap.put(columnIndexMap.get(columnName), boRow.get(columnName));
                        }
                    }
                    // The map is keyed by parameter position, not column name, so it lines up with
                    // the placeholders of the insert statement.
                    flyoverData.getValues().add(valuesMap);
                }
            }
        }
        return bvtTableName;
    }

    /**
     * For columns A and B on table T this returns INSERT INTO T(A, B) VALUES (? , ? ) and records
     * A at 1 and B at 2 in columnIndexMap.
     */
    private String getBatchSql(String bvtTable, List<String> columns) throws Exception {
        int indx = 0;
        StringBuffer columnsBuffer = new StringBuffer("(");
        StringBuffer valuesBuffer = new StringBuffer(" VALUES (");
        String sqlStatement = "INSERT INTO " + bvtTable;

        for (String columnName : columns) {
            if (indx != 0) {
                columnsBuffer.append(", ");
                valuesBuffer.append(", ");
            }
            columnsBuffer.append(columnName);
            valuesBuffer.append("? ");

            // Incremented before the put, so positions start at 1 as statement parameters do.
            indx++;
            columnIndexMap.put(columnName, indx);
        }
        columnsBuffer.append(")");
        valuesBuffer.append(")");

        return (sqlStatement + columnsBuffer.toString() + valuesBuffer.toString());
    }

    /**
     * Lists 14 fixed system column names followed by the table's non-system columns in their
     * order; this order sets both the SQL column list and the parameter positions.
     */
    public static List<String> getTempBvtColumnNames(MrmTable mrmBoTable) {
        // Init column list and add system columns
        List<String> bvtColumns = new ArrayList<String>();
        bvtColumns.add("HIST_CREATE_DATE");
        bvtColumns.add("DIRTY_IND");
        bvtColumns.add("INTERACTION_ID");
        bvtColumns.add("DELETED_DATE");
        bvtColumns.add("LAST_ROWID_SYSTEM");
        bvtColumns.add("CONSOLIDATION_IND");
        bvtColumns.add("LAST_UPDATE_DATE");
        bvtColumns.add("DELETED_BY");
        bvtColumns.add("DELETED_IND");
        bvtColumns.add("CREATOR");
        bvtColumns.add("ROWID_OBJECT");
        bvtColumns.add("UPDATED_BY");
        bvtColumns.add("CREATE_DATE");
        bvtColumns.add("HUB_STATE_IND");

        // Retrieve all non-system columns from base table
        List<MrmColumn> nonSystColumns = mrmBoTable.getNonSystemColumns();
        // A null non-system column list leaves only the system columns.
        if (nonSystColumns != null) {
            for (MrmColumn mrmCol : nonSystColumns) {
                bvtColumns.add(mrmCol.getName());
            }
        }
        return bvtColumns;
    }
}

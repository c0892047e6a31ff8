package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.TableType;
import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.api.put.validationrule.ValidationProcessingException;
import com.valmeto.mdm.api.put.validationrule.ValidationRuleConfig;
import com.valmeto.mdm.api.put.validationrule.ValidationRuleUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import java.util.Collection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads base object records with their cross-reference rows.
 */
public final class BaseObjectQueries {

    private BaseObjectQueries() {
    }

    /**
     * @param usage WRITE locks the rows read until the transaction ends; null or READ reads them
     * @param tableName the base object table
     * @param rowsToLoad XREF to load each record's cross-reference rows, by rowid; null for none
     * @param filterClause with rows to load, an SQL condition on the cross-reference table that the
     *        rows loaded meet; null or blank for all
     * @param rowids the rowids of the records; unknown ones are left out
     * @return the records found, in the order of the rowids
     */
    public static List<BaseObjectRow> findBaseObjectByRowids(BackfillUsageType usage, Deala deala, String tableName,
            TableType rowsToLoad, String filterClause, String... rowids) throws SQLException {
        if (rowids.length == 0) {
            return Collections.emptyList();
        }
        String marks = String.join(", ", Collections.nCopies(rowids.length, "?"));
        String lock = deala.forUpdate(usage);
        Map<String, BaseObjectRow> found = new LinkedHashMap<>();
        for (Map<String, Object> values : deala.queryRows("SELECT * FROM " + tableName + " WHERE ROWID_OBJECT IN ("
                + marks + ")" + lock, (Object[]) rowids)) {
            BaseObjectRow row = new BaseObjectRow();
            row.setTableName(tableName);
            values.forEach(row::set);
            found.put(row.getRowidObject().toString().trim(), row);
        }
        if (rowsToLoad == TableType.XREF && !found.isEmpty()) {
            String filter = filterClause == null || filterClause.trim().isEmpty() ? "" : " AND (" + filterClause + ")";
            for (Map<String, Object> values : deala.queryRows("SELECT * FROM " + tableName + "_XREF WHERE ROWID_OBJECT IN ("
                    + marks + ")" + filter + " ORDER BY ROWID_XREF" + lock, (Object[]) rowids)) {
                XrefRow xref = new XrefRow();
                values.forEach(xref::set);
                found.get(xref.getRowidObject().toString().trim()).getXrefRows().add(xref);
            }
            if (deala.getRepository() != null) {
                applyValidationRules(deala, tableName, found.values());
            }
        }
        List<BaseObjectRow> ordered = new ArrayList<>();
        for (String rowid : rowids) {
            BaseObjectRow row = found.get(rowid.trim());
            if (row != null && !ordered.contains(row)) {
                ordered.add(row);
            }
        }
        return ordered;
    }

    /**
     * @return the rowid of the record that has the cross-reference row, or null
     */
    public static String findRowidByXref(Deala deala, String tableName, Long rowidXref) throws SQLException {
        return firstRowid(deala.queryRows("SELECT ROWID_OBJECT FROM " + tableName + "_XREF WHERE ROWID_XREF = ?",
                rowidXref));
    }

    /**
     * @return the rowid of the record that has a cross-reference row of the source key from the
     *         system of the name, or null
     */
    public static String findRowidBySourceKey(Deala deala, String tableName, String systemName, String sourceKey)
            throws SQLException {
        return firstRowid(deala.queryRows("SELECT x.ROWID_OBJECT FROM " + tableName + "_XREF x JOIN C_REPOS_SYSTEM s"
                + " ON s.ROWID_SYSTEM = x.ROWID_SYSTEM WHERE s.SYSTEM_NAME = ? AND x.PKEY_SRC_OBJECT = ?"
                + " ORDER BY x.ROWID_XREF", systemName, sourceKey));
    }

    private static String firstRowid(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(0).get("ROWID_OBJECT").toString().trim();
    }

    /**
     * @return true when the record waits in the base object's match table to be merged
     *         automatically
     */
    public static boolean isBoSetToAutomerge(Deala deala, BaseObjectRow bo) throws SQLException {
        return !deala.queryRows("SELECT ROWID_OBJECT FROM " + bo.getTableName() + "_MTCH WHERE (ROWID_OBJECT = ? OR "
                + "ROWID_OBJECT_MATCHED = ?) AND AUTOMERGE_IND = 1", bo.getRowidObject(), bo.getRowidObject()).isEmpty();
    }

    /**
     * Copies the cross-reference row, as it now is, into the base object's XREF history table: the
     * columns of the XREF table that the history table has, and HIST_CREATE_DATE.
     */
    public static void copyXrefToHistory(Deala deala, String tableName, Object rowidXref, Timestamp histCreateDate)
            throws SQLException {
        copyToHistory(deala, tableName + "_XREF", tableName + TableType.XREF_HISTORY.getTableSuffix(), "ROWID_XREF",
                rowidXref, histCreateDate);
    }

    /**
     * Copies the record, as it now is, into the base object's history table (_HIST), as
     * copyXrefToHistory copies a cross-reference row.
     */
    public static void copyRecordToHistory(Deala deala, String tableName, Object rowidObject, Timestamp histCreateDate)
            throws SQLException {
        copyToHistory(deala, tableName, tableName + "_HIST", "ROWID_OBJECT", rowidObject, histCreateDate);
    }

    private static void copyToHistory(Deala deala, String table, String history, String keyColumn, Object key,
            Timestamp histCreateDate) throws SQLException {
        Set<String> columns = columns(deala.getConnection(), table);
        columns.retainAll(columns(deala.getConnection(), history));
        columns.remove("HIST_CREATE_DATE");
        String names = String.join(", ", columns);
        deala.update("INSERT INTO " + history + " (" + names + ", HIST_CREATE_DATE) SELECT " + names
                + ", CAST(? AS TIMESTAMP) FROM " + table + " WHERE " + keyColumn + " = ?", histCreateDate, key);
    }

    /**
     * @return the names of the table's columns, in their order
     */
    public static Set<String> columns(Connection connection, String table) throws SQLException {
        Set<String> columns = new LinkedHashSet<>();
        try (Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                columns.add(rs.getMetaData().getColumnName(i));
            }
        }
        return columns;
    }

    /**
     * The placeholder of a where clause for the list condition of the values: it becomes IN with
     * one parameter for each.
     */
    public static final String SQL_IN_LIST_OPERATOR = "SQL_IN_LIST_OPERATOR";

    /**
     * Reads the records of a base object that meet the where clause, whose SQL_IN_LIST_OPERATOR
     * becomes the list of the values as parameters.
     *
     * @param usage WRITE locks the rows read until the transaction ends; null or READ reads them
     * @param orderBy the columns the rows are sorted by; null for no order
     * @return the rows read
     */
    public static List<Row> getPagedBos(BackfillUsageType usage, Deala deala, String where, String orderBy,
            Object[] values, String tableName) throws SQLException {
        String in = "IN (" + String.join(", ", Collections.nCopies(values.length, "?")) + ")";
        return deala.query(usage, "SELECT * FROM " + tableName + " WHERE " + where.replace(SQL_IN_LIST_OPERATOR, in)
                + (orderBy != null ? " ORDER BY " + orderBy : ""), values);
    }

    /**
     * @param rowids the rowids of the records
     * @param historyDate the date the rows are wanted as of
     * @param filterClause an SQL condition on the cross-reference history table that the rows meet;
     *        null or blank for all
     * @return for each cross-reference row of the records, its last copy in the cross-reference
     *         history (_HXRF) made at or before the date, by rowid object and rowid xref
     */
    public static List<XrefRow> findXrefHistoryByPeriod(BackfillUsageType usage, Deala deala, MrmTableQueryHelper table,
            List<String> rowids, Timestamp historyDate, String filterClause) throws SQLException {
        List<XrefRow> result = new ArrayList<>();
        if (rowids.isEmpty()) {
            return result;
        }
        String marks = String.join(", ", Collections.nCopies(rowids.size(), "?"));
        String filter = filterClause == null || filterClause.trim().isEmpty() ? "" : " AND (" + filterClause + ")";
        String hxrf = table.getHistoryXrefTableName();
        List<Object> params = new ArrayList<>(rowids);
        params.add(historyDate);
        params.add(historyDate);
        for (Map<String, Object> values : deala.queryRows("SELECT * FROM " + hxrf + " H WHERE ROWID_OBJECT IN (" + marks
                + ") AND HIST_CREATE_DATE <= ?" + filter + " AND HIST_CREATE_DATE = (SELECT MAX(HIST_CREATE_DATE) FROM "
                + hxrf + " L WHERE L.ROWID_XREF = H.ROWID_XREF AND L.HIST_CREATE_DATE <= ?)"
                + " ORDER BY ROWID_OBJECT, ROWID_XREF", params.toArray())) {
            XrefRow xref = new XrefRow();
            values.forEach(xref::set);
            result.add(xref);
        }
        return result;
    }

    /**
     * Gives each cross-reference row its validation outcome (VxrRow), as the hub's put keeps it for
     * the row, computed here from the row's values by the base object's validation rules.
     */
    private static void applyValidationRules(Deala deala, String tableName, Collection<BaseObjectRow> bos)
            throws SQLException {
        MrmRepository repository = deala.getRepository();
        MrmTable table = repository.findTableByName(tableName);
        ValidationRuleConfig config = table == null ? null : new ValidationRuleConfig(repository, table);
        if (config == null || !config.hasValidationColumns()) {
            return;
        }
        for (BaseObjectRow bo : bos) {
            for (XrefRow xref : bo.getXrefRows()) {
                Map<String, Object> values = ValidationRuleUtils.getColumnValues(table, xref);
                Row results = ValidationRuleUtils.getValidationResultForPut(deala, config.getValidationRuleList(),
                        config.getColumnTypes(), values, xref.getRowidObject(), xref.getSourceKey(), xref.getRowidSystem());
                try {
                    ValidationRuleUtils.applyValidationRules(config, deala, null, values, bo, xref, results, false);
                } catch (ValidationProcessingException e) {
                    throw new SQLException(e.getMessage(), e);
                }
            }
        }
    }
}

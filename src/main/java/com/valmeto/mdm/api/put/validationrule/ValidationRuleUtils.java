/*
 * Applies configured validation rules to a base object and its cross-reference row, recording a
 * per-column outcome in _VOK, _VPC and _RMT fields, and builds SQL that evaluates referential
 * (type 2) and custom (type 6) rules in one query. For a put, the caller's values become an inline
 * one-row literal subquery (S) plus, on DB2 or Oracle, a one-row identity subquery (I). Each rule
 * becomes a scalar subselect aliased RULE<execution sequence>. Load and recalculate variants build
 * the same select list over driver, stage or xref tables, with positional parameters for BLOCK and
 * VERSION_SEQ. Custom rules are probe-executed before they are included, so building a query
 * already runs SQL.
 */
package com.valmeto.mdm.api.put.validationrule;

import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.api.put.PutUtils;
import com.valmeto.mdm.batchcontroller.BatchJobUtil;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.VctRow;
import com.valmeto.mdm.boc.VxrRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.DBType;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRule;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRuleColumn;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ValidationRuleUtils {

	private static final String PKEY_SRC_OBJECT = "PKEY_SRC_OBJECT";
	private static final String ROWID_SYSTEM = "ROWID_SYSTEM";
	/**
	 * Type used to cast NULL literals on DB2, which needs a typed null in a select list.
	 */
	public static final String DB2_NULL_FAKE_TYPE = "VARCHAR(10)";

	/**
	 * Does nothing unless the config has validation columns; a missing VXR row is created first so
	 * every rule writes into the same row.
	 */
	public static void applyValidationRules(ValidationRuleConfig config, Deala deala,
			String username, Map<String, Object> columnValues, BaseObjectRow rowBo, XrefRow rowXref, Row validationResults,
			boolean validateForAffectedPeriods) throws ValidationProcessingException {


		if (config.hasValidationColumns()) {
			// FALSE means no executed rule has touched the column yet; the first one resets its
			// fields to the pass state so values stored by earlier runs do not carry over.
			Map<String, Boolean> downgradedColumns = new HashMap<>();
			for (String columnName : config.getValidationEnabledColumnList()) {
				downgradedColumns.put(columnName, Boolean.FALSE);
			}
			VxrRow vxrRow = rowXref.getVxrRow();
			if (vxrRow == null) {
				vxrRow = rowXref.createVxrRow();
				rowXref.setVxrRow(vxrRow);
				PutUtils.updateSystemFields(vxrRow, username);
			}

	        for (MrmValidationRule validationRule : config.m_validationRuleList) {
	            // When only affected periods are revalidated, just type 6 rules whose where clause
	            // names PERIOD_START_DATE or PERIOD_END_DATE run; every other rule keeps its
	            // stored results.
	            if ( validateForAffectedPeriods && ! customRuleUsesPeriodDates(validationRule)) {
	                continue;
	            }
				ValidationRuleProcessor processor = ValidationProcessorFactory.getValidationProcessor(validationRule);
				// The processor is chosen per rule, and its result (such as FAILED or
				// NOT_EXECUTED) is applied to every column the rule lists.
				ValidationResult result = processor.applyRule(deala, validationRule, config.m_columnTypes, columnValues, rowBo, rowXref,
						validationResults);
				for (Iterator<MrmValidationRuleColumn> i = validationRule.getColumns().iterator(); i.hasNext();) {
					MrmValidationRuleColumn ruleColumn = i.next();
					fillValidationRows(downgradedColumns, ruleColumn, vxrRow, username, config.m_repos, result);
				}
			}

			// populate columns marked as trusted if no rules are valid for the column.
			for (String columnName : config.getValidationEnabledColumnList()) {
				// A null _VPC means no executed rule wrote to the column, so it gets the pass
				// defaults: _VOK 1, _VPC 0, _RMT 1.
				if (vxrRow.get(columnName + "_VPC") == null) {
					vxrRow.set(columnName + "_VOK", BigDecimal.ONE);
					vxrRow.set(columnName + "_VPC", BigDecimal.ZERO);
					vxrRow.set(columnName + "_RMT", BigDecimal.ONE);
				}
			}

			// The base object's VCT row gets the same defaults only where its own _VPC is null;
			// values already there are left as they are.
			createOrUpdateVctRowForBo(config, username, rowBo, vxrRow);

		}
	}

    /**
     * The match ignores case because the where clause is upper-cased first; any rule type other
     * than 6 returns false.
     */
    private static boolean customRuleUsesPeriodDates(MrmValidationRule validationRule) {
        if (validationRule.getRuleType() == 6) {
            String whereClause = validationRule.getWhereClause().toUpperCase();
            return (whereClause.contains("PERIOD_START_DATE") || whereClause.contains("PERIOD_END_DATE"));
        }
        return false;
    }

	private static void createOrUpdateVctRowForBo(ValidationRuleConfig config, String user, BaseObjectRow rowBo,
			VxrRow vxrRow) {
		VctRow vctRow = rowBo.getVctRow();
		if (vctRow == null) {
			vctRow = rowBo.createVctRow();
			rowBo.setVctRow(vctRow);
			PutUtils.updateSystemFields(vctRow, user);
		}
		for (String columnName : config.getValidationEnabledColumnList()) {
			if (vctRow.get(columnName + "_VPC") == null) {
				vctRow.set(columnName + "_VOK", BigDecimal.ONE);
				vctRow.set(columnName + "_VPC", BigDecimal.ZERO);
				vctRow.set(columnName + "_RMT", BigDecimal.ONE);
			}
		}
	}

	/**
	 * Returns the identifier after the first " S." up to the next space. Example: "A S.COL B"
	 * finds " S." at 1, pos becomes 2, the next space is at 7, so substring(4, 7) gives "COL".
	 * With no " S." or no following space it throws an Error.
	 */
	static String getCheckColumnName(String sql) {
		int pos = sql.indexOf(" S.");
		if (pos != -1) {
			pos++;
			int pos2 = sql.indexOf(' ', pos);
			if (pos2 != -1) {
				return sql.substring(pos + 2, pos2);
			}
		}
		throw new Error("Failed to find column name in rule where clause: " + sql);
	}

	static boolean allowCustomSqlRule(Deala deala) throws SQLException {
		return (deala.getDBType() == DBType.DB2 || deala.getDBType() == DBType.ORACLE);
	}

	/**
	 * Alias shared by the select list and the result row, e.g. execution sequence 3 gives RULE3.
	 */
	static String getValidationResultColumnName(MrmValidationRule rule) {
		return "RULE" + rule.getRule().getExecutionSequence();
	}

	/**
	 * Returns defaultValue when the field reads back as null.
	 */
	private static BigDecimal getValueWithDefault(VxrRow vxrRow, String columnName, BigDecimal defaultValue) {
		Long valueLong = vxrRow.getLong(columnName);
		if (null != valueLong) {
			return BigDecimal.valueOf(valueLong);
		}
		return defaultValue;
	}

	/**
	 * Keeps the strongest downgrade per column across rules: a higher _VPC replaces a lower one,
	 * and at an equal _VPC an _RMT of 0 replaces 1 but 1 never replaces 0.
	 */
	private static void fillValidationRows(Map<String, Boolean> downgradedColumns, MrmValidationRuleColumn column,
			VxrRow vxrRow, String username, MrmRepository repos, ValidationResult result) {
		PutUtils.updateSystemFields(vxrRow, username);
		String ruleColumnName = column.getName(repos);

		BigDecimal currentVpc = getValueWithDefault(vxrRow, ruleColumnName + "_VPC", BigDecimal.ZERO);

		// Columns not in the enabled list have no entry and are treated as not yet reset.
		Boolean downgradedColumn = downgradedColumns.get(ruleColumnName);
		if (downgradedColumn == null) {
			downgradedColumn = Boolean.FALSE;
		}
		// NOT_EXECUTED never resets a column, so a column whose rules all did not execute keeps
		// its prior values or gets the defaults later.
		if (!downgradedColumn && !(ValidationResult.NOT_EXECUTED.equals(result))) {
			// if this is the first rule being applied
			vxrRow.set(ruleColumnName + "_VOK", BigDecimal.ONE);
			vxrRow.set(ruleColumnName + "_VPC", BigDecimal.ZERO);
			vxrRow.set(ruleColumnName + "_RMT", BigDecimal.ONE);
			downgradedColumns.put(ruleColumnName, Boolean.TRUE);
			// Comparisons below must start from the reset value, not the one read from the stored
			// row.
			currentVpc = BigDecimal.ZERO;
		}

		switch (result) {
		case FAILED: {
			BigDecimal latestVpc = new BigDecimal(column.getDowngradePercentage());
			BigDecimal latestRmt = new BigDecimal(column.doesReserveMinTrust() ? 1 : 0);
			// Example: current _VPC 10, failed rule with downgrade 20 sets _VOK 0, _VPC 20; a
			// later failure with downgrade 15 changes nothing.
			if (currentVpc.compareTo(latestVpc) < 0) {
				vxrRow.set(ruleColumnName + "_VOK", BigDecimal.ZERO);
				vxrRow.set(ruleColumnName + "_VPC", latestVpc);
				vxrRow.set(ruleColumnName + "_RMT", latestRmt);
			} else if (currentVpc.compareTo(latestVpc) == 0) {
				BigDecimal currentRmt = getValueWithDefault(vxrRow, ruleColumnName + "_RMT",
						BigDecimal.ZERO);
				// Example: current _VPC 20 and _RMT 1, new failure at 20 without reserve-min-trust
				// gives latestRmt 0; 1 >= 0, so _RMT becomes 0.
				if (currentRmt.compareTo(latestRmt) >= 0) {
					vxrRow.set(ruleColumnName + "_VOK", BigDecimal.ZERO);
					vxrRow.set(ruleColumnName + "_VPC", latestVpc);
					vxrRow.set(ruleColumnName + "_RMT", latestRmt);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Keys are upper-cased, so fields differing only by case collapse into one entry with the
	 * later value; null values stay as entries.
	 */
	public static Map<String, Object> getColumnValues(Record record) {
		Map<String, Object> columnValues = new HashMap<String, Object>();
		for (Object object : record.getFields()) {
			Field field = (Field) object;
			columnValues.put(field.getName().toUpperCase(), field.getValue());
		}
		return columnValues;
	}
	
	/**
	 * Keeps only columns that are set, belong to the table and are not system columns; names keep
	 * the case the xref row gives them.
	 */
	public static Map<String, Object> getColumnValues(MrmTable bo, XrefRow xrefRow) {
		Map<String, Object> columnValues = new HashMap<String,Object>();
		for(String columnName: xrefRow.getFieldNames()){
			MrmColumn column = bo.findColumnByName(columnName);
			if(column != null && !column.isSystemColumn(bo)){
				if(xrefRow.isSet(columnName)){
					columnValues.put(columnName, xrefRow.get(columnName));
				}
			}
		}
		return columnValues;
	}

	/**
	 * Returns null when there are no rules or no rule yielded a subselect; otherwise one row
	 * holding PKEY_SRC_OBJECT and one RULE<n> column per included rule.
	 */
	public static Row getValidationResultForPut(Deala deala,
			List<MrmValidationRule> validationRuleList, Map<String, String> columnTypes,
			Map<String, Object> columnValues, Object rowidObject, Object sourceKey, Object rowidSystem)
			throws SQLException {
		if (validationRuleList == null || validationRuleList.isEmpty()) {
			return null;
		}
		
		String validationQuery = getValidationQueryForPut(deala, validationRuleList, columnTypes, columnValues,
				rowidObject, sourceKey, rowidSystem);
		if (validationQuery != null) {
			return deala.querySingleRow(null, validationQuery);
		}
		
		return null;
	}

	private static String getValidationQueryForPut(Deala deala,
			List<MrmValidationRule> validationRuleList, Map<String, String> columnTypes,
			Map<String, Object> columnValues, Object rowidObject, Object sourceKey, Object rowidSystem)
			throws SQLException {
		List<String> columnList = new ArrayList<String>();
		// Referential rules are included only when their checked column is in this list, compared
		// case-sensitively with the map keys.
		columnList.addAll(columnValues.keySet());

		// Example: {NAME: "O'Hara"} typed STRING gives " ( SELECT  'O''Hara' AS "NAME" ,  ... AS
		// "PKEY_SRC_OBJECT" , ... AS "ROWID_SYSTEM" " followed by the dummy-table FROM clause and
		// " ) ".
		String sTable = buildSTableForPut(deala, columnTypes, columnValues, sourceKey, rowidSystem);
		String iTable = buildITableForPut(deala, rowidObject, sourceKey, rowidSystem);
		List<String> selectList = getSelectListForSqlValidationRules(deala, validationRuleList, columnList, sTable,
				iTable);
		return buildValidationQueryForPut(deala, selectList, sTable, iTable);
	}

	private static String buildSTableForPut(Deala deala,
			Map<String, String> columnTypes, Map<String, Object> columnValues, Object sourceKey, Object rowidSystem)
			throws SQLException {
		StringBuilder sTable = new StringBuilder(" ( SELECT ");
		for (Map.Entry<String, Object> entry : columnValues.entrySet()) {
			String columnName = entry.getKey();
			String dataType = columnTypes.get(columnName);
			Object value = entry.getValue();
			sTable.append(buildColumn(deala, columnName, dataType, value)).append(", ");
		}
		
		// The presence check matches anywhere in the generated text, values included, so a value
		// containing that text also suppresses the extra column.
		String generatedSqlUpperCase = sTable.toString().toUpperCase();
		
		if (generatedSqlUpperCase.indexOf(PKEY_SRC_OBJECT) < 0) {
			sTable.append(buildColumn(deala, PKEY_SRC_OBJECT, "STRING", sourceKey)).append(", ");
		}
		
		if (generatedSqlUpperCase.indexOf(ROWID_SYSTEM) < 0) {
			sTable.append(buildColumn(deala, ROWID_SYSTEM, "STRING", rowidSystem));
		}
		
		// A trailing ", " is left only when ROWID_SYSTEM was already present; removing it keeps
		// the select list valid before FROM.
		if (sTable.toString().endsWith(", ")) {
			sTable.setLength(sTable.length() - 2);
		}
		sTable.append(deala.getFromDummyTable());
		sTable.append(" ) ");
		return sTable.toString();
	}

	private static String buildITableForPut(Deala deala, Object rowidObject,
			Object sourceKey, Object rowidSystem)
			throws SQLException {
		if (!allowCustomSqlRule(deala)) {
			return null;
		}
		// No space after SELECT is needed because each buildColumn result begins with one.
		StringBuilder iTable = new StringBuilder("( SELECT");

		iTable.append(buildColumn(deala, "ROWID_OBJECT", "STRING", rowidObject)).append(", ");
		iTable.append(buildColumn(deala, PKEY_SRC_OBJECT, "STRING", sourceKey)).append(", ");
		iTable.append(buildColumn(deala, ROWID_SYSTEM, "STRING", rowidSystem));
		iTable.append(deala.getFromDummyTable());
		iTable.append(" ) ");
		return iTable.toString();
	}

	/**
	 * Non-null values become "literal AS alias"; nulls become NULL, or CAST(NULL AS VARCHAR(10))
	 * on DB2.
	 */
	private static String buildColumn(Deala deala, String column, String datatype, Object value)
			throws SQLException {
		String result = "";
		if (value != null) {
			String columnValueString = parseValue(deala, datatype, value);
			result = String.format(" %s AS %s ", columnValueString, quoteIdentifier(column));
		} else {
			if (DatabaseType.DB2.isSameDatabase(deala.getDatabaseType())) {
				// DB2 does not support null value as literal - it must be cast:
				result = String.format(" CAST(NULL AS %s) AS %s ", DB2_NULL_FAKE_TYPE, quoteIdentifier(column));
			} else {
				result = String.format(" NULL AS %s ", quoteIdentifier(column));
			}
		}
		return result;
	}

	private static String quoteIdentifier(String column) {
		// Embedded double quotes are doubled, e.g. a"b becomes "a""b".
		return "\"" + column.replace("\"", "\"\"") + "\"";
	}

	private static String toNumericLiteral(Object value) {
		// Parsing through BigDecimal rejects non-numeric text with NumberFormatException and trims
		// padding, e.g. " 42 " becomes 42.
		return new BigDecimal(value.toString().trim()).toString();
	}

	/**
	 * DATE values must be Date or Timestamp and use JDBC escape syntax; NUMBER and INT go through
	 * the numeric path; any other type, including a column with no entry in the type map, becomes
	 * a quoted string literal.
	 */
	private static String parseValue(Deala deala, String datatype, Object value) {
		if ("DATE".equalsIgnoreCase(datatype)) {
			if (value instanceof Date) {
				return "{d '" + value.toString() + "'}";
			} else if (value instanceof Timestamp) {
				return "{ts '" + value.toString() + "'}";
			} else {
				throw new SipRuntimeException("Coding Error. Date value to be parsed not supported.");
			}
		} else if ("NUMBER".equalsIgnoreCase(datatype)) {
			return toNumericLiteral(value);
		} else if ("INT".equalsIgnoreCase(datatype)) {
			return toNumericLiteral(value);
		} else {
			StringBuilder literal = new StringBuilder();
			// quotes inside the value are doubled so they stay part of the literal
			literal.append('\'').append(value.toString().replace("'", "''")).append('\'');
			return literal.toString();
		}
	}

	private static List<String> getSelectListForSqlValidationRules(Deala deala,
			List<MrmValidationRule> validationList, List<String> inputColumns, String sTable,
			String iTable) throws SQLException {
		List<String> selectList = new ArrayList<String>();
		// Output order follows the rule list; each kept rule becomes "( subselect ) RULE<n>".
		for (MrmValidationRule rule : validationList) {
			String select = null;
			if (rule.getRuleType() == 2) {
				select = getSelectForReferentialRule(deala, rule, inputColumns, sTable);
			} else if (rule.getRuleType() == 6
					&& allowCustomSqlRule(deala)) {
				select = getSelectForCustomRule(deala, rule, sTable, iTable);
			}
			if (select != null) {
				selectList
						.add(String.format("( %s ) %s", select, getValidationResultColumnName(rule)));
			}
		}
		return selectList;
	}

	/**
	 * Slices the stored where clause from the first "'a'" to just before the first " )", then
	 * prefixes SELECT and the database's top-1 piece and appends its row-limit piece; if either
	 * marker is absent, substring throws.
	 */
	private static String getSelectForReferentialRule(Deala deala, MrmValidationRule validationRule,
			List<String> columnList, String inputTable) throws SQLException {
		// extract the input column name from the where clause
		String inputColumn = getCheckColumnName(validationRule.getWhereClause());
		if (columnList.contains(inputColumn)) {// the column the rule is based on appears in the input data
			String fromTableWhere = validationRule.getWhereClause().substring(
					validationRule.getWhereClause().indexOf("'a'"),
					validationRule.getWhereClause().indexOf(" )"));
			StringBuilder ruleSql = new StringBuilder();
			ruleSql.append("SELECT ");
			ruleSql.append(BatchJobUtil.getTop(deala.getDBType(), 1));
			ruleSql.append(fromTableWhere);
			ruleSql.append(BatchJobUtil.getRownum(deala.getDBType(), "AND", 1));
			return ruleSql.toString();
		}
		return null;

	}

	private static String getSelectForCustomRule(Deala deala, MrmValidationRule validationRule, String sTable,
			String iTable) throws SQLException {
		StringBuilder ruleSql = new StringBuilder();
		ruleSql.append("SELECT 'a' ");
		ruleSql.append(deala.getFromDummyTable());
		ruleSql.append(" ");

		if (iTable == null) {
			// Custom column names used; must be renamed with "S."
			ruleSql.append(validationRule.getWhereClause().replaceAll("I\\.", "S."));
		} else {
			ruleSql.append(validationRule.getWhereClause());
		}
		ruleSql.append(BatchJobUtil.getRownum(deala.getDBType(), "AND", 1));
		return getFinalSelectForCustomRule(deala, ruleSql.toString(), sTable, iTable);
	}

	/**
	 * Checks the rule SQL by running it against the stage table alone (iTable null) or against the input table
	 * joined with the stage table. The rule SQL is used only if that check query runs.
	 * 
	 * @param deala
	 * @param ruleSql
	 * @param sTable
	 * @param iTable
	 * @return the rule SQL if the check query runs, otherwise null
	 * @throws SQLException
	 */
	private static String getFinalSelectForCustomRule(Deala deala, String ruleSql, String sTable,
			String iTable) throws SQLException {
		StringBuilder select = new StringBuilder();
		if (iTable == null) {
			// Column names are stage-named (using "S.")
			select.append("SELECT ( ");
			select.append(ruleSql);
			select.append(" ) FROM ");
			select.append(sTable + " S ");
			select.append(BatchJobUtil.getRownum(deala.getDBType(), "WHERE", 1));
		} else {
			// Column names are input-named; join with input-like table portion
			select.append("SELECT ( ");
			select.append(ruleSql);
			select.append(" ) FROM ");
			select.append(iTable + " I ");
			select.append("INNER JOIN ");
			select.append(sTable + " S ");
			select.append("ON (S." + PKEY_SRC_OBJECT + " = I." + PKEY_SRC_OBJECT + ")");
		}
		if (isSqlValid(deala, select.toString())) {
			return ruleSql;
		}
		// SQL failed to run; the rule is skipped.
		return null;
	}

	/**
	 * Only the success of the call matters; SQLException and UndeclaredThrowableException give
	 * false, while other runtime exceptions propagate.
	 */
	private static boolean isSqlValid(Deala deala, String sql) {
		try {
			deala.querySingleRow(null, sql);
			return true;
		} catch (SQLException e) {
			return false;
		} catch (UndeclaredThrowableException ute) {
			return false;
		}
	}

	private static String buildValidationQueryForPut(Deala deala, List<String> selectList, String sTable,
			String iTable) throws SQLException {
		if (!selectList.isEmpty()) {
			// Any type other than SQL Server takes the DB2/Oracle form; SQL Server never has
			// custom rules, so its query reads only S.
			if ((deala.getDBType() == DBType.SQL_SERVER)) {
				return buildValidationQueryForPutUsingSqlServer(selectList, sTable);
			} else {
				// Must be DB2 or Oracle
				return buildValidationQueryForPutUsingDb2Oracle(selectList, sTable, iTable);
			}
		}
		return null;
	}

	private static String buildValidationQueryForPutUsingSqlServer(List<String> selectList, String sTable) {
		StringBuilder validationQuery = new StringBuilder();
		validationQuery.append("SELECT S." + PKEY_SRC_OBJECT + " ");
		for (String select : selectList) {
			validationQuery.append(", ");
			validationQuery.append(select);
		}
		validationQuery.append(" FROM ");
		validationQuery.append(sTable);
		validationQuery.append(" S");
		return validationQuery.toString();
	}

	private static String buildValidationQueryForPutUsingDb2Oracle(List<String> selectList, String sTable,
			String iTable) {
		StringBuilder validationQuery = new StringBuilder();
		validationQuery.append("SELECT S." + PKEY_SRC_OBJECT + " ");
		for (String select : selectList) {
			validationQuery.append(", ");
			validationQuery.append(select);
		}
		validationQuery.append(" FROM ");
		validationQuery.append(iTable);
		validationQuery.append(" I CROSS JOIN ");
		validationQuery.append(sTable);
		validationQuery.append(" S");
		return validationQuery.toString();
	}

	/**
	 * The returned SQL has two ? parameters, bound as BLOCK then VERSION_SEQ; the stage table
	 * plays the S role, so rule columns prefixed S. resolve against it.
	 */
	public static String getValidationQueryForLoad(Deala deala,
			List<MrmValidationRule> validationRuleList, List<String> columnList, String driverTable,
			String stageTable, String rowidSystem) throws SQLException, Exception {
		if (validationRuleList == null || validationRuleList.isEmpty()) {
			return null;
		}
		
		String dummyITable = buildITableForLoad(deala, driverTable);
		List<String> selectList = getSelectListForSqlValidationRules(deala, validationRuleList, columnList, stageTable,
				dummyITable);
		return buildValidationQueryForLoad(deala, selectList, driverTable, stageTable, rowidSystem);
	}

	private static String buildITableForLoad(Deala deala, String driverTable) throws SQLException {
		if (!allowCustomSqlRule(deala)) {
			return null;
		}
		StringBuilder iTable = new StringBuilder("( SELECT ");
		iTable.append("ROWID_OBJECT, PKEY_SRC_OBJECT, 'DUMMY' AS ROWID_SYSTEM FROM ");
		iTable.append(driverTable);
		iTable.append(BatchJobUtil.getRownum(deala.getDBType(), "WHERE", 1));
		iTable.append(" ) ");
		return iTable.toString();
	}

	private static String buildValidationQueryForLoad(Deala deala, List<String> selectList,
			String driverTable, String stageTable, String rowidSystem) throws SQLException {
		if (!selectList.isEmpty()) {
			if ((deala.getDBType() == DBType.SQL_SERVER)) {
				return buildValidationQueryForLoadUsingSqlServer(selectList, driverTable, stageTable);
			} else {
				// Must be DB2 or Oracle
				return buildValidationQueryForLoadUsingDb2Oracle(selectList, driverTable, stageTable, rowidSystem);
			}
		}
		return null;
	}

	private static String buildValidationQueryForLoadUsingSqlServer(List<String> selectList, String driverTable,
			String stageTable) {
		StringBuilder validationQuery = new StringBuilder();
		// Filters sit in the ON clause; rows come back ordered by ROWID_OBJECT then
		// PKEY_SRC_OBJECT so callers can step through them in that order.
		validationQuery.append("SELECT I." + PKEY_SRC_OBJECT);
		for (String select : selectList) {
			validationQuery.append(", ");
			validationQuery.append(select);
		}
		validationQuery.append(" FROM ");
		validationQuery.append(driverTable);
		validationQuery.append(" I INNER JOIN ");
		validationQuery.append(stageTable);
		validationQuery.append(" S ON ( I.BLOCK = ? AND I.VERSION_SEQ = ?");
		validationQuery.append(
				" AND S." + PKEY_SRC_OBJECT + " = I." + PKEY_SRC_OBJECT + " AND S.VERSION_SEQ = I.VERSION_SEQ )");
		validationQuery.append(" ORDER BY I.ROWID_OBJECT, I." + PKEY_SRC_OBJECT);
		return validationQuery.toString();

	}

	private static String buildValidationQueryForLoadUsingDb2Oracle(List<String> selectList, String driverTable,
			String stageTable, String rowidSystem) {
		StringBuilder validationQuery = new StringBuilder();
		validationQuery.append("SELECT I." + PKEY_SRC_OBJECT);
		for (String select : selectList) {
			validationQuery.append(", ");
			validationQuery.append(select);
		}
		validationQuery.append(" FROM ( SELECT ROWID_OBJECT, " + PKEY_SRC_OBJECT + ", "
				+ "VERSION_SEQ, ");
		// The caller's rowidSystem is written into the text as a quoted literal so custom rules
		// can read I.ROWID_SYSTEM.
		validationQuery.append(" '").append(rowidSystem).append("' AS ROWID_SYSTEM ");
		validationQuery.append(" FROM ");
		validationQuery.append(driverTable);
		validationQuery.append(" WHERE BLOCK = ? AND VERSION_SEQ = ?");
		validationQuery.append(" ) i");
		validationQuery.append(" INNER JOIN ");
		validationQuery.append(stageTable);
		validationQuery.append(" S ON ( S." + PKEY_SRC_OBJECT + " = I." + PKEY_SRC_OBJECT + " AND S."
				+ "VERSION_SEQ = I.VERSION_SEQ )");
		validationQuery.append(" ORDER BY I.ROWID_OBJECT, I." + PKEY_SRC_OBJECT);
		return validationQuery.toString();

	}

	public static String getValidationQueryForRecalculate(Deala deala,
			List<MrmValidationRule> validationRuleList, List<String> columnList, String driverTable,
			String xrefTable) throws SQLException, Exception {
		if (validationRuleList == null || validationRuleList.isEmpty()) {
			return null;
		}
		List<String> selectList = getSelectListForSqlValidationRules(deala, validationRuleList, columnList,
				xrefTable, null);
		return buildValidationQueryForRecalculate(deala, selectList, driverTable, xrefTable);
	}

	private static String buildValidationQueryForRecalculate(Deala deala, List<String> selectList,
			String driverTable, String xrefTable) throws SQLException {
		if (!selectList.isEmpty()) {
			if ((deala.getDBType() == DBType.SQL_SERVER)) {
				return buildValidationQueryForRecalculateUsingSqlServer(selectList, driverTable, xrefTable);
			} else {
				// Must be DB2 or Oracle
				return buildValidationQueryForRecalculateUsingDb2Oracle(selectList, driverTable, xrefTable);
			}
		}
		return null;
	}

	private static String buildValidationQueryForRecalculateUsingSqlServer(List<String> selectList,
			String driverTable, String xrefTable) {
		StringBuilder validationQuery = new StringBuilder();
		// Results are keyed by ROWID_OBJECT and ROWID_XREF; the second sort key here is
		// PKEY_SRC_OBJECT, unlike the DB2/Oracle form, which sorts by ROWID_XREF.
		validationQuery.append("SELECT S.ROWID_OBJECT, S.ROWID_XREF");
		for (String select : selectList) {
			validationQuery.append(", ");
			validationQuery.append(select);
		}
		validationQuery.append(" FROM ");
		validationQuery.append(driverTable);
		validationQuery.append(" I INNER JOIN ");
		validationQuery.append(xrefTable);
		validationQuery.append(" S ON ( I.BLOCK = ? AND S.ROWID_OBJECT = I."
				+ "ROWID_OBJECT )");
		validationQuery.append(" ORDER BY S.ROWID_OBJECT, S." + PKEY_SRC_OBJECT);
		return validationQuery.toString();

	}

	private static String buildValidationQueryForRecalculateUsingDb2Oracle(List<String> selectList,
			String driverTable, String xrefTable) {
		StringBuilder validationQuery = new StringBuilder();
		validationQuery.append("SELECT S.ROWID_OBJECT, S.ROWID_XREF");
		for (String select : selectList) {
			validationQuery.append(", ");
			validationQuery.append(select);
		}
		validationQuery.append(" FROM ");
		validationQuery
				.append("( SELECT ROWID_OBJECT FROM " + driverTable + " WHERE BLOCK = ? ) ");
		validationQuery.append(" I INNER JOIN ");
		validationQuery.append(xrefTable + " S ");
		validationQuery.append("ON ( S.ROWID_OBJECT = I.ROWID_OBJECT ) ");
		validationQuery.append("ORDER BY S.ROWID_OBJECT, S.ROWID_XREF ");
		return validationQuery.toString();

	}
}

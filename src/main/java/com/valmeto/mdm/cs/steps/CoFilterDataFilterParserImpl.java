/*
 * Turns a SmartSearch filter string into an SQL condition fragment plus bind parameters for the
 * table behind a given Simple. parse resolves the table for the chosen table type and the
 * qualifier. getDbFilterWithBinds splits the filter into conditions and maps each one to a
 * FieldCondition. A plain field is matched against the table's own columns, and a dotted field
 * becomes a subquery along the child-object path. Per-field errors are gathered into one
 * ValidationErrors exception, and the selected conditions parser renders the clause. The setters
 * must run before parse, and setUseBinds is the only place conditionsParser is assigned, so
 * parsing a non-empty filter needs it called first.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.util.database.DataType;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Sets;
import com.valmeto.mdm.cs.server.invoker.SdoTypes;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.QuanotroUID;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.ChildFilterSqlBuilder;
import com.valmeto.mdm.cs.util.Clauses;
import com.valmeto.mdm.cs.util.CoFilterDataFilterParserHelper;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.cs.util.DbBindConditionsParser;
import com.valmeto.mdm.cs.util.DbConditionsParser;
import com.valmeto.mdm.cs.util.DbLiteralConditionsParser;
import com.valmeto.mdm.cs.util.FieldCondition;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.cs.util.MrmColumnRepresentation;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.sdo.cs.base.ValidationErrors;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.sss.Condition;
import com.valmeto.mdm.sss.SmartSearchQueryToolkit;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.util.NumUtil;
import com.quanotro.common.util.StringUtil;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.Parameter;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class CoFilterDataFilterParserImpl extends CoFilterParser implements CoFilterDataFilterParser {

    /**
     * Range syntax: a value written as "[a,b]" is stripped of its brackets and split on commas
     * into separate values.
     */
    private static final String FILTER_RANGE_DELIMETER = ",";
    private static final String FILTER_RANGE_END = "]";
    private static final String FILTER_RANGE_START = "[";
    /**
     * Keys whose values are system names; each name is replaced by that system's rowid before the
     * type conversion.
     */
    private static final Set<String> ROWID_SYSTEM_NAMES = Sets.newHashSet(new String[]{"ROWID_SYSTEM"});
    private static final String DOT = ".";

    private static final Logger LOGGER = Logger.getLogger(CoFilterDataFilterParserImpl.class);
    private static final ChildFilterSqlBuilder SQL_BUILDER = new ChildFilterSqlBuilder();

    /**
     * Stateless parsers shared by all instances; setUseBinds picks one of them per instance.
     */
    private static final DbBindConditionsParser bindDbParser = new DbBindConditionsParser();
    private static final DbLiteralConditionsParser literalDbParser = new DbLiteralConditionsParser();
    /**
     * Fixed-width types whose values are right-padded to the column's data length when binds are
     * used.
     */
    private static Set<DataType> PADDED_TYPES = Collections.unmodifiableSet(new HashSet<DataType>() {
        {
            add(DataType.CHAR);
            add(DataType.NCHAR);
        }
    });

    private final StepContext stepContext;
    /**
     * Null until setUseBinds is called, and dereferenced whenever a non-empty filter yields
     * conditions.
     */
    private DbConditionsParser conditionsParser;
    private boolean useBinds;
    /**
     * Passed into every FieldCondition built by this instance.
     */
    private boolean caseInsensitive = false;
    /**
     * Null or BASE_OBJECT both make getTable return the base object itself.
     */
    private TableType tableType = TableType.BASE_OBJECT;
    /**
     * Null or blank makes parse use the resolved table name as the column qualifier.
     */
    private String alias = null;

    /**
     * Loads the MRM repository on the first get and reuses it afterwards, turning the checked
     * StepException into an unchecked SipRuntimeException that carries only the message.
     */
    private Supplier<MrmRepository> mrmRepositorySupplier = Suppliers.memoize(new Supplier<MrmRepository>() {
        @Override
        public MrmRepository get() {
            try {
                return StepHelper.getMrmRepository(stepContext.getRepository());
            } catch (StepException e) {
                throw new SipRuntimeException(e.getLocalizedMessage());
            }
        }
    });

    /**
     * Non-string types always compare with EQUALS; string values switch to LIKE only when the
     * helper finds a text wildcard in them.
     */
    private static FieldCondition.OPERATOR getEqualityOperator(String queryValue, DataType type) {
        if (!type.isString()) {
            return FieldCondition.OPERATOR.EQUALS;
        } else {
            return CoFilterDataFilterParserHelper.hasTextWildCard(queryValue) ? FieldCondition.OPERATOR.LIKE : FieldCondition.OPERATOR.EQUALS;
        }
    }

    public CoFilterDataFilterParserImpl(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    @Override
    public CoFilterDataFilterParser setTableType(TableType type) {
        // A null type is rejected with IllegalArgumentException, so tableType cannot be set back
        // to null through this method.
        Validate.notNull(type);
        tableType = type;
        return this;
    }

    @Override
    public CoFilterDataFilterParser setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
        return this;
    }

    @Override
    public CoFilterDataFilterParser setUseBinds(boolean useBinds) {
        this.useBinds = useBinds;
        // The parser choice follows the flag, so the SQL text style and the bind list stay
        // consistent.
        conditionsParser = useBinds ? bindDbParser : literalDbParser;
        return this;
    }

    @Override
    public CoFilterDataFilterParser setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    @Override
    public SqlWithBinds parse(String filter, Simple simple) throws StepException {
        // A null or empty filter returns empty SQL and no binds without checking the context or
        // loading the repository.
        if (StringUtils.isEmpty(filter)) {
            return new SqlWithBinds("", Collections.<Parameter>emptyList());
        } else {
            Validate.notNull(stepContext);
            Validate.notNull(simple);
            MrmRepository mrmRepository = mrmRepositorySupplier.get();
            Validate.notNull(mrmRepository);

            QuanotroUID uid = simple.getHubObject().getUid();
            // Here the table is needed only for its name as the default qualifier;
            // getDbFilterWithBinds resolves it again for column lookups.
            MrmTable table = getTable(mrmRepository.findBaseObjectByName(uid.getName()));

            return getDbFilterWithBinds(filter, simple, StringUtils.isBlank(alias) ? table.getName() : alias);
        }
    }

    /**
     * Chooses the condition shape. A bracketed value with operator "=" gives BETWEEN, so "[1,5]"
     * yields values 1 and 5. A bracketed value with any other operator gives IN, and anything else
     * goes to equality or LIKE. Length is the column data length for CHAR and NCHAR and -1
     * otherwise.
     */
    private FieldCondition processField(String key, Condition queryCondition, MrmColumn mrmColumn) throws SipParseException {
        String queryValue = queryCondition.getRight();
        DataType type = mrmColumn.getDataType();
        int length = PADDED_TYPES.contains(type) ? mrmColumn.getColumn().getDataLength().intValue() : -1;
        if (queryValue.startsWith(FILTER_RANGE_START) && queryValue.endsWith(FILTER_RANGE_END)) {
            // Example: "[1,5]" becomes "1,5" and then {"1","5"}. Spaces are kept here, and date
            // and number values are trimmed only later, during conversion.
            String[] rangeMap = queryValue.substring(FILTER_RANGE_START.length(), queryValue.length() - FILTER_RANGE_END.length()).split(FILTER_RANGE_DELIMETER);
            return new FieldCondition(mrmColumn.getName(), queryCondition.getOperator().equals("=")
                    ? FieldCondition.OPERATOR.BETWEEN : FieldCondition.OPERATOR.IN, transformValue(key, rangeMap, type, length), type, caseInsensitive);
        } else {
            return buildEqualityCondition(mrmColumn.getName(), key, queryValue, type, length);
        }
    }

    /**
     * For a LIKE pattern the wildcards are turned into their database form. Trailing spaces are
     * dropped when the trimmed pattern ends with the any-chars wildcard, and padding is switched
     * off by setting the length to -1.
     */
    private FieldCondition buildEqualityCondition(String name, String key, String queryValue, DataType type, int length) throws SipParseException {
        FieldCondition.OPERATOR operator = getEqualityOperator(queryValue, type);
        String value = queryValue;
        int expectedLength = length;
        if (type.isString() && FieldCondition.OPERATOR.LIKE.equals(operator)) {
            Validate.notNull(value);
            value = CoFilterDataFilterParserHelper.beToDbWildcard(queryValue);
            String rTrimmed = StringUtil.rtrim(value);
            value = rTrimmed.endsWith(CoFilterDataFilterParserHelper.DB_ANY_CHARS_WILDCARD) ? rTrimmed : value;
            expectedLength = -1;
        }
        return new FieldCondition(name, operator, transformValue(key, new String[]{value}, type, expectedLength), type, caseInsensitive);
    }

    /**
     * Each value is converted separately and keeps its index; for a rowid-system key an unknown
     * system name fails with SIP-14343.
     */
    private Object[] transformValue(String key, String[] strings, DataType type, int lenght) throws SipParseException {
        Object[] objects = new Object[strings.length];
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];
            if (ROWID_SYSTEM_NAMES.contains(key)) {
                MrmSystem system = mrmRepositorySupplier.get().findSystemByName(string);
                if (system == null) {
                    throw new SipParseException("SIP-14343");
                }
                string = system.getSystem().getRowId();
            }
            Object value = getObjectFromType(string, type, lenght);
            objects[i] = value;
        }
        return objects;
    }

    /**
     * Converts the text by column type. Dates and timestamps are parsed after trimming, INT
     * becomes a long, and NUMBER is parsed, written out as a plain English-locale string and
     * parsed again. Other types are right-trimmed in both modes.
     */
    private Object getObjectFromType(String value, DataType type, int length) throws SipParseException {
        Object result = null;
        try {
            switch (type) {
                case DATE:
                case TIMESTAMP:
                    result = CoFilterDataFilterParserHelper.parseDate(value.trim(), type);
                    break;
                case INT:
                    result = NumUtil.longValue(value.trim());
                    break;
                case NUMBER:
                    String number = NumUtil.localizeToPlainString(NumUtil.parseBigDecimal(value.trim(), Locale.ENGLISH), Locale.ENGLISH);
                    result = NumUtil.parseBigDecimal(number.trim(), Locale.ENGLISH);
                    break;
                case CHAR:
                case NCHAR:
                    // With binds, CHAR and NCHAR values are padded to the column length, so "AB"
                    // for length 5 becomes "AB   ". A negative length leaves the value unchanged,
                    // and literal mode leaves it as given.
                    result = useBinds ? StringUtils.rightPad(value, length) : value;
                    break;
                default:
                    result = useBinds ? StringUtil.rtrim(value) : StringUtil.rtrim(value);
                    break;
            }
        } catch (NumberFormatException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            throw new SipParseException("SIP-50028", e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            throw new SipParseException("SIP-50025", e.getLocalizedMessage());
        }
        return result;
    }

    private MrmTable getTable(MrmBaseObject bo) {
        if (tableType == null || TableType.BASE_OBJECT.equals(tableType)) {
            return bo;
        } else {
            // Other table types are resolved by the helper from the base object.
            return DataLoaderHelper.getTable(bo, tableType);
        }
    }


    private SqlWithBinds getDbFilterWithBinds(String filter, Simple simple, String alias) throws StepException {
        if (StringUtils.isEmpty(filter)) { // nothing to filter
            return new SqlWithBinds("", Collections.<Parameter>emptyList());
        } else {
            MrmRepository mrmRepository = mrmRepositorySupplier.get();
            Clauses conditionClause = null;

            Collection<FieldCondition> conditions = Collections.emptyList();
            // A filter of only whitespace skips parsing and falls through to an empty result with
            // no binds.
            if (StringUtils.isNotBlank(filter)) {
                List<Condition> parsedFilter = SmartSearchQueryToolkit.parse(filter);

                QuanotroUID uid = simple.getHubObject().getUid();
                MrmTable table = getTable(mrmRepository.findBaseObjectByName(uid.getName()));

                SdoTypes csBaseTypes = stepContext.getRepository().getCsBaseTypes();
                List<ValidationError> errors = new ArrayList<>();
                // Errors are collected for every condition rather than stopping at the first, so
                // all bad fields are reported together.
                conditions = processedParsedCondition(simple, parsedFilter, table, errors, csBaseTypes);

                if (!errors.isEmpty()) {
                    ValidationErrors validationErrors = csBaseTypes.create(ValidationErrors.class);
                    validationErrors.setError(errors);
                    // The collected errors travel as the exception's data object under code
                    // SIP-50022.
                    throw new StepException((DataObject) validationErrors, "SIP-50022");
                }

                try {
                    // With no conditions the clause stays null and the result below is empty SQL.
                    conditionClause = conditions.isEmpty() ? null : conditionsParser.prepareDbCondition(mrmRepository, table, conditions, alias);
                } catch (SipParseException e) {
                    LOGGER.error(e.getLocalizedMessage(), e);
                    // The detail of a rendering failure is only logged; the caller receives the
                    // generic SIP-50027.
                    throw new StepException("SIP-50027", new Object[0]);
                }
            }

            String resultFilter = (conditionClause == null) ? "" : conditionClause.getConditionClause();
            // Binds are returned only in bind mode and only when some SQL was produced; literal
            // mode always gives an empty list.
            List<Parameter> binds = useBinds
                    ? (StringUtils.isEmpty(resultFilter) ? Collections.<Parameter>emptyList() : conditionsParser.getBinds(conditions))
                    : Collections.<Parameter>emptyList();
            return new SqlWithBinds(resultFilter, binds);
        }
    }

    /**
     * A left side containing a dot is a path into child objects; anything else names a field of
     * the Simple itself. A SipParseException is recorded as a ValidationError with its field, code
     * and message, and the loop continues; other exceptions propagate.
     */
    private Collection<FieldCondition> processedParsedCondition(Simple simple,
                                                                List<Condition> parsedFilter,
                                                                MrmTable table,
                                                                List<ValidationError> validationErrors,
                                                                SdoTypes csBaseTypes) {
        List<FieldCondition> conditions = new ArrayList<>();
        for (Condition condition : parsedFilter) {
            String field = condition.getLeft().trim();
            try {
                if (field.contains(DOT)) {
                    processRelFieldCondition(simple, table, conditions, condition, field);
                } else {
                    processSimpleFieldCondition(simple, table, conditions, condition, field);
                }
            } catch (SipParseException e) {
                LOGGER.error(e.getLocalizedMessage(), e);
                ValidationError validationError = csBaseTypes.create(ValidationError.class);
                validationError.setField(Collections.singletonList(field));
                validationError.setCode(e.getErrorCode());
                validationError.setMessage(e.getLocalizedMessage());
                validationErrors.add(validationError);
            }
        }
        return conditions;
    }

    private void processRelFieldCondition(Simple root,
                                          MrmTable table,
                                          Collection<FieldCondition> conditions,
                                          Condition condition,
                                          String field) throws SipParseException {

        MrmRepository mrmRepository = mrmRepositorySupplier.get();

        // Splits at the last dot. Field "C.D.name" under root "A.B" gives path "A.B.C.D" and
        // fieldName "name".
        int pos = field.lastIndexOf(DOT);
        String rootPath = root.getFullName();
        String path = rootPath + DOT + field.substring(0, pos);
        String fieldName = field.substring(pos + 1);
        List<COSimple<?, ?>> simples = SQL_BUILDER.getCOSimplesFromCOPath(mrmRepository, path, true);
        // The root's segment count sets how many leading entries are dropped. Root "A.B" has depth
        // 2, so one entry is removed.
        int rootDepth = rootPath.split("\\.").length;
        simples = simples.subList(rootDepth - 1, simples.size());

        COSimple<?, ?> child = simples.get(simples.size() - 1);
        Simple simple = StepHelper.getSimple(stepContext.getRepository(), COUtil.buildPath(child));
        MrmTable childTable = child.findHubObject(mrmRepository);
        String columnName = getColumnName(simple, fieldName);

        // Unknown field names fail with SIP-50216 and columns missing from the child table with
        // SIP-50217, matching the plain-field path.
        if (columnName == null) {
            throw new SipParseException("SIP-50216", fieldName, path);
        }

        MrmColumn mrmColumn = childTable.findColumnByName(columnName);
        if (mrmColumn == null) {
            throw new SipParseException("SIP-50217", childTable.getName(), fieldName, simple.getFullName());
        }
        ForeignKey fKey = new ForeignKey(SQL_BUILDER.getConstraint(mrmRepository, rootPath, path));
        // The root side of the key is chosen by comparing the key's parent table with the root
        // table. If they match, the parent column is used; otherwise the child column is used.
        String rootConstraintField = fKey.getParentTable().equals(table.getName()) ? fKey.getParentColumn() : fKey.getChildColumn();

        SelectStatementBuilder builder = SQL_BUILDER.getSelectStatementBuilder(mrmRepository, simples, rootConstraintField);
        // The filtered column is qualified as "s" plus the last index, so three entries give "s2".
        SimpleColumn innerConditionColumn = new SimpleColumn("s" + (simples.size() - 1), mrmColumn.getName());
        FieldCondition innerCondition = processField(mrmColumn.getName(), condition, mrmColumn);
        // AND is added only when the subquery already has conditions, so the clause never starts
        // with an operator.
        if (builder.getWhereClause().hasConditions()) {
            builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
        }
        conditionsParser.addCondition(builder.getWhereClause(), new MrmColumnRepresentation(mrmColumn, innerConditionColumn), innerCondition);
        // The outer condition ties the root column to the subquery and carries the inner
        // condition's values, so binds can still be gathered from it.
        conditions.add(new FieldCondition(rootConstraintField, builder, innerCondition.getValues(), mrmColumn.getDataType(), caseInsensitive));
    }

    private void processSimpleFieldCondition(Simple simple,
                                             MrmTable table,
                                             Collection<FieldCondition> conditions,
                                             Condition condition,
                                             String field) throws SipParseException {
        // A blank column name fails with SIP-50216 and an unknown column with SIP-50217. An
        // IllegalArgumentException raised while building the condition becomes SIP-50025.
        String columnName = getColumnName(simple, field);
        if (StringUtils.isNotBlank(columnName)) {
            MrmColumn mrmColumn = table.findColumnByName(columnName);
            if (mrmColumn == null) {
                throw new SipParseException("SIP-50217", table.getName(), field, simple.getFullName());
            } else {
                try {
                    conditions.add(processField(columnName, condition, mrmColumn));
                } catch (IllegalArgumentException e) {
                    LOGGER.warn(e.getLocalizedMessage(), e);
                    throw new SipParseException("SIP-50025", field, simple.getFullName());
                }
            }
        } else {
            throw new SipParseException("SIP-50216", field, simple.getFullName());
        }
    }
}

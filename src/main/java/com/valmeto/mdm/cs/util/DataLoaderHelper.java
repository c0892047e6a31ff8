package com.valmeto.mdm.cs.util;

import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.Table;
import com.torsanor.util.database.sql.WhereClause;
import com.google.common.collect.Sets;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.BoStorage;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.IRecordStorage;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.ObjectContainer;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for loading data from database.
 *
 */
public class DataLoaderHelper {
    /**
     * Constant for HM generated column ROWID_OBJECT.
     */
    public static final String ROWID_OBJECT = "ROWID_OBJECT";
    /**
     * Constant for MDM field rowidObject.
     */
    public static final String ROWID_OBJECT_FIELD = "rowidObject";
    /**
     * Constant for HM generated column ROWID_SYSTEM.
     */
    public static final String ROWID_SYSTEM = "ROWID_SYSTEM";
    /**
     * Constant for HM generated column ROWID_XREF.
     */
    public static final String ROWID_XREF = "ROWID_XREF";
    /**
     * Constant for HM generated column HUB_STATE_IND.
     */
    public static final String HUB_STATE_IND = "HUB_STATE_IND";
    /**
     * Constant for shadow columns prefix.
     */
    public static final String SHADOW_PREFIX = "S_";

    /**
     * Columns with this double-underscore prefix are excluded from shadow detection, so "S_NAME"
     * counts as a shadow column and "S__NAME" does not.
     */
    public static final String MIGRATION_PREFIX = SHADOW_PREFIX + "_";
    private static final Logger LOGGER = LoggerFactory.getLogger(DataLoaderHelper.class);

    private DataLoader dataLoader;
    private MrmRepository mrmRepository;
    private final StepContext stepContext;
    private Date historyDate;

    /**
     * Lazily created and then reused, so every read on this helper shares one loader. That is why
     * loadData resets its settings after each load.
     */
    public DataLoader getDataLoader() throws StepException {
        if (dataLoader == null) {
            dataLoader = new DataLoader(stepContext);
            dataLoader.setMrmRepository(getMrmRepository());
        }
        return dataLoader;
    }

    public DataLoaderHelper setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
        return this;
    }

    public DataLoaderHelper(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public DataLoaderHelper setMrmRepository(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
        return this;
    }

    private MrmRepository getMrmRepository() throws StepException {
        if (mrmRepository == null) {
            mrmRepository = StepHelper.getRepository(stepContext);
        }

        return mrmRepository;
    }

    /**
     * Builds a subquery that selects s0.ROWID_OBJECT, where s0 is childNode's table and each
     * higher alias is the next COSimple ancestor. For a path child, parent, root this gives s0,
     * s1, s2, restricted by s2.ROWID_OBJECT = rootRowId.
     */
    public static SelectStatementBuilder getFilterInSubQuery(ObjectContainer childNode,
                                                             SelectStatementBuilder builder, String rootRowId) {
        List<COSimple<?, ?>> simples = getPath(childNode);

        if (simples.size() > 1) {
            // With a single-element path no root restriction is added. Otherwise it is added
            // first, so the later joins and field filters see a non-blank clause and prepend AND.
            String rootTableAlias = "s" + (simples.size() - 1);
            SimpleColumn rootColumn = new SimpleColumn(rootTableAlias, ROWID_OBJECT);
            builder.getWhereClause()
                .addComparison(new Comparison(rootColumn, ComparisonOperator.EQUALS, rootRowId));
        }

        String prefix = "s";
        for (int i = 0; i < simples.size(); i++) {
            String parentAlias = prefix + i;
            String childAlias = prefix + (i + 1);
            COSimple<?, ?> currentRoot = simples.get(i);
            builder.addToFromList(new Table(currentRoot.getHubObject(), parentAlias));
            addFieldFilters(builder.getWhereClause(), currentRoot, parentAlias);

            if (i < simples.size() - 1) {
                COSimple<?, ?> child = simples.get(i + 1);
                // The next element on the path is currentRoot's ancestor. It is cast to
                // COComposite to read the constraint that links it to currentRoot.
                String constraint = ((COComposite) child).getConstraintForChild(currentRoot);
                ForeignKey foreignKey = new ForeignKey(constraint);
                // Each alias must take the foreign key column of its own table. If the next node's
                // table holds the key, it gets the child column; otherwise currentRoot's table
                // does.
                if (foreignKey.getChildTable().equals(child.getHubObject())) {
                    addJoin(builder.getWhereClause(), foreignKey, parentAlias, childAlias);
                } else {
                    addJoin(builder.getWhereClause(), foreignKey, childAlias, parentAlias);
                }
            }
        }

        builder.addToSelectList(new SimpleColumn("s0", ROWID_OBJECT));
        return builder;
    }

    private static void addJoin(WhereClause where, ForeignKey foreignKey, String parentAlias,
                                String childAlias) {
        SimpleColumn parentColumn = new SimpleColumn(parentAlias, foreignKey.getParentColumn());
        SimpleColumn childColumn = new SimpleColumn(childAlias, foreignKey.getChildColumn());
        // AND is added only when the clause already has content, so the first condition never
        // starts with a dangling operator.
        if (StringUtils.isNotBlank(where.toString())) {
            where.addLogicalOperator(LogicalOperator.AND);
        }
        where.addComparison(new Comparison(parentColumn, ComparisonOperator.EQUALS, childColumn));
    }

    /**
     * Walks from childNode upward, nearest first, and stops at the first parent that is not a
     * COSimple (null included). A childNode that is not a COSimple yields an empty list.
     */
    public static List<COSimple<?, ?>> getPath(ObjectContainer childNode) {
        List<COSimple<?, ?>> simples = new ArrayList<>();
        for (ObjectContainer rootNode = childNode;
            rootNode instanceof COSimple; rootNode = ((COSimple<?, ?>) rootNode).getParent()) {
            COSimple<?, ?> root = (COSimple<?, ?>) rootNode;
            simples.add(root);
        }
        return simples;
    }

    /**
     * Checks column name for shadow value.
     *
     * @param columnName column name
     * @return true if name starts with "S_" and does not start with "S__".
     */
    public static boolean isShadowColumnName(String columnName) {
        // Null-tolerant through StringUtils: null returns false.
        return StringUtils.startsWith(columnName, SHADOW_PREFIX) &&
            !StringUtils.startsWith(columnName, MIGRATION_PREFIX);
    }

    /**
     * Returns a parent column name for shadow column.
     *
     * @param shadowColumnName a shadow column name
     * @return parent column name
     */
    public static String getParentColumnName(String shadowColumnName) {
        // Expects a name that passes isShadowColumnName, e.g. "S_NAME" gives "NAME".
        return shadowColumnName.substring(SHADOW_PREFIX.length());
    }

    public static boolean isShadowProperty(String propertyName) {
        return StringUtils.endsWith(propertyName, "Shadow");
    }

    /**
     * Expects a name that passes isShadowProperty, e.g. "nameShadow" gives "name". Names shorter
     * than the suffix throw StringIndexOutOfBoundsException.
     */
    public static String getParentProperyName(String shadowPropertyName) {
        return shadowPropertyName.substring(0, shadowPropertyName.length() - "Shadow".length());
    }

    /**
     * Blankness is read once and then tracked locally, because each added comparison makes the
     * clause non-blank. Any operator other than IN becomes NOT IN.
     */
    private static void addFieldFilters(WhereClause where, COSimple<?, ?> node, String tableAlias) {
        String[] emptyArray = new String[0];
        boolean isNotBlank = StringUtils.isNotBlank(where.toString());

        for (COField field : node.getCoFields()) {
            FilterOperatorElement filter = field.getFilterOperator();
            if (filter != null) {
                if (isNotBlank) {
                    where.addLogicalOperator(LogicalOperator.AND);
                } else {
                    isNotBlank = true;
                }

                SimpleColumn column = new SimpleColumn(tableAlias, field.getColumnName());

                if (FilterOperatorElement.IN.equals(filter)) {
                    where.addInComparison(column, field.getFilterValues().toArray(emptyArray));
                } else {
                    where.addNotInComparison(column, field.getFilterValues().toArray(emptyArray));
                }
            }
        }
    }

    /**
     * Returns the smallest element by natural ordering, or null for null or empty input. Sorting
     * works on a copy, so the argument is not reordered.
     */
    public static HubStateIndicator getMinHubStateIndicator(
        Collection<HubStateIndicator> stateIndicators) {
        if (stateIndicators == null || stateIndicators.isEmpty()) {
            return null;
        }

        HubStateIndicator[] hsi = new HubStateIndicator[stateIndicators.size()];
        stateIndicators.toArray(hsi);
        Arrays.sort(hsi);
        return hsi[0];
    }

    /**
     * Takes CoFilterNode configuration and finds options for provided list of systems.
     * For each system, its own contentMetadata is taken if the filter has a node for it,
     * otherwise defaultOptions are used; the result is the union of all of them.
     *
     * @param coFilterNode - SDO filtering configuration
     * @param defaultOptions - options used for systems without own filter node
     * @param systemChildNames - list of systems to process
     * @return list of options set for system child
     */
    public static Iterable<String> getOptions(CoFilterNode coFilterNode, List<String> defaultOptions,
                                              String... systemChildNames) {
        // Only the first filter node per system name is used. The HashSet drops duplicate options,
        // and its iteration order is undefined.
        Map<String, List<CoFilterNode>> map = StepHelper.toMap(coFilterNode);
        Set<String> options = new HashSet<>();
        for (String systemChildName : systemChildNames) {
            List<CoFilterNode> filterNodes = map.get(systemChildName);
            CoFilterNode node = filterNodes != null ? filterNodes.get(0) : null;
            // A system with its own node uses only that node's metadata. The defaults are not
            // merged in.
            List<String> childContentMetadata = node != null ? node.getContentMetadata() : defaultOptions;
            options.addAll(childContentMetadata);
        }

        return options;
    }

    /**
     * Read data with children.
     *
     * @param simple         Object to get data for.
     * @param loadedBos      Bos to add read data to.
     * @param coFilterNode   CoFilterNode tree build from coconfiguration.
     * @param defailtPageSize Page size of the children.
     * @return list of BOs with systems.
     * @throws StepException is thrown if error reading data occurs.
     */
    public List<IRecordStorage> readBosWithSystemChildren(Simple simple, List<IRecordStorage> loadedBos,
                                                          CoFilterNode coFilterNode, int defailtPageSize) throws StepException {

        String boTableName = simple.getHubObject().getUid().getName();
        DataLoader dataLoader = getDataLoader();
        MrmBaseObject bo = getMrmRepository().findBaseObjectByName(boTableName);

        // Options can have each system and the entire base object options have mean entire base object permission.
        Iterable<String> options =
            getOptions(coFilterNode, coFilterNode.getContentMetadata(), "XREF",
                "HISTORY", "MATCH");
        DataDecision decision = new DataLoadAndShowDecision(stepContext, boTableName).setOptions(options);

        // These settings live on the shared loader until loadData clears them.
        dataLoader.setSimple(simple).setDataDecision(decision).setCoFilterNode(coFilterNode)
            .setDefailtPageSize(defailtPageSize).setHistoryDate(getHistoryDate());

        List<IRecordStorage> bos = loadData(loadedBos, dataLoader, bo);

        // Any BVT-related option triggers a second load with fixed BVT options. Its result is
        // matched back to each loaded BO by rowidObject.
        if (CollectionUtils.containsAny(coFilterNode.getContentMetadata(),
            Arrays.asList("BVT", "TRUST",
                "CONTRIBUTING_XREF", "XREF_TRUST"))) {

            // Passes the rows just loaded, not the original loadedBos.
            Map<String, BoStorage> bvtRows = getDataForBvtCalculation(simple, bos);

            for (IRecordStorage storage : bos) {
                BoStorage boStorage = (BoStorage) storage;
                boStorage.setBvtRow(bvtRows.get(boStorage.getRowidObject()).getBoRow());
            }
        }

        return bos;
    }

    /**
     * Converts DataAccessException into StepException. The finally block resets the shared loader
     * on both success and failure, so the next call does not inherit simple, decision, filter,
     * page size or history date.
     */
    private List<IRecordStorage> loadData(List<IRecordStorage> loadedBos, DataLoader dataLoader, MrmBaseObject bo)
        throws StepException {
        try {
            return dataLoader.loadData(bo, loadedBos);
        } catch (DataAccessException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            throw new StepException(e, e.getLocalizedMessage());
        } finally {
            cleanSettings(dataLoader);
        }
    }

    private void cleanSettings(DataLoader dataLoader) {
        if (dataLoader == null) {
            return;
        }

        dataLoader.setSimple(null)
            .setDataDecision(null)
            .setCoFilterNode(null)
            .setDefailtPageSize(10)
            .setHistoryDate(null);
    }

    /**
     * Loads the same BOs with an empty filter and BVT, trust and xref options, keyed by
     * rowidObject. If a rowid appears twice, the last one wins.
     */
    private Map<String, BoStorage> getDataForBvtCalculation(Simple simple, List<IRecordStorage> loadedBos)
        throws StepException {

        String boTableName = simple.getHubObject().getUid().getName();

        DataLoader dataLoader = getDataLoader();
        MrmBaseObject bo = getMrmRepository().findBaseObjectByName(boTableName);
        CoFilterNode coFilterNode = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), simple.getName());
        Iterable<String> options = Arrays.asList(
            "BVT", "TRUST", "XREF",
            "PENDING_XREF");
        DataDecision decision = new DataLoadAndShowDecision(stepContext, boTableName).setOptions(options);
        dataLoader.setSimple(simple).setDataDecision(decision).setCoFilterNode(coFilterNode)
            .setDefailtPageSize(Integer.MAX_VALUE).setHistoryDate(getHistoryDate());

        List<IRecordStorage> boBvtRows = loadData(loadedBos, dataLoader, bo);

        Map<String, BoStorage> bvtRows = new HashMap<>();

        for (IRecordStorage storage : boBvtRows) {
            BoStorage boStorage = (BoStorage) storage;
            bvtRows.put(boStorage.getRowidObject(), boStorage);
        }

        return bvtRows;
    }

    /**
     * Read data with children.
     *
     * @param simple         Object to get data for.
     * @param record         Bo to add read data to.
     * @param coFilterNode   CoFilterNode tree build from coconfiguration.
     * @param defailtPageSize Page size of the children.
     * @return BO with systems, or null if nothing was read.
     * @throws StepException is thrown if error reading data occurs.
     */
    public IRecordStorage readBoWithSystemChildren(Simple simple, IRecordStorage record, CoFilterNode coFilterNode,
                                                   int defailtPageSize) throws StepException {
        List<IRecordStorage> boRecords = readBosWithSystemChildren(simple,
            Collections.singletonList(record), coFilterNode, defailtPageSize);
        // Only the first record is returned, or null when the load yields nothing.
        return boRecords.isEmpty() ? null : boRecords.get(0);
    }

    /**
     * Returns columns mapped to fields except the ones mapped to system columns.
     *
     * @param stepContext step context
     * @param simple object to read fields from
     * @return columns mapped to fields except the ones mapped to system columns.
     */
    public static Map<String, String> getNonSystemColumnMappedToFields(StepContext stepContext, Simple simple) {
        Map<String, String> response = new HashMap<>();
        BoToCoConverter converster = new BoToCoConverter(stepContext.getRepository(), false, simple, null);
        for (Map.Entry<String, Field> entry : converster.getAllFileds().entrySet()) {
            Field field = entry.getValue();
            if (!field.isSystem()) {
                // Only non-system fields are kept, each mapped to name segment 1 of its column.
                response.put(entry.getKey(), field.getColumn().getNameSegment(1));
            }
        }
        return response;
    }

    public Date getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
    }

    /**
     * The child table name is the base object name plus the type suffix, e.g. name "X" with suffix
     * "_S" gives "X_S", looked up under the type id.
     */
    public static MrmTable getTable(MrmBaseObject bo, TableType type) {
        String tableName = bo.getName() + type.getTableSuffix();
        return bo.findChildTableByName(type.getId(), tableName);
    }

    /**
     * Returns system field name for given column name.
     *
     * @param columnName column name
     * @return system field name
     */
    public static String getSystemColumnName(String columnName) {
        // "systemName" maps straight to ROWID_SYSTEM before any lookup. After that the BO, XREF,
        // history and match maps are tried in that order, the first hit wins, and null means no
        // match anywhere.
        if ("systemName".equals(columnName)) {
            return DataLoaderHelper.ROWID_SYSTEM;
        }
        String fieldName = CoSdoTypeHelper.getBoSystemFields().get(columnName);
        if (fieldName != null) {
            return fieldName;
        }
        fieldName = CoSdoTypeHelper.getXrefSystemFields().get(columnName);
        if (fieldName != null) {
            return fieldName;
        }
        fieldName = CoSdoTypeHelper.getHistorySystemFields().get(columnName);
        if (fieldName != null) {
            return fieldName;
        }
        fieldName = CoSdoTypeHelper.getMatchSystemFields().get(columnName);
        return fieldName;
    }

    /**
     * Loads data for required tables.
     *
     * @param boName - base object name
     * @param rowids - list of ids to load
     * @param filterNode - filter
     * @param options - options of what to load
     * @param tableType - table type of the rows to return
     * @return map of id to row data
     * @throws StepException if something goes wrong
     */
    public Map<String, List<? extends Row>> load(String boName, Set<String> rowids, CoFilterNode filterNode,
                                                 List<String> options, TableType tableType)
        throws StepException {
        MrmBaseObject bo = getMrmRepository().findBaseObjectByName(boName);
        // Uses a fresh loader, not the cached one, so nothing needs resetting afterwards. No
        // history date or page size is applied here.
        DataLoader dataLoader = new DataLoader(stepContext);
        DataDecision decision = new DataLoadAndShowDecision(stepContext, boName).setOptions(options);
        dataLoader.setCoFilterNode(filterNode).setDataDecision(decision);
        try {
            return dataLoader.loadData(bo, Sets.newHashSet(rowids)).row(tableType);
        } catch (DataAccessException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

}

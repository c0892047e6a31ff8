/*
 * Reads the business-object records of a composite object, leaving the actual fetching to
 * subclasses through two abstract methods. readOne(CoFilterNode) resolves the root element, builds
 * its record key, assigns sqlSecurityFilter and then calls the abstract single-record read.
 * readMany for a child turns the Constrained relation into a join condition and a parent value,
 * then either reads one keyed record through getOneItemPage or calls the abstract paged read, and
 * finally passes the page to postProcessResponse. Only readOne(CoFilterNode) assigns
 * sqlSecurityFilter, so readMany leaves whatever value the last such call set. Static helpers
 * cover hub-state matching, column filter checks, record-type flags and field values.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.securityfilter.sql.AlwaysAllowSqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.securityfilter.sql.util.SqlSecurityFilterUtil;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordTypes;
import com.quanotro.sif.message.mrm.GetRequest;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the two abstract reads; postProcessResponse and throwErrorIfNotChildOfCO are
 * hooks they may override.
 */
public abstract class RecordProvider {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(RecordProvider.class);
    
    /**
     * The step context.
     */
    protected StepContext stepContext;
    
    /**
     * By defalt examine if Child BO records are accessible by SQL query using SqlSecurityFilter.
     */
    protected boolean sqlSecurityFilterEnabled = true;
    
    /**
     * By defalt remove Pending records from SQL query.
     */
    protected boolean includePendingToSqlSecurityFilter = false;
    
    /**
     * Current snapshot for this request context.
     */
    protected SqlSecurityFilter sqlSecurityFilter;
    
    /**
     * Instance of {@link DataLoaderHelper}.
     */
    private DataLoaderHelper dataLoaderHelper;
    
    /**
     * Instantiates a new record provider.
     *
     * @param stepContext
     *            the step context
     */
    public RecordProvider(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param sqlSecurityFilterEnabled
     *            the sqlSecurityFilterEnabled to set
     * @see #sqlSecurityFilterEnabled
     */
    public void setSqlSecurityFilterEnabled(boolean sqlSecurityFilterEnabled) {
        this.sqlSecurityFilterEnabled = sqlSecurityFilterEnabled;
    }

    /**
     * @param includePendingToSqlSecurityFilter
     *            the includePendingToSqlSecurityFilter to set
     * @see #includePendingToSqlSecurityFilter
     */
    public void setIncludePendingToSqlSecurityFilter(boolean includePendingToSqlSecurityFilter) {
        this.includePendingToSqlSecurityFilter = includePendingToSqlSecurityFilter;
    }

    /**
     * @return the dataLoaderHelper
     */
    protected DataLoaderHelper getDataLoaderHelper() {
        // Created lazily from stepContext on first use, so a helper passed to setDataLoaderHelper
        // before then is used instead.
        if (dataLoaderHelper == null) {
            dataLoaderHelper = new DataLoaderHelper(stepContext);
        }
        return dataLoaderHelper;
    }

    /**
     * @param dataLoaderHelper
     *            the dataLoaderHelper to set
     */
    public void setDataLoaderHelper(DataLoaderHelper dataLoaderHelper) {
        this.dataLoaderHelper = dataLoaderHelper;
    }

    /**
     * Read by a record key.
     *
     * @param filterNode
     *            the filter node
     * @return the i record storage
     * @throws StepException
     *             the step exception
     */
    public IRecordStorage readOne(CoFilterNode filterNode) throws StepException {
        String coRootName = filterNode.getName();
        // The filter node's name must name a Simple element in the repository, otherwise the cast
        // throws ClassCastException.
        Simple simple = (Simple)stepContext.getRepository().getCoElement(coRootName);
        
        Key key = filterNode.getKey();
        RecordKey recordKey = StepHelper.createRecordKey(key, simple);
        
        // The filter is replaced on every call; when the SQL check is disabled an
        // AlwaysAllowSqlSecurityFilter is used, so the field is never left from an earlier
        // setting.
        if(sqlSecurityFilterEnabled) {
            int[] boStates = SqlSecurityFilterUtil.extractStates(filterNode, includePendingToSqlSecurityFilter);
            sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, simple, boStates);
        } else {
            sqlSecurityFilter = new AlwaysAllowSqlSecurityFilter();
        }
        // Root reads always pass isReference as false.
        return readOne(recordKey, simple, filterNode, false);
    }

    /**
     * Read many by filter within parent Record.
     *
     * @param parentRecord
     *            the parent record
     * @param constrained
     *            the constrained
     * @param child
     *            the child
     * @param childFilterNode
     *            the child filter node
     * @return the page
     * @throws StepException
     *             the step exception
     */
    public Page<IRecordStorage> readMany(IRecordStorage parentRecord, Constrained constrained, Simple child,
            CoFilterNode childFilterNode) throws StepException {
        Validate.notNull(parentRecord);

        // A null child filter node means no explicit key, so the key is found from the relation or
        // a paged read is done.
        Key key = childFilterNode != null ? childFilterNode.getKey() : null;

        boolean many = constrained.isMany();
        StringBuilder builder = new StringBuilder();
        String pName;
        String cName;
        // For a one-to-many relation the condition is on the child table's child column and the
        // parent record supplies its parent-column value. Otherwise the roles swap: the condition
        // is on the parent table's parent column and the value comes from the parent record's
        // child column. In both cases the builder ends as "TABLE.COLUMN = ? ".
        if (many) {
            builder.append(constrained.getChildTable().getName()).append(".")
                    .append(constrained.getChildColumn().getNameSegment(1)).append(" = ? ");
            pName = constrained.getParentColumn().getNameSegment(1);
            cName = constrained.getChildColumn().getNameSegment(1);
        } else {
            builder.append(constrained.getParentTable().getName()).append(".")
                    .append(constrained.getParentColumn().getNameSegment(1)).append(" = ? ");
            pName = constrained.getChildColumn().getNameSegment(1);
            cName = constrained.getParentColumn().getNameSegment(1);
        }
        Field pField = parentRecord.getBoRecord().getField(pName);
        // A missing field or a null or blank value returns Page.EMPTY before any query runs and
        // before postProcessResponse is called.
        if (pField == null) {
            return Page.EMPTY;
        }
        String pValue = valueOf(pField);
        if (pValue == null) {
            return Page.EMPTY;
        }

        RecordKey recordKey = null;
        // An explicit key always wins. Without one, a one-to-one relation tries to find a rowid:
        // when cName is ROWID_OBJECT the parent value is already the rowid, otherwise getRowid
        // queries for it. A blank result, or a one-to-many relation, leaves recordKey null, which
        // selects the paged read.
        if (key == null) {
            if (!many) {
                String rowid = "ROWID_OBJECT".equals(cName) ? pValue : getRowid(child, cName, pValue);
                if (StringUtils.isNotBlank(rowid)) {
                    recordKey = new RecordKey();
                    recordKey.setRowid(rowid);
                }
            }
        } else {
            recordKey = StepHelper.createRecordKey(key, child);
        }
        // Reference relations are flagged to the single-record read through isReference.
        Page<IRecordStorage> reponse = recordKey == null ? //
                readMany(constrained, child, childFilterNode, builder, cName, pValue) : //
                getOneItemPage(child, childFilterNode, cName, pValue, recordKey, constrained instanceof Reference);
        // Runs for both the keyed and the paged result, but not for the early empty returns above.
        postProcessResponse(child, parentRecord, reponse);
        return reponse;
    }
    /**
     * Override this to update response on implementation level.
     */
    protected void postProcessResponse(Simple child, IRecordStorage parentRecord, Page<IRecordStorage> reponse) {
        // NOP
    }

    /**
     * Looks up the smallest ROWID_OBJECT in the child's hub table whose cName column equals
     * pValue. The table and column names are concatenated into the SQL and the value is bound as a
     * parameter.
     */
    String getRowid(Simple child, String cName, String pValue) {
        Object rowid = null;
        try {
            ConnectionData connectionData = ReposDatabase.getDatabaseById(stepContext.getOrsId(), false).getConnection();
            // try-with-resources closes the connection even when the query fails.
            try (Connection connection = connectionData.getDatabaseConnection()) {
                String sql = "SELECT MIN(ROWID_OBJECT) RID FROM " + //
                        child.getHubObject().getUid().getName() + //
                        " WHERE " + cName + " = ? GROUP BY " + cName;
                rowid = SqlHelper.selectFirstValue(connection, sql, pValue);
            }
        } catch (SQLException | DataAccessException | ReposException e) {
            LOGGER.warn(e.getLocalizedMessage(), e);
            rowid = null;
        }
        return rowid == null ? null : rowid.toString();
    }

    protected Page<IRecordStorage> getOneItemPage(Simple child, CoFilterNode filterNode, String cName, String pValue,
            RecordKey recordKey, boolean isReference) throws StepException {
        Page<IRecordStorage> result = Page.EMPTY;
        // A NoRecordStorage result is paged as it is, with no join check. A real record is kept
        // only if its cName value equals pValue; a record without that field yields an empty page.
        IRecordStorage record = readOne(recordKey, child, filterNode, isReference);
        if (record instanceof NoRecordStorage) {
            result = new Page<>(record);
        } else if (record != null) {
            Field cField = record.getBoRecord().getField(cName);
            if (cField != null) {
                String cValue = valueOf(cField);
                if (StringUtils.equals(cValue, pValue)) {
                    result = new Page<>(record);
                } else if (throwErrorIfNotChildOfCO()) {
                    throw new StepException("SIP-50105", new Object[] { child.getFullName() });
                }
            }
        }
        return result;
    }

    /**
     * Default for the mismatch check in getOneItemPage.
     */
    protected boolean throwErrorIfNotChildOfCO() {
        return true;
    }

    /**
     * Read single record by key.
     *
     * @param recordKey the record key
     * @param elementDescr the element descr
     * @param recordFilterNode the record filter node
     * @param isReference the is reference
     * @return the i record storage
     * @throws StepException the step exception
     */
    public abstract IRecordStorage readOne(RecordKey recordKey, Simple elementDescr, CoFilterNode recordFilterNode,
            boolean isReference) throws StepException;

    /**
     * Read many within a parent Child record
     *
     * @param constrained the constrained
     * @param child the child
     * @param childFilterNode the child filter node
     * @param builder the builder
     * @param cName the c name
     * @param pValue the p value
     * @return the page
     * @throws StepException the step exception
     */
    protected abstract Page<IRecordStorage> readMany(Constrained constrained, Simple child,
            CoFilterNode childFilterNode, StringBuilder builder, String cName, String pValue) throws StepException;

    public static ArrayList<HubStateIndicator> getHubStates(CoFilterNode filterNode) {
        // Each requested state string is converted with HubStateIndicator.valueOf. When the node
        // is null or lists no states, the result is a single ACTIVE entry.
        ArrayList<HubStateIndicator> stateIndicators = new ArrayList<>();
        if(filterNode != null && filterNode.getRecordState() != null) {
            for (Object recordState : filterNode.getRecordState()) {
                stateIndicators.add(HubStateIndicator.valueOf((String) recordState));
            }
        }
        if (stateIndicators.isEmpty()) {
            stateIndicators.add(HubStateIndicator.ACTIVE);
        }
        return stateIndicators;
    }

    /**
     * Validate the record with matched against the filters of BO element of Simple
     */
    public static boolean isFilterPassed(Simple coRoot, Record record) {

        // Columns with no filter or an empty value set are skipped. A filtered column absent from
        // the record fails the check, while a null value passes that column.
        boolean filterPassed = true;
        Iterable<com.valmeto.mdm.cs.server.invoker.Field> fields = coRoot.getFields();
        for (com.valmeto.mdm.cs.server.invoker.Field field : fields) {
            Filter filter = field.getFilter();
            if (filter == null) {
                // current column has no Filter metadata.
                continue;
            }

            Filter.Operator operator = filter.getOperator();
            Collection<String> configuredValues = filter.getValues();
            // If configuredValues is empty, current column should neglect to check
            // Filter metadata.
            if (configuredValues.isEmpty()) {
                continue;
            }

            Field recordField = record.getField(field.getColumn().getNameSegment(1));
            if (recordField == null) {
                filterPassed = false;
                break;
            }

            Object obj = recordField.getValue();
            // IN or NOT_IN
            if (obj == null) {
                continue;
            }
            String recordValue = StringUtils.trim(obj.toString());
            // The XOR makes IN pass only on membership and any other operator pass only on
            // non-membership. Example: with IN {A,B} and value " A ", the trim gives "A", so true
            // ^ true is false and the column passes. With NOT_IN, true ^ false is true and the
            // record fails.
            if (configuredValues.contains(recordValue) ^ operator == Filter.Operator.IN) {
                filterPassed = false;
                break;
            }
        }
        return filterPassed;
    }

    protected static boolean isHubStateMatched(Collection<HubStateIndicator> hubStates, HubObject hubObject,
            Record record) {
        // State matching applies only to state-enabled hub objects with a non-empty state list; in
        // every other case the record matches. The HUB_STATE_IND value may be a String or another
        // type, and each goes to its own getState overload.
        if (hubObject.isStateEnabled() && !hubStates.isEmpty()) {
            Object hubState = record.getField("HUB_STATE_IND").getValue();
            return hubStates.contains(hubState instanceof String ? HubStateIndicator.getState((String) hubState)
                    : HubStateIndicator.getState(hubState));
        }
        return true;
    }
    
    static RecordTypes getRecordTypes(List contentMetadata, Simple simple) throws StepException {
        RecordTypes recordTypes = new RecordTypes();
        updateRecordTypes(contentMetadata, recordTypes, simple);
        return recordTypes;
    }
    
    /**
     * Creates the request's RecordTypes only if it is absent, so new flags add to those already
     * set.
     */
    protected static void updateRecordTypes(List contentMetadata, GetRequest getRequest, Simple simple) throws StepException {
    	RecordTypes recordTypes = getRequest.getRecordTypes();
    	if(recordTypes == null) {
    		recordTypes = new RecordTypes();
    		getRequest.setRecordTypes(recordTypes);
    	}
    	updateRecordTypes(contentMetadata, recordTypes, simple);
    }
    
    /**
     * Entries are compared by their toString value, and unknown entries are ignored. XREF is
     * always honoured, HISTORY only when history is enabled, and PENDING_XREF and DELETED_XREF
     * only when state is enabled. Flags are only ever set to true, never cleared.
     */
    private static void updateRecordTypes(List contentMetadata, RecordTypes recordTypes, Simple simple) throws StepException {
        if (contentMetadata != null) {
            for (Object elem : contentMetadata) {
                String contentMetaData = elem.toString();
                switch (contentMetaData) {
                case "HISTORY":
                    if (simple.getHubObject().isHistoryEnabled()) {
                        recordTypes.setHistoryType(true);
                    }
                    break;
                case "XREF":
                    recordTypes.setXrefType(true);
                    break;
                case "PENDING_XREF":
                    if (simple.getHubObject().isStateEnabled()) {
                        recordTypes.setPendingXrefType(true);
                    }
                    break;
                case "DELETED_XREF":
                    if (simple.getHubObject().isStateEnabled()) {
                        recordTypes.setDeletedXrefType(true);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    protected List<IRecordStorage> getChildren(Simple child, List<HubStateIndicator> stateIndicators,
            List<Record> records, CoFilterNode childFilterNode, int defaultPageSize) throws StepException {
        List<IRecordStorage> children = null;
        // Records are wrapped as BoStorage either way. When extra processing is needed, the
        // wrapped list goes through the data loader helper, which receives the child element, the
        // filter node and defaultPageSize.
        if (needExtraDataProcessing(childFilterNode)) {
            List<IRecordStorage> loadedBos = convertListRecordsToListRecordStorages(records);
            children = getDataLoaderHelper().readBosWithSystemChildren(child, loadedBos, childFilterNode,
                    defaultPageSize);
        } else {
            children = convertListRecordsToListRecordStorages(records);
        }
        return children;
    }
    
    private boolean needExtraDataProcessing(CoFilterNode childFilterNode) {
        // Extra processing is needed when the helper has a history date, or when the child's
        // content metadata asks for system children.
        return getDataLoaderHelper().getHistoryDate() != null
                || ReadCoMetadataHelper.mustLoadSystemChildren(childFilterNode.getContentMetadata());
    }

    static List<IRecordStorage> convertListRecordsToListRecordStorages(List<Record> records) {
        // One BoStorage per record, in the same order, with the list sized to the input.
        List<IRecordStorage> list = new ArrayList<IRecordStorage>(records.size());
        for (Record record : records) {
            list.add(new BoStorage(record));
        }
        return list;
    }

    /**
     * Null values and blank strings both return null, so callers treat a blank field like a
     * missing one. Other values use toString: "  " gives null and 42 gives "42".
     */
    protected static String valueOf(Field field) {
        Object value = field.getValue();
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            if (StringUtils.isBlank((String) value)) {
                return null;
            }
        }
        return value.toString();
    }

}

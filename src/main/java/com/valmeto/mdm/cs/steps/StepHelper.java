package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.QuanotroUID;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchRequestBase;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers of the composite-service steps.
 */
public class StepHelper {

    private StepHelper() {
    }

    /**
     * @return the repository of the step context's ORS
     */
    public static MrmRepository getRepository(StepContext stepContext) throws StepException {
        return stepContext.getMrmRepository();
    }

    /**
     * @return the metadata repository behind the steps' repository
     * @throws StepException when the repository holds none
     */
    public static MrmRepository getMrmRepository(Repository repository) throws StepException {
        MrmRepository mrmRepository = repository.getMrmRepository();
        if (mrmRepository == null) {
            throw new StepException("The repository holds no metadata");
        }
        return mrmRepository;
    }

    /**
     * @return the CO element at the dotted path, or null when there is none or it is not on a hub
     *         object
     */
    public static Simple getSimple(Repository repository, String path) {
        Element element = repository.getCoElement(path);
        return element instanceof Simple ? (Simple) element : null;
    }

    /**
     * @return the SIF key of the record of the element that the CO key names, or null for no key
     */
    public static RecordKey createRecordKey(Key key, Simple simple) {
        return createRecordKey(key);
    }

    /**
     * @return true when there is no key or it names no rowid
     */
    public static boolean isEmptyKey(Key key) {
        return key == null || StringUtils.isBlank(key.getRowid());
    }

    /**
     * @return the child filter nodes of the node by their names, in their order; empty for no node
     */
    public static Map<String, List<CoFilterNode>> toMap(CoFilterNode node) {
        Map<String, List<CoFilterNode>> nodes = new LinkedHashMap<>();
        if (node != null) {
            for (CoFilterNode child : node.getObject()) {
                nodes.computeIfAbsent(child.getName(), name -> new ArrayList<>()).add(child);
            }
        }
        return nodes;
    }

    /**
     * @return the rowidObject of the data object, else the rowid of its key; null when it has
     *         neither
     */
    public static String getRowidObject(DataObject dataObject) {
        Property rowidObject = dataObject.getInstanceProperty("rowidObject");
        if (rowidObject != null && dataObject.isSet(rowidObject)) {
            return dataObject.getString(rowidObject);
        }
        Property key = dataObject.getInstanceProperty("key");
        if (key != null && !key.getType().isDataType() && dataObject.isSet(key)) {
            DataObject keyObject = dataObject.getDataObject(key);
            Property rowid = keyObject.getInstanceProperty("rowid");
            if (rowid != null && keyObject.isSet(rowid)) {
                return keyObject.getString(rowid);
            }
        }
        return null;
    }

    /**
     * @return the first field of the element whose column is the uid, or null when none is
     */
    public static com.valmeto.mdm.cs.server.invoker.Field getFieldByColumnUid(Simple simple, QuanotroUID columnUid) {
        for (com.valmeto.mdm.cs.server.invoker.Field field : simple.getFields()) {
            if (columnUid.equals(field.getColumn())) {
                return field;
            }
        }
        return null;
    }

    /**
     * Sets the sort criteria of the search by the CO sort order ("lastName,-firstName"): the
     * columns of the fields it names on the element, ascending unless the name starts with "-";
     * names that name no field are left out, and a blank order sets nothing.
     */
    public static void addSorting(StepContext stepContext, SearchRequestBase request, String order, Simple simple)
            throws StepException {
        if (StringUtils.isBlank(order)) {
            return;
        }
        CoFilterSortParser.SortCriteria sortCriteria = new CoFilterSortParser()
                .getOrderByDb(getMrmRepository(stepContext.getRepository()), order, simple);
        if (!sortCriteria.orderBy(false).isEmpty()) {
            request.setSortCriteria(sortCriteria.orderByAsString(false));
        }
    }

    /**
     * Adds the CO filter ("lastName='Smith' AND city=Oslo") to the criteria of the search as a
     * condition on the element's hub object, its values bound as parameters after those the
     * criteria hold.
     */
    public static void addDbDataFilterWithBinds(SearchRequestBase request, String filter, Simple simple,
            StepContext stepContext, boolean caseInsensitive) throws StepException {
        addDbDataFilter(request, filter, simple, stepContext, caseInsensitive, true);
    }

    /**
     * The same with the values written into the condition as literals.
     */
    public static void addDbDataFilter(SearchQueryRequest request, String filter, Simple simple,
            StepContext stepContext, boolean caseInsensitive) throws StepException {
        addDbDataFilter(request, filter, simple, stepContext, caseInsensitive, false);
    }

    private static void addDbDataFilter(SearchRequestBase request, String filter, Simple simple,
            StepContext stepContext, boolean caseInsensitive, boolean useBinds) throws StepException {
        if (StringUtils.isBlank(filter)) {
            return;
        }
        SqlWithBinds condition = new CoFilterDataFilterParserImpl(stepContext).setUseBinds(useBinds)
                .setCaseInsensitive(caseInsensitive).parse(filter, simple);
        if (StringUtils.isBlank(condition.getSql())) {
            return;
        }
        String criteria = request.getFilterCriteria();
        request.setFilterCriteria(StringUtils.isBlank(criteria) ? condition.getSql()
                : "(" + criteria + ") AND (" + condition.getSql() + ")");
        List<Parameter> parameters = new ArrayList<>();
        if (request.getFilterParameters() != null) {
            parameters.addAll(request.getFilterParameters());
        }
        parameters.addAll(condition.getBinds());
        request.setFilterParameters(parameters);
    }

    /**
     * @return a new cs-base key of the rowid
     */
    public static Key createKey(StepContext stepContext, String rowid) {
        Key key = (Key) stepContext.getRepository().getCsBaseTypes().createObject("Key");
        key.setRowid(rowid);
        return key;
    }

    /**
     * @return a new cs-base business entity key of the entity name and key
     */
    public static BusinessEntityKey createBEKey(StepContext stepContext, String name, Key key) {
        BusinessEntityKey beKey = (BusinessEntityKey) stepContext.getRepository().getCsBaseTypes()
                .createObject("BusinessEntityKey");
        beKey.setName(name);
        beKey.setKey(key);
        return beKey;
    }

    /**
     * @return the CO path of the object from its root, with a dot at the end, for field paths:
     *         "Person." for the root (of type Person.Root, or held by its composite object), "Person.Address[2]." for the second item of its Address
     *         pager, "Person.Address[2].Phone." for a one-child of that item
     */
    public static String buildPath(DataObject dataObject) {
        DataObject container = dataObject.getContainer();
        if (container == null) {
            return StringUtils.removeEnd(dataObject.getType().getName(), ".Root") + '.';
        }
        Property property = dataObject.getContainmentProperty();
        if (container.getContainer() == null && property.getName().equals(container.getType().getName())) {
            // a composite object holds its root under its own name
            return property.getName() + '.';
        }
        String containerPath = buildPath(container);
        if (com.valmeto.mdm.cs.server.CoSdoTypeHelper.isPagerType(container.getType())) {
            // an item of a pager is indexed on the pager's own segment
            return containerPath.substring(0, containerPath.length() - 1) + '['
                    + (container.getList(property).indexOf(dataObject) + 1) + "].";
        }
        if (property.isMany()) {
            return containerPath + property.getName() + '[' + (container.getList(property).indexOf(dataObject) + 1) + "].";
        }
        return containerPath + property.getName() + '.';
    }

    /**
     * @return whether the period bounds nothing: no period, or one with neither date
     */
    public static boolean infinitePeriod(EffectivePeriod effectivePeriod) {
        return effectivePeriod == null || effectivePeriod.getStartDate() == null && effectivePeriod.getEndDate() == null;
    }

    /**
     * @return the first field of the element of the name, or null when none is
     */
    public static com.valmeto.mdm.cs.server.invoker.Field getFieldByName(Simple simple, String name) {
        for (com.valmeto.mdm.cs.server.invoker.Field field : simple.getFields()) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * @return the SIF key the CO key names: its rowid, source key and system, or cross-reference rowid; null for no key
     */
    public static RecordKey createRecordKey(Key key) {
        if (key == null) {
            return null;
        }
        RecordKey recordKey = new RecordKey();
        recordKey.setRowid(StringUtils.isBlank(key.getRowid()) ? null : key.getRowid().trim());
        recordKey.setSourceKey(key.getSourceKey());
        recordKey.setSystemName(key.getSystemName());
        recordKey.setRowidXref(key.getRowidXref());
        return recordKey;
    }

    /**
     * @return whether the filter asks for the default records: its root names no record state
     */
    public static boolean isDefault(CoFilter coFilter) {
        return coFilter == null || coFilter.getObject() == null || coFilter.getObject().getRecordState() == null
                || coFilter.getObject().getRecordState().isEmpty();
    }

    /**
     * @return a deep copy of the data object, made in the helper context of the step
     */
    public static DataObject copy(StepContext stepContext, DataObject dataObject) {
        return stepContext.getHelperContext().getCopyHelper().copy(dataObject);
    }

    /**
     * Sets each reference of the composite to the record its key column names in the record: a
     * one-child of the reference's name holding the referenced key, the rowid or the referenced
     * field on the key's parent column. A reference whose key is empty, or whose parent column no
     * referenced field holds, is left unset.
     */
    public static void addForeignKeysAsOneChildren(StepContext stepContext, DataObject dataObject, Composite composite,
            Record record) {
        for (Constrained child : composite.getChildren()) {
            if (!(child instanceof Reference) || dataObject.getInstanceProperty(child.getName()) == null) {
                continue;
            }
            com.quanotro.sif.message.Field key = record.getField(child.getChildColumn().getNameSegment(1));
            String value = key == null || key.getValue() == null ? null : key.getStringValue().trim();
            String parentColumn = child.getParentColumn().getNameSegment(1);
            String property = "ROWID_OBJECT".equals(parentColumn) ? "rowidObject" : null;
            for (com.valmeto.mdm.cs.server.invoker.Field field : ((Reference) child).getReferenced().getFields()) {
                if (property == null && parentColumn.equals(field.getColumn().getNameSegment(1))) {
                    property = field.getName();
                }
            }
            if (StringUtils.isNotEmpty(value) && property != null) {
                dataObject.createDataObject(child.getName()).setString(property, value);
            }
        }
    }
}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Removes from a composite object what its filter does not ask for: the fields a node's field
 * list leaves out, the system fields unless they are read, and the many-children that the node
 * neither names nor reaches by its depth.
 */
public class ProjectionCoCore {

    private final DataObject dataObject;

    private final CoFilter coFilter;

    private final boolean readSystemFields;

    private final StepContext stepContext;

    private final Set<String> systemFields = new HashSet<>(CoSdoTypeHelper.getBoSystemFieldNames(false));

    public ProjectionCoCore(DataObject dataObject, CoFilter coFilter, boolean readSystemFields,
            StepContext stepContext) {
        this.dataObject = dataObject;
        this.coFilter = coFilter;
        this.readSystemFields = readSystemFields;
        this.stepContext = stepContext;
    }

    /**
     * Projects the object given to the constructor by the root node of the filter. The object is
     * either the node itself or a composite that holds it under the root node's name; a composite
     * without that property is left as it is.
     *
     * @return the object given to the constructor
     */
    public DataObject projectCO() {
        CoFilterNode root = coFilter == null ? null : coFilter.getObject();
        if (root == null || dataObject == null) {
            return dataObject;
        }
        if (CoSdoTypeHelper.isBaseObjectType(dataObject.getType())) {
            projectCO(dataObject, root);
        } else if (dataObject.getType().getProperty(root.getName()) != null
                && dataObject.getDataObject(root.getName()) != null) {
            projectCO(dataObject.getDataObject(root.getName()), root);
        }
        return dataObject;
    }

    /**
     * Projects one node of a composite object, and its children, by its filter node.
     */
    public void projectCO(DataObject object, CoFilterNode node) {
        Set<String> projectedFields = fieldList(node.getFields());
        for (Property property : new ArrayList<Property>(object.getType().getProperties())) {
            if (!object.isSet(property) || CoSdoTypeHelper.CO_BASE_URI.equals(property.getContainingType().getURI())) {
                // rowidObject, label, the effective period and links belong to every node
                continue;
            }
            if (property.getType().isDataType()) {
                if (!ProjectionCOChecker.isFieldKept(ProjectionCOChecker.RecordType.BO, property.getName(),
                        systemFields.contains(property.getName()), projectedFields, readSystemFields)) {
                    object.unset(property);
                }
            } else if (CoSdoTypeHelper.isPagerType(property.getType())) {
                CoFilterNode childNode = childNode(node, property.getName());
                if (childNode == null) {
                    object.unset(property);
                    continue;
                }
                DataObject pager = object.getDataObject(property);
                Property items = CoSdoTypeHelper.getItemsProperty(pager.getType());
                if (items != null) {
                    for (Object item : pager.getList(items)) {
                        projectCO((DataObject) item, childNode);
                    }
                }
            } else if (CoSdoTypeHelper.isBaseObjectType(property.getType())) {
                CoFilterNode childNode = childNode(node, property.getName());
                if (childNode != null) {
                    projectCO(object.getDataObject(property), childNode);
                } else if (!projectedFields.isEmpty() && !projectedFields.contains(property.getName())) {
                    // a one-child stands in the field list like a field
                    object.unset(property);
                }
            }
        }
    }

    /**
     * @return the filter node of the child of the name, else a node of one level less when the
     *         node's depth reaches further, else null
     */
    private CoFilterNode childNode(CoFilterNode node, String name) {
        for (CoFilterNode child : node.getObject()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        if (node.getDepth() > 1) {
            CoFilterNode child = (CoFilterNode) stepContext.getRepository().getCsBaseTypes().create("CoFilterNode");
            child.setName(name);
            child.setDepth(node.getDepth() - 1);
            return child;
        }
        return null;
    }

    private static Set<String> fieldList(String fields) {
        Set<String> names = new HashSet<>();
        if (StringUtils.isNotBlank(fields)) {
            for (String name : fields.split(",")) {
                if (StringUtils.isNotBlank(name)) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }
}

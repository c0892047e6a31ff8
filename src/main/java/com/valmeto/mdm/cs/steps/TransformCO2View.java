package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a composite object into its view by the view's CO2View transformation: each group maps
 * a CO node onto a view node, its direct transformations copy input fields (or constants) to
 * output fields, and its nested groups do the same for each child record.
 */
public class TransformCO2View {

    private final StepContext stepContext;

    public TransformCO2View(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param co the composite object, holding its root under the root's name
     * @param viewName the view
     * @param logChanges whether the view object's change summary logs the values it gets
     * @return the view object, holding its root under the view's name
     */
    public CompositeObjectBase transform(CompositeObjectBase co, String viewName, boolean logChanges)
            throws StepException {
        MrmRepository mrmRepository = stepContext.getMrmRepository();
        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();
        CO2View co2View = transformationConfig == null ? null : transformationConfig.findCo2View(viewName);
        if (co2View == null) {
            throw new StepException("SIP-50103", new Object[]{viewName});
        }
        DataObject source = (DataObject) co;
        DataObject target = stepContext.getRepository().getCoOrsTypes().createObject(viewName);
        ChangeSummary changeSummary = logChanges ? target.getChangeSummary() : null;
        if (changeSummary != null) {
            changeSummary.beginLogging();
        }
        for (CVGroup group : co2View.getGroups()) {
            for (DataObject sourceNode : nodes(source, group.getSourcePath(mrmRepository))) {
                apply(mrmRepository, group, sourceNode, createNode(target, group.getTargetPath(mrmRepository)));
            }
        }
        if (changeSummary != null) {
            changeSummary.endLogging();
        }
        return (CompositeObjectBase) target;
    }

    private void apply(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group, DataObject sourceNode,
            DataObject targetNode) {
        for (BENodeTransformation transformation : group.getTransformations(mrmRepository)) {
            if (!"direct".equals(transformation.getType())) {
                continue;
            }
            for (InOut output : transformation.getOutputs()) {
                for (InOut input : transformation.getInputs()) {
                    if (input.getName() != null && input.getName().equals(output.getName())) {
                        Object value = input.getField() != null ? value(sourceNode, input.getField()) : input.getValue();
                        if (value != null || input.isNullValue()) {
                            setValue(targetNode, output.getField(), value);
                        }
                    }
                }
            }
        }
        for (CVGroup nested : group.getGroups()) {
            for (DataObject sourceChild : nodes(sourceNode, nested.getSource())) {
                apply(mrmRepository, nested, sourceChild, createNode(targetNode, nested.getTarget()));
            }
        }
    }

    /**
     * @return the records at the dotted path below the object: the items of a pager, the object
     *         of a one-child; none when a segment is not set
     */
    private static List<DataObject> nodes(DataObject object, String path) {
        List<DataObject> nodes = Collections.singletonList(object);
        for (String segment : path.split("\\.")) {
            List<DataObject> next = new ArrayList<>();
            for (DataObject node : nodes) {
                Property property = node.getType().getProperty(segment);
                if (property == null || !node.isSet(property)) {
                    continue;
                }
                DataObject child = node.getDataObject(property);
                if (CoSdoTypeHelper.isPagerType(child.getType())) {
                    for (Object item : child.getList(CoSdoTypeHelper.getItemsProperty(child.getType()))) {
                        next.add((DataObject) item);
                    }
                } else {
                    next.add(child);
                }
            }
            nodes = next;
        }
        return nodes;
    }

    /**
     * @return a new record at the dotted path below the object: an item of a pager (the pager is
     *         made once), else the object of a one-child, made when not set
     */
    private static DataObject createNode(DataObject object, String path) {
        DataObject node = object;
        for (String segment : path.split("\\.")) {
            Property property = node.getType().getProperty(segment);
            DataObject child = node.isSet(property) ? node.getDataObject(property) : node.createDataObject(property);
            if (CoSdoTypeHelper.isPagerType(child.getType())) {
                child = child.createDataObject(CoSdoTypeHelper.getItemsProperty(child.getType()));
            }
            node = child;
        }
        return node;
    }

    private static Object value(DataObject node, String field) {
        int dot = field.lastIndexOf('.');
        List<DataObject> owners = dot < 0 ? Collections.singletonList(node) : nodes(node, field.substring(0, dot));
        String name = field.substring(dot + 1);
        if (owners.isEmpty() || owners.get(0).getType().getProperty(name) == null) {
            return null;
        }
        return owners.get(0).get(name);
    }

    private void setValue(DataObject node, String field, Object value) {
        int dot = field.lastIndexOf('.');
        DataObject owner = dot < 0 ? node : createNode(node, field.substring(0, dot));
        Property property = owner.getType().getProperty(field.substring(dot + 1));
        owner.set(property, stepContext.getRepository().getHelperContext().getDataHelper().convert(property, value));
    }
}

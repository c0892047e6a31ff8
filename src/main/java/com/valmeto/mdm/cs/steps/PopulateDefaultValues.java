package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.FieldImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.DefaultValuesUtil;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.List;

/**
 * Fills the fields a new record of a composite object leaves unset with the default values of
 * their CO fields: the first default whose roles the user holds, or that names no role.
 */
public class PopulateDefaultValues {

    private final StepContext stepContext;

    public PopulateDefaultValues(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public void populate(DataObject entity) {
        ChangeSummary changeSummary = entity.getChangeSummary();
        for (CoNodes.Node node : CoNodes.of(stepContext, entity)) {
            if (!(changeSummary != null && changeSummary.isCreated(node.dataObject) || CoNodes.isNew(node.dataObject))) {
                continue;
            }
            for (Field field : node.simple.getFields()) {
                Property property = node.dataObject.getInstanceProperty(field.getName());
                if (!(field instanceof FieldImpl) || property == null || node.dataObject.isSet(property)) {
                    continue;
                }
                List<String> values = DefaultValuesUtil.getBEFieldDefaultValuesForRoles(stepContext,
                        ((FieldImpl) field).getCoField());
                if (!values.isEmpty()) {
                    node.dataObject.setString(property, values.get(0));
                }
            }
        }
    }
}

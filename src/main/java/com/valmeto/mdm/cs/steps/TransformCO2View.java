package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

/**
 * Turns a composite object into its view by the view's CO2View transformation, run as the other
 * transformations are ({@link ViewTreeTransforer}): each group maps a CO node onto a view node with
 * its transformations of any type, and its nested groups do the same for each child record.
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
        new ViewTreeTransforer(mrmRepository, stepContext).transformTree(co2View, source, target);
        if (changeSummary != null) {
            changeSummary.endLogging();
        }
        return (CompositeObjectBase) target;
    }
}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.ChangedObject;
import com.valmeto.mdm.sdo.co.base.HistoryEvent;
import com.valmeto.mdm.sdo.co.base.HistoryItemPager;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the history events of a business entity into those of its view: each changed object is
 * named by the view node its CO node is transformed into; an object that the view does not show
 * is left out of the event.
 */
public class TransformBEHistoryEvents2View {

    private final StepContext stepContext;

    public TransformBEHistoryEvents2View(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return the page, its events' changed objects named in the view
     */
    public HistoryItemPager transform(String viewName, HistoryItemPager pager) {
        MrmRepository mrmRepository = stepContext.getMrmRepository();
        XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getViewConfig(), viewName);
        if (!(node instanceof ViewRoot) || pager == null) {
            return pager;
        }
        for (Object item : pager.getEvent()) {
            transform(mrmRepository, (ViewRoot) node, (HistoryEvent) item);
        }
        return pager;
    }

    /**
     * Names the changed objects of the event in the view, leaving out those the view does not show:
     * each is named by the target of the CO-to-view group whose source is its CO node.
     */
    static void transform(MrmRepository mrmRepository, ViewRoot viewRoot, HistoryEvent event) {
        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();
        CO2View co2View = transformationConfig == null ? null : transformationConfig.findCo2View(viewRoot.getName());
        List<ChangedObject> changedObjects = new ArrayList<>();
        for (Object changed : event.getChangedObject()) {
            ChangedObject changedObject = (ChangedObject) changed;
            AbstractCVGroup<?, ?> group = co2View == null ? null
                    : co2View.findGroupBySourcePath(mrmRepository, changedObject.getName());
            if (group != null) {
                changedObject.setName(group.getTargetPath(mrmRepository));
                changedObjects.add(changedObject);
            }
        }
        event.setChangedObject(changedObjects);
    }
}

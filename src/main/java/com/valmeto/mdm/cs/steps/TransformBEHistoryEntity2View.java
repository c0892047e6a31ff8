package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.HistoryEntity;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

/**
 * Turns a business entity as a history event left it into its view: the event's changed objects
 * named in the view, and the entity before and after the event each transformed into the view,
 * the view holding the change summary of the differences; of an event that created the entity, the
 * view logs the whole entity as created.
 */
public class TransformBEHistoryEntity2View {

    private final StepContext stepContext;

    public TransformBEHistoryEntity2View(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return the history entity, its event and object in the view; unchanged for a name of no view
     */
    public HistoryEntity transform(String viewName, HistoryEntity historyEntity) throws StepException {
        XmlObject<?, ?> node = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(), viewName);
        if (!(node instanceof ViewRoot) || historyEntity == null) {
            return historyEntity;
        }
        if (historyEntity.getEvent() != null) {
            TransformBEHistoryEvents2View.transform(stepContext.getMrmRepository(), (ViewRoot) node,
                    historyEntity.getEvent());
        }
        DataObject co = (DataObject) historyEntity.getObject();
        if (co != null) {
            DataObject before = TransformationUtil.copy(co, stepContext);
            before.getChangeSummary().undoChanges();
            TransformCO2View co2View = new TransformCO2View(stepContext);
            if (before.getDataObject(((ViewRoot) node).getCoName()) == null) {
                // the event created the entity: the view logs all of it as created
                historyEntity.setObject(co2View.transform((CompositeObjectBase) co, viewName, true));
                return historyEntity;
            }
            DataObject view = (DataObject) co2View.transform((CompositeObjectBase) before, viewName, false);
            DataObject after = (DataObject) co2View.transform((CompositeObjectBase) co, viewName, false);
            view.getChangeSummary().beginLogging();
            new CoSdo2CoSdo(stepContext).reapply(after.getDataObject(viewName), view.getDataObject(viewName));
            view.getChangeSummary().endLogging();
            historyEntity.setObject((CompositeObjectBase) view);
        }
        return historyEntity;
    }
}

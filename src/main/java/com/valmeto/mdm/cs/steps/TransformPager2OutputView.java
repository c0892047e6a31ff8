package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.pager.PagerItemAccess;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the business entities of a pager into those of the view that the output filter names,
 * each as {@link TransformCO2View} turns a read's result. An output filter that names no view, or
 * none at all, leaves the pager as it is.
 */
public class TransformPager2OutputView {

    private final StepContext stepContext;

    public TransformPager2OutputView(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * Replaces the pager's items, in their order, by their view entities.
     */
    public void transform(Object pager, CoFilter outputFilter) throws StepException {
        if (pager == null || outputFilter == null || outputFilter.getObject() == null) {
            return;
        }
        String viewName = outputFilter.getObject().getName();
        XmlObject<?, ?> node = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(), viewName);
        if (!(node instanceof ViewRoot)) {
            return;
        }
        DataObject pagerObject = (DataObject) pager;
        PagerItemAccess pagerItemAccess = PagerItemAccess.getPagerItemAccess(pagerObject);
        TransformCO2View viewTransformer = new TransformCO2View(stepContext);
        List<DataObject> viewItems = new ArrayList<>();
        for (DataObject item : pagerItemAccess.getPagerItems(pagerObject)) {
            DataObject entity = pagerItemAccess.getBusinessEntity(item);
            DataObject view = (DataObject) viewTransformer.transform((CompositeObjectBase) entity, viewName, false);
            viewItems.add(entity == item ? view : pagerItemAccess.setBusinessEntity(item, view));
        }
        pagerItemAccess.setPagerItems(pagerObject, viewItems);
    }
}

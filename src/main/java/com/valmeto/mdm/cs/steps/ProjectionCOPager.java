package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.pager.PagerItemAccess;

import commonj.sdo.DataObject;

/**
 * Projects each business entity of a pager, as {@link ProjectionCO} projects a read's result.
 */
public class ProjectionCOPager {

    private final StepContext stepContext;

    public ProjectionCOPager(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return the pager, its items projected in place
     */
    public <T> T project(T pager, ProjectionParams params) {
        if (pager == null) {
            return null;
        }
        ProjectionCO projector = new ProjectionCO(stepContext);
        DataObject pagerObject = (DataObject) pager;
        PagerItemAccess access = PagerItemAccess.getPagerItemAccess(pagerObject);
        for (DataObject item : access.getPagerItems(pagerObject)) {
            projector.project(access.getBaseObject(item), params);
        }
        return pager;
    }
}

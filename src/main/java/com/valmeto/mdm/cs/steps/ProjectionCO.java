package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

import commonj.sdo.DataObject;

/**
 * Projects the result of a read: by the filter the request sent (the view filter when it named
 * a view, else the CO filter), then by the output filter. A filter whose root the result does not
 * hold leaves it as it is.
 */
public class ProjectionCO {

    private final StepContext stepContext;

    public ProjectionCO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return the result, projected in place
     */
    public <T> T project(T result, ProjectionParams params) {
        if (result == null) {
            return null;
        }
        CoFilter requestFilter = params.getViewFilter() != null ? params.getViewFilter() : params.getCoFilter();
        if (requestFilter != null) {
            new ProjectionCoCore((DataObject) result, requestFilter, params.isReadSystemFields(), stepContext).projectCO();
        }
        if (params.getOutputFilter() != null) {
            new ProjectionCoCore((DataObject) result, params.getOutputFilter(), params.isReadSystemFields(), stepContext)
                    .projectCO();
        }
        return result;
    }
}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.getrelated.GetRelatedCore;
import com.valmeto.mdm.cs.steps.getrelated.GetRelatedParams;
import com.valmeto.mdm.sdo.co.base.RelatedEntityPager;
import com.valmeto.mdm.spi.cs.StepException;

/**
 * The GetRelated step: the page of the entities one hop away from a business entity through the
 * relationships the parameters keep.
 */
public class GetRelated {

    private final StepContext stepContext;

    public GetRelated(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public RelatedEntityPager invoke(GetRelatedParams params) throws StepException {
        return new GetRelatedCore(stepContext, params).process();
    }
}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;

/**
 * Reads a composite object for a promote preview, through the promote preview's record provider.
 */
public class PromotePreviewReadCO extends ReadCO {

    public PromotePreviewReadCO(StepContext stepContext, PromotePreviewRecordProvider recordProvider) {
        super(stepContext, recordProvider);
    }
}

/*
 * Updates a pending merge on a business entity whose key may name a view. The key is run through
 * the view-to-CO key transform; a non-null result marks the request as a view request, and both
 * the key and the keys-and-overrides in the request parameters are replaced with their CO forms.
 * The UpdatePendingMerge step then runs with the interaction id, candidates and key, and for a
 * view request its resulting object is transformed back to that view. The response holds the
 * object and the interaction id returned by the step.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.TransformCO2View;
import com.valmeto.mdm.cs.steps.TransformKeysAndOverridesView2CO;
import com.valmeto.mdm.cs.steps.TransformViewKey2BEKey;
import com.valmeto.mdm.cs.steps.merge.MergeCOParams;
import com.valmeto.mdm.cs.steps.merge.MergeCOResult;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import mdm.informatica.cs_ors.UpdatePendingMerge;
import mdm.informatica.cs_ors.UpdatePendingMergeParameters;
import mdm.informatica.cs_ors.UpdatePendingMergeReturn;
import mdm.informatica.cs_ors.UpdatePendingMergeReturnParameters;

public class UpdatePendingMergeProcessor extends AbstractProcessor<UpdatePendingMerge, UpdatePendingMergeReturn, Void> {

    public UpdatePendingMergeProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public UpdatePendingMergeReturn process(UpdatePendingMerge request, Void config) throws SipException, StepException {

        UpdatePendingMergeParameters inputParams = request.getParameters();
        BusinessEntityKey businessEntityKey = inputParams.getBusinessEntityKey();
        // Need to transform view keys to CO keys.
        String viewName = null;
        // viewName acts as the view flag: it stays null unless the key transform yields a CO key,
        // and both later view-only steps test it.
        TransformViewKey2BEKey transformViewKey2BEKey = new TransformViewKey2BEKey(stepContext);
        BusinessEntityKey coKey = transformViewKey2BEKey.transform(businessEntityKey);
        if (coKey != null) {
            // The request parameters are changed in place, so every later getBusinessEntityKey
            // call returns the CO key.
            inputParams.setBusinessEntityKey(coKey);
           // The view name comes from the original key, still held in businessEntityKey, not from
           // the converted one.
           viewName = businessEntityKey.getName();
        }

        if (viewName != null) {
            // The candidates are converted against the CO key set just above, which is why this
            // runs after the key swap.
            TransformKeysAndOverridesView2CO keysTransformer = new TransformKeysAndOverridesView2CO(stepContext);
            KeysAndOverrides transformedKeys = keysTransformer.
                    transform(viewName, inputParams.getBusinessEntityKey(), inputParams.getKeysAndOverrides(), true);
            inputParams.setKeysAndOverrides(transformedKeys);
        }
        // MergeCOParams is filled from inputParams after the swaps, so for a view request it holds
        // only CO keys and candidates, and otherwise the request values pass through unchanged.
        MergeCOParams mergeCOParams = new MergeCOParams();
        mergeCOParams.setInteractionId(inputParams.getInteractionId());
        mergeCOParams.setKeysAndOverrides(inputParams.getKeysAndOverrides());
        mergeCOParams.setBusinessEntityKey(inputParams.getBusinessEntityKey());
        // Update pending merge
        com.valmeto.mdm.cs.steps.UpdatePendingMerge mergeStep = new com.valmeto.mdm.cs.steps.UpdatePendingMerge(stepContext);
        MergeCOResult mergeCOResult = mergeStep.update(mergeCOParams);
        CompositeObjectBase mergeResult = mergeCOResult.getObject();
        if (viewName != null) {
            TransformCO2View transformCO2View = new TransformCO2View(stepContext);
            mergeResult = transformCO2View.transform(mergeResult, viewName, false);
        }
        UpdatePendingMergeReturn mergeReturn = this.sdoFactory.create(UpdatePendingMergeReturn.class);
        mergeReturn.setObject(mergeResult);
        // Only the interaction id from the step result is copied into the return parameters.
        UpdatePendingMergeReturnParameters pendingMergeReturnParameters = this.sdoFactory.create(UpdatePendingMergeReturnParameters.class);
        pendingMergeReturnParameters.setInteractionId(mergeCOResult.getInteractionId());
        mergeReturn.setParameters(pendingMergeReturnParameters);
        return mergeReturn;
    }

}

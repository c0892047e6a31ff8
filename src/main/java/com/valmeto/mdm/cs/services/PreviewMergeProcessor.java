/*
 * Computes a preview of merging candidate records into a business entity, whether the key names a
 * view or a composite object. When the key's name resolves to a ViewRoot, the filter, key and
 * keys-and-overrides are first converted to their composite object forms. The merge preview then
 * runs on the composite object, and the localized result is turned back into the view. An external
 * web service callout runs before any conversion and another after projection, and the projected
 * object is returned in a PreviewMergeReturn.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.CallExternalWS;
import com.valmeto.mdm.cs.steps.PreviewMergeCO;
import com.valmeto.mdm.cs.steps.ProjectionCO;
import com.valmeto.mdm.cs.steps.ProjectionParams;
import com.valmeto.mdm.cs.steps.TransformCO2View;
import com.valmeto.mdm.cs.steps.TransformCoFilter;
import com.valmeto.mdm.cs.steps.TransformKeysAndOverridesView2CO;
import com.valmeto.mdm.cs.steps.TransformViewKey2BEKey;
import com.valmeto.mdm.cs.steps.localization.LocalizationCOHelper;
import com.valmeto.mdm.cs.steps.merge.PreviewMergeCOParams;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.spi.externalcall.ServicePhase;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.PreviewMerge;
import mdm.informatica.cs_ors.PreviewMergeParameters;
import mdm.informatica.cs_ors.PreviewMergeReturn;

public class PreviewMergeProcessor extends AbstractProcessor<PreviewMerge, PreviewMergeReturn, Void> {

    public PreviewMergeProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public PreviewMergeReturn process(PreviewMerge request, Void config) throws SipException, StepException {

        PreviewMergeParameters inputParams = request.getParameters();
        BusinessEntityKey key = inputParams.getBusinessEntityKey();
        String viewName = key.getName();
        // The name is looked up in the repository's view configuration; any node that is not a
        // ViewRoot, including null, fails the instanceof test below, so such a name is handled as
        // a composite object name.
        XmlObject<?,?> node = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(), viewName);

        boolean isView = node instanceof ViewRoot; //If viewName resolves to CO then we are ready to process.
        // Otherwise need to convert View -> CO
        CallExternalWS externalWSProcessor = new CallExternalWS(stepContext);
        //Execute custom code step before merge processing start
        externalWSProcessor.
                invoke(null, inputParams, ServicePhase.PREVIEW_MERGE_CO_BEFORE_EVERYTHING, viewName);
        // The request's filter is kept as viewCoFilter because projection later needs both forms;
        // for a composite object name both variables stay the same reference, and the key and
        // candidates pass through unchanged.
        CoFilter coFilter = inputParams.getCoFilter();
        CoFilter viewCoFilter = coFilter;
        BusinessEntityKey coKey = key;
        KeysAndOverrides candidates = inputParams.getKeysAndOverrides();
        if (isView) {
            //For a view, CoFilter, key and KeysAndOverrides need to be transformed to CO
            coFilter = new TransformCoFilter(stepContext).convert(viewCoFilter);
            // The converted key is passed into the keys-and-overrides conversion on the next
            // statement, so it must be computed first.
            coKey = new TransformViewKey2BEKey(stepContext).transform(key);
            candidates = new TransformKeysAndOverridesView2CO(stepContext).
                    transform(viewName, coKey, candidates, true);
        }
        // Whatever the request named, the merge step sees only composite object inputs: the
        // converted key, candidates and filter.
        PreviewMergeCOParams previewMergeCOParams = new PreviewMergeCOParams();
        previewMergeCOParams.setBusinessEntityKey(coKey);
        previewMergeCOParams.setKeysAndOverrides(candidates);
        previewMergeCOParams.setCoFilter(coFilter);
        previewMergeCOParams.setInteractionId(inputParams.getInteractionId());
        previewMergeCOParams.setReadSystemFields(inputParams.isReadSystemFields());
        // Perform Preview merge
        PreviewMergeCO previewMergeCO = new PreviewMergeCO(stepContext);
        CompositeObjectBase mergeResult = previewMergeCO.preview(previewMergeCOParams);

        // Localize the result
        LocalizationCOHelper.localize((DataObject) mergeResult, stepContext);

        // Localization has already run on the composite object, so the view transform below works
        // on localized data.
        if (isView) {
            //Transform the CO result back to the view
            TransformCO2View co2View = new TransformCO2View(stepContext);
            mergeResult = co2View.transform(mergeResult, viewName, false);
        }
        // Projection runs after the view transform and receives both the converted CO filter and
        // the request's original filter, together with the output filter and the system fields
        // flag.
        ProjectionParams projectionParams = new ProjectionParams();
        projectionParams.setCoFilter(coFilter);
        projectionParams.setViewFilter(viewCoFilter);
        projectionParams.setOutputFilter(inputParams.getOutputFilter());
        projectionParams.setReadSystemFields(inputParams.isReadSystemFields());

        // Remove nodes that are not in outputfilter.
        ProjectionCO projector = new ProjectionCO(stepContext);
        mergeResult = projector.project(mergeResult, projectionParams);

        // The after-everything callout receives the projected result; its return value is not
        // assigned, so mergeResult as projected is what the response carries.
        externalWSProcessor.
                invoke(mergeResult, inputParams, ServicePhase.PREVIEW_MERGE_CO_AFTER_EVERYTHING, viewName);

        PreviewMergeReturn previewMergeReturn = sdoFactory.create(PreviewMergeReturn.class);
        previewMergeReturn.setObject(mergeResult);

        return previewMergeReturn;
    }


}

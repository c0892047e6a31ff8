/*
 * Reads a composite object as it would look after promoting the pending changes of one
 * interaction. Pending records for the key are found first; when there are none, a plain read is
 * done. Otherwise active and pending data are read through a PromotePreviewRecordProvider, a
 * preview best-version record is computed for each pending path, and the object tree is rebuilt
 * from the provider with change logging on. A key naming a view is translated to its composite
 * object on the way in, and the result is turned back into the view on the way out.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.server.invoker.View;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;

import commonj.sdo.DataObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class PromotePreview {
    public static final String BUSINESS_ENTITY_KEY = "businessEntityKey";
    public static final String INTERACTION_ID = "interactionId";
    public static final String CO_FILTER = "coFilter";
    public static final String EFFECTIVE_DATE = "effectiveDate";

    /**
     * These helpers are per-instance; coFilterHelper can be replaced through its setter.
     */
    private ReadCOHelper readCOHelper = new ReadCOHelper();
    private CoFilterHelper coFilterHelper = new CoFilterHelper();

    public static final String SIP_NOT_SUFFICIENT_RIGHTS = "SIP-14114";

    private StepContext stepContext;

    public PromotePreview(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * A new read request for a given CoFilter, but a promotePreview before.
     *
     * @param params the business entity key, filter, interaction id and effective date
     */
    public CompositeObjectBase invoke(PromotePreviewParams params) throws StepException {
        // The caller's key object is renamed below when it names a view.
        BusinessEntityKey key = params.getBusinessEntityKey();
        CoFilter originalFilter = params.getCoFilter();

        String entityName = key.getName();
        // A non-null view means the requested name is a view rather than a composite object.
        View coView = stepContext.getRepository().getViewElement(entityName);
        CoFilter coFilter;
        if (coView != null) {
            // make sure we use co element name when search xrefs from entityKey
            coFilter = transformCoFilter(originalFilter);
            entityName = coFilter.getObject().getName();
            key.setName(entityName);
        } else {
            coFilter = originalFilter;
        }

        // The truncated date is used for the pending lookup and the previews, while the active and
        // pending read below receives the date exactly as given in params.
        Date effectiveDate = Optional.ofNullable(params.getEffectiveDate()).
                map(VersioningUtil::truncateEffectiveDate).orElse(null);

        CoFilter activeCoFilter = coFilter;
        String interactionId = params.getInteractionId();

        CoRoot coRoot = (CoRoot) stepContext.getRepository().getCoElement(entityName);
        // Pending records are looked up with the composite object name, which has already been
        // substituted when a view was requested.
        List<BEPath> bePaths = coFilterHelper.findPending(stepContext, coRoot, stepContext.getOrsId(), key, params
                .getInteractionId(), effectiveDate);
        // With no pending records, a regular ReadCO with its pending flag off gives the result.
        if (bePaths.isEmpty()) {
            // there are no pending records. query tree directly.
            CompositeObjectBase read = invokeReadCo(coFilter, effectiveDate);
            if (coView != null) {
                read = transformCO2View(read, coView.getName(), stepContext);
            }
            return read;
        }

        // Only a default filter is replaced, by one built from the pending paths that selects both
        // ACTIVE and PENDING states; a caller's specific filter is kept.
        if (StepHelper.isDefault(activeCoFilter)) {
            // query active and pending
            activeCoFilter = CoFilterHelper.buildFilter(stepContext, bePaths, Arrays.asList(HubStateIndicator.ACTIVE.getName(), HubStateIndicator.PENDING.getName()));
        }

        ReadCOParams readCOParams = new ReadCOParams(activeCoFilter, params.getEffectiveDate(), true);
        PromotePreviewRecordProvider recordProvider = createRecordProvider(interactionId, readCOParams);
        // This first read runs before any preview records are added to the provider.
        DataObject readResult = (DataObject) new PromotePreviewReadCO(stepContext, recordProvider).read(readCOParams);

        DataObject root;
        // The root node for the entity is created when the read returned none, so conversion
        // always has a target.
        if (readResult.isSet(entityName)) {
            root = readResult.getDataObject(entityName);
        } else {
            root = readResult.createDataObject(entityName);
        }
        // get the promoteBVT record!
        for (BEPath path : bePaths) {
            // The last key of each path gives the deepest node's model and key, and that is the
            // record previewed.
            BEPath.KeyModelPair keyModel = path.getLastKey();
            Record record = previewBVT(stepContext, keyModel.getModel(), keyModel.getKey(), interactionId, effectiveDate);
            recordProvider.addPendingRecord(record);
        }
        // Pending records are returned only after every preview record has been added.
        recordProvider.setReturnPending(true);

        // Logging wraps only the conversion, so the change summary records what the preview
        // changes relative to the plain read.
        readResult.getChangeSummary().beginLogging();
        readCOHelper.convertFilterToCo(stepContext, true, activeCoFilter.getObject(), root, recordProvider);
        readResult.getChangeSummary().endLogging();

        if (coView != null) {
            readResult = (DataObject) transformCO2View((CompositeObjectBase) readResult, coView.getName(), stepContext);
        }
        return (CompositeObjectBase) readResult;
    }

    CoFilter transformCoFilter(CoFilter originalFilter) throws StepException {
        return new TransformCoFilter(stepContext).convert(originalFilter);
    }

    PromotePreviewRecordProvider createRecordProvider(String interactionId, ReadCOParams readCOParams) {
        return new PromotePreviewRecordProvider(stepContext, readCOParams, interactionId);
    }

    CompositeObjectBase invokeReadCo(CoFilter coFilter, Date effectiveDate) throws StepException {
        ReadCOParams readCOParams = new ReadCOParams(coFilter, effectiveDate, false);
        return new ReadCO(stepContext,true).read(readCOParams);
    }

    CompositeObjectBase transformCO2View(CompositeObjectBase readResult, String viewName, StepContext stepContext) throws StepException {
        return new TransformCO2View(stepContext).transform(readResult, viewName, true);
    }

    /**
     * Promote BVT preview.
     */
    private Record previewBVT(StepContext stepContext, Simple model, Key key, String interactionId, Date effectiveDate) throws StepException {
        // Delegates to PromotePreviewHelper, which uses the model's hub object uid and versioning
        // flag.
        return PromotePreviewHelper.previewBVT(stepContext, model, key, interactionId, effectiveDate);
    }

    public void setCoFilterHelper(CoFilterHelper coFilterHelper) {
        this.coFilterHelper = coFilterHelper;
    }
}

package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterSqlValidator;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.merge.PendingMergeValidator;
import com.valmeto.mdm.cs.steps.merge.PreviewMergeCOParams;
import com.valmeto.mdm.cs.steps.merge.PreviewMergeRecordProvider;
import com.valmeto.mdm.cs.steps.merge.RequestToMerge;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

import java.util.Collections;

/**
 * Previews a merge: reads the entity as it would be with the records of the request merged into
 * it, through the merge preview's record provider (the BVT of each record over the rows of the
 * records merged, the children of all of them, the overrides of the request), writing nothing. The
 * merge is refused when a record it names is not in the entity or is held by a pending merge of
 * another interaction.
 */
public class PreviewMergeCO {

    private final StepContext stepContext;

    public PreviewMergeCO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public CompositeObjectBase preview(PreviewMergeCOParams params) throws StepException {
        RequestToMerge request = RequestToMerge.create(stepContext, params.getBusinessEntityKey(),
                params.getKeysAndOverrides(), Collections.<String>emptySet());
        return preview(request, params.getCoFilter(), params.getInteractionId(), params.isReadSystemFields());
    }

    /**
     * @param coFilter the nodes read; null for the root record alone
     * @param interactionId the interaction whose pending rows take part and whose pending merge the
     *        request may change; may be null
     * @throws StepException SIP-50103 for an entity that is no CO, SIP-50131 for a record the entity
     *         does not hold, SIP-50225 for a record held by a pending merge of another interaction
     */
    public CompositeObjectBase preview(RequestToMerge request, CoFilter coFilter, String interactionId,
            boolean readSystemFields) throws StepException {
        BusinessEntityKey beKey = request.getBeKey();
        Element element = stepContext.getRepository().getCoElement(beKey.getName());
        if (!(element instanceof CoRoot)) {
            throw new StepException("SIP-50103", new Object[]{beKey.getName()});
        }
        request.validate(stepContext);
        new PendingMergeValidator(stepContext).execute(request, (CoRoot) element, interactionId);

        CoFilter filter = coFilter != null ? (CoFilter) StepHelper.copy(stepContext, (DataObject) coFilter)
                : stepContext.getRepository().getCsBaseTypes().create(CoFilter.class);
        if (filter.getObject() == null) {
            filter.setObject(CoFilterHelper.createEmptyFilter(stepContext.getRepository(), beKey.getName()));
        }
        filter.getObject().setKey((Key) StepHelper.copy(stepContext, (DataObject) beKey.getKey()));
        ReadCOParams readCOParams = new ReadCOParams(filter, null, readSystemFields);
        PreviewMergeRecordProvider recordProvider = new PreviewMergeRecordProvider(stepContext, readCOParams, interactionId)
                .setMerged(request)
                .setSecurityFilterSqlValidator(new SecurityFilterSqlValidator(stepContext, (CoRoot) element, true));
        return new ReadCO(stepContext, recordProvider).read(readCOParams);
    }
}

package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.meta.MetadataHelper;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetMetadataReturn;

/**
 * Gives the metadata of a business entity, a CO or a view, as MetadataHelper builds it: its nodes
 * with their fields, lookups, labels and links, and the operations the user of the step context
 * may run on the entity, each node and each field.
 */
public class GetMetadataProcessor extends AbstractProcessor<GetMetadata, GetMetadataReturn, Void> {

    public GetMetadataProcessor(StepContext stepContext) {
        super(stepContext);
    }

    /**
     * @throws StepException SIP-50131 when the name is no CO root and no view
     */
    @Override
    public GetMetadataReturn process(GetMetadata request, Void config) throws StepException {
        String objectName = request.getParameters().getObjectName();
        MrmRepository repository = stepContext.getMrmRepository();
        XmlObject<?, ?> node = COUtil.getNode(repository.getCOConfig(), objectName);
        if (!(node instanceof CORoot)) {
            node = COUtil.getNode(repository.getViewConfig(), objectName);
        }
        if (!(node instanceof CORoot || node instanceof ViewRoot)) {
            throw new StepException("SIP-50131", new Object[]{objectName});
        }
        GetMetadataReturn getMetadataReturn = sdoFactory.create(GetMetadataReturn.class);
        getMetadataReturn.setObject(new MetadataHelper(stepContext).buildObjectMetadata((BENode) node,
                MetadataHelper.ObjectType.ENTITY));
        return getMetadataReturn;
    }
}

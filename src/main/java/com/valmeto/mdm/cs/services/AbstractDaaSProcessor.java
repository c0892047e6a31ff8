package com.valmeto.mdm.cs.services;

import com.google.common.base.Optional;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.XML2BETransformer;
import com.valmeto.mdm.cs.steps.XMLSourceQuery;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CsRequest;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.XML2BE;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.WriteEntity;
import mdm.informatica.cs_ors.WriteEntityParameters;
import mdm.informatica.cs_ors.WriteEntityReturn;

/**
 * Writes a business entity made from records of a data-as-a-service provider: an xml2be mapping of
 * the transformation config maps a record into an entity of the mapping's beName, which is
 * written as WriteEntity writes it.
 *
 * @param <Q> the request type
 */
public abstract class AbstractDaaSProcessor<Q extends CsRequest> extends AbstractProcessor<Q, WriteEntityReturn, Void> {

    protected AbstractDaaSProcessor(StepContext stepContext) {
        super(stepContext);
    }

    /**
     * @throws StepException SIP-50103 when the transformation config has no xml2be mapping of the
     *         name
     */
    protected XML2BE getMapping(String name) throws StepException {
        TransformationConfig transformationConfig = stepContext.getMrmRepository().getTransformationConfig();
        Optional<XML2BE> mapping = transformationConfig == null ? Optional.absent()
                : transformationConfig.findXML2BE(name);
        if (!mapping.isPresent()) {
            throw new StepException("SIP-50103", new Object[]{name});
        }
        return mapping.get();
    }

    /**
     * @return a new entity of the mapping's beName
     */
    protected DataObject createEntity(XML2BE mapping) {
        return stepContext.getRepository().getCoOrsTypes().createObject(mapping.getBeName());
    }

    /**
     * Maps the provider's record into the entity through the mapping's groups.
     */
    protected void map(XML2BE mapping, DataObject record, DataObject entity) throws StepException {
        new XML2BETransformer(stepContext.getMrmRepository(), stepContext,
                new XMLSourceQuery("OpenSequencedType".equals(record.getType().getName())))
                .transformTree(mapping, record, entity);
    }

    /**
     * @return the answer of WriteEntity writing the entity: a create, or, where its change summary
     *         holds the old values of what changed, an update
     */
    protected WriteEntityReturn write(DataObject entity) throws SipException, StepException {
        WriteEntity writeEntity = sdoFactory.create(WriteEntity.class);
        writeEntity.setParameters(sdoFactory.create(WriteEntityParameters.class));
        writeEntity.setObject((CompositeObjectBase) entity);
        return new WriteEntityProcessor(stepContext).process(writeEntity, null);
    }
}

package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.XML2BE;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.DaaSChangeEntity;
import mdm.informatica.cs_ors.DaaSUpdateEntity;
import mdm.informatica.cs_ors.WriteEntityReturn;

/**
 * Updates an entity from the provider's record before and after a change: both are mapped by the
 * request's xml2be mapping, the after over the before with the change summary logging, so that the
 * update writes the after's values and the summary holds the before's.
 */
public class DaaSUpdateEntityProcessor extends AbstractDaaSProcessor<DaaSUpdateEntity> {

    public DaaSUpdateEntityProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public WriteEntityReturn process(DaaSUpdateEntity request, Void config) throws SipException, StepException {
        XML2BE mapping = getMapping(request.getParameters().getXml2be());
        DaaSChangeEntity change = (DaaSChangeEntity) request.getObject();
        DataObject entity = createEntity(mapping);
        map(mapping, (DataObject) change.getBefore(), entity);
        ChangeSummary changeSummary = entity.getChangeSummary();
        changeSummary.beginLogging();
        map(mapping, (DataObject) change.getAfter(), entity);
        changeSummary.endLogging();
        return write(entity);
    }
}

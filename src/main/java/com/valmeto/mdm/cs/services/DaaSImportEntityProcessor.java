/*
 * Builds one new entity from a provider's record in four steps: it finds the request's xml2be
 * mapping, creates an empty entity of the mapping's beName, maps the record into it, then writes
 * it.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.XML2BE;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.DaaSImportEntity;
import mdm.informatica.cs_ors.WriteEntityReturn;

/**
 * Creates the entity that the request's xml2be mapping makes of the provider's record in its
 * object.
 */
public class DaaSImportEntityProcessor extends AbstractDaaSProcessor<DaaSImportEntity> {

    public DaaSImportEntityProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public WriteEntityReturn process(DaaSImportEntity request, Void config) throws SipException, StepException {
        // An unknown mapping name fails here with SIP-50103, before any entity is created.
        XML2BE mapping = getMapping(request.getParameters().getXml2be());
        DataObject entity = createEntity(mapping);
        // No change logging is begun here, unlike the update processor, so the entity goes to
        // WriteEntity as a create.
        map(mapping, (DataObject) request.getObject(), entity);
        return write(entity);
    }
}

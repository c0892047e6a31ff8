/*
 * Fetches a business entity's object metadata for the abstract readable-field walk by building a
 * GetMetadata request and running it through the step context's invoker.
 */
package com.valmeto.mdm.searchquery;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.xml.sdo.SDOFactory;

import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetMetadataParameters;
import mdm.informatica.cs_ors.GetMetadataReturn;

/**
 * @see SearchQuerySAMHelper
 */
public class LocalSearchQuerySAMHelper extends SearchQuerySAMHelper {

    private final StepContext stepContext;

    public LocalSearchQuerySAMHelper(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    @Override
    protected ObjectMetadata getObjectMetadata(String businessEntity) {
        try {
            // A new SDOFactory is built per call on the step context's helper context, so the
            // request objects are created in that context.
            SDOFactory sdoFactory = new SDOFactory(stepContext.getHelperContext());
            GetMetadata getMetadata = sdoFactory.create(GetMetadata.class);
            GetMetadataParameters getMetadataParameters = sdoFactory.create(GetMetadataParameters.class);
            getMetadata.setParameters(getMetadataParameters);
            getMetadataParameters.setObjectName(businessEntity);
            // The cast expects the invoker to answer a GetMetadata request with a
            // GetMetadataReturn; any other result type fails here with a ClassCastException.
            GetMetadataReturn getMetadataReturn = (GetMetadataReturn) stepContext.getInvoker().invoke(getMetadata, null);
            return getMetadataReturn.getObject();
        } catch (StepException e) {
            // The checked StepException is rethrown unchecked under SIP-50237, with the step's
            // error code and the original exception as cause, so getReadableFieldNames needs no
            // throws clause.
            throw new SipRuntimeException("SIP-50237", e.getErrorCode(), null, e);
        }
    }

}

package com.valmeto.mdm.cs.api;

import com.valmeto.mdm.cs.CallContext;
import com.quanotro.common.xml.XmlSchemaList;

/**
 * The composite-service bean: gives the schemas of an ORS and runs requests on it, each call
 * logged in with its call context.
 */
public interface CompositeService {

    /** The name the bean is bound under, after the prefix of LocalEjbLookupFactory. */
    String BEAN_NAME = "CompositeServiceBean";

    /** The name the start binds the bean under in the naming service. */
    String JNDI_NAME = "java:app/quanotro-ejb/" + BEAN_NAME + "!" + CompositeService.class.getName();

    /**
     * @return the schemas of the ORS with their version
     */
    XmlSchemaList loadSchemas(CallContext ctx) throws CompositeServiceException;

    /**
     * @return the answer to the request
     */
    DataObjectWrapper invoke(CallContext ctx, DataObjectWrapper request) throws CompositeServiceException;
}

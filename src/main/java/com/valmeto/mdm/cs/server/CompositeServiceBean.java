/*
 * Serves the composite service by delegating its two calls. Schema loading goes to a loader the
 * bean builds for itself, and invoke requests go to the invoker passed to the constructor. The
 * caller's context is passed through unchanged.
 */
package com.valmeto.mdm.cs.server;

import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeService;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.api.DataObjectWrapper;
import com.quanotro.common.xml.XmlSchemaList;

/**
 * The composite-service bean the start binds in the naming service: schemas come from the
 * CompositeServiceSchemaLoader, requests run through the CompositeServiceInvoker.
 */
public class CompositeServiceBean implements CompositeService {

    /**
     * Created along with the bean, so each bean has its own loader rather than one supplied from
     * outside.
     */
    private final CompositeServiceSchemaLoader schemaLoader = new CompositeServiceSchemaLoader();

    private final CompositeServiceInvoker invoker;

    public CompositeServiceBean(CompositeServiceInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public XmlSchemaList loadSchemas(CallContext ctx) throws CompositeServiceException {
        return schemaLoader.loadSchemas(ctx);
    }

    @Override
    public DataObjectWrapper invoke(CallContext ctx, DataObjectWrapper request) throws CompositeServiceException {
        // The response wrapper, and any CompositeServiceException, come back from the invoker as
        // they are.
        return invoker.invoke(ctx, request);
    }
}

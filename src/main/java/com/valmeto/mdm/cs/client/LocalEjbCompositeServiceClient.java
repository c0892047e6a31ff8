package com.valmeto.mdm.cs.client;

import com.torsanor.cmx.server.LocalEjbLookupFactory;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeService;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.api.DataObjectWrapper;
import com.quanotro.common.xml.XmlSchemaList;
import com.quanotro.common.xml.XmlSchemaProvider;
import com.quanotro.common.xml.sdo.HelperContextFactory;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.Properties;

/**
 * The client of the composite-service bean of this process, found in the naming service. The
 * call context reaches the bean as it is, so the user's password never leaves the process and no
 * security token or payload is made for it.
 */
public class LocalEjbCompositeServiceClient extends CompositeServiceClient {

    private HelperContext helperContext;

    public LocalEjbCompositeServiceClient(Properties config) {
        super(config);
    }

    private static CompositeService bean() {
        return LocalEjbLookupFactory.getEjbLookup().lookup(CompositeService.BEAN_NAME, CompositeService.class);
    }

    @Override
    public XmlSchemaList loadSchemas(CallContext ctx) throws CompositeServiceException {
        XmlSchemaList schemas = bean().loadSchemas(ctx);
        ctx.setReposVersion(schemas.getSchemasVersion());
        return schemas;
    }

    @Override
    public HelperContext getHelperContext(CallContext ctx) throws CompositeServiceException {
        XmlSchemaList schemas = loadSchemas(ctx);
        helperContext = HelperContextFactory.getHelperContextReloadIfNeeded(ctx.getOrsId(),
                new XmlSchemaProvider<CompositeServiceException>() {
                    @Override
                    public String getSchemasVersion() {
                        return schemas.getSchemasVersion();
                    }

                    @Override
                    public XmlSchemaList getSchemas() {
                        return schemas;
                    }
                });
        return helperContext;
    }

    @Override
    public DataObject process(CallContext ctx, DataObject request) throws CompositeServiceException {
        HelperContext context = helperContext != null ? helperContext : getHelperContext(ctx);
        DataObjectWrapper response = bean().invoke(ctx, new DataObjectWrapper(context, request, false));
        return response.getDataObject(context);
    }

    /**
     * The bean gets the call context itself, so the user logs in with the context's own
     * credentials and no payload is set.
     */
    @Override
    public void setEncryptedSecurityPayload(CallContext ctx, String operation) {
        // nothing leaves the process
    }
}

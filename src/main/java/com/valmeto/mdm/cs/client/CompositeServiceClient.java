package com.valmeto.mdm.cs.client;

import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.xml.XmlSchemaList;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.Properties;

/**
 * A client of the composite services of an ORS: loads the ORS's schemas into an SDO helper
 * context and sends requests made with its types.
 */
public abstract class CompositeServiceClient {

    /** The setting that names the protocol of the client. */
    public static final String PROTOCOL = "quanotro-client.protocol";

    protected final Properties config;

    private boolean generateSecurityToken;

    protected CompositeServiceClient(Properties config) {
        this.config = config;
    }

    /**
     * @return a client for the protocol the settings name; "ejb", the in-process bean, is the one
     *         this server has
     * @throws SipRuntimeException SIP-50001 for another protocol
     */
    public static CompositeServiceClient newCompositeServiceClient(Properties props) {
        String protocol = props.getProperty(PROTOCOL);
        if ("ejb".equals(protocol)) {
            return new LocalEjbCompositeServiceClient(props);
        }
        throw new SipRuntimeException("SIP-50001", protocol);
    }

    /**
     * @return the schemas of the ORS; their version becomes the call context's repository version
     */
    public abstract XmlSchemaList loadSchemas(CallContext ctx) throws CompositeServiceException;

    /**
     * @return the helper context with the types of the ORS's schemas, defined again when they
     *         changed
     */
    public abstract HelperContext getHelperContext(CallContext ctx) throws CompositeServiceException;

    /**
     * @return the answer to the request, a data object of the helper context's types
     */
    public abstract DataObject process(CallContext ctx, DataObject request) throws CompositeServiceException;

    /**
     * Asks the client to make a security token from the user's password for the calls it sends.
     */
    public void setGenerateSecurityToken(boolean generateSecurityToken) {
        this.generateSecurityToken = generateSecurityToken;
    }

    public boolean isGenerateSecurityToken() {
        return generateSecurityToken;
    }

    /**
     * Gives the call context the security payload of the operation for its user.
     */
    public abstract void setEncryptedSecurityPayload(CallContext ctx, String operation)
            throws CompositeServiceException;
}

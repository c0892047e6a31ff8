package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.SOAPServiceElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A SOAP service of the extensions configuration: the service and port of one of its WSDLs, the
 * endpoint address they are called at, and the SOAP header put into each request.
 */
public class SOAPService extends XmlObject<SOAPServiceElement, ExtensionsConfig> {

    private static final long serialVersionUID = 1L;

    public SOAPService(SOAPServiceElement dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * @return the name of the service's WSDL in the extensions configuration
     */
    public String getWsdl() {
        return getDataObject().getWsdl();
    }

    public String getNamespace() {
        return getDataObject().getNamespace();
    }

    public String getServiceName() {
        return getDataObject().getServiceName();
    }

    public String getPortName() {
        return getDataObject().getPortName();
    }

    public String getEndpointAddress() {
        return getDataObject().getEndpointAddress();
    }

    /**
     * @return the header element of each request, as XML text, or null
     */
    public String getSoapHeader() {
        return getDataObject().getSoapHeader();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "SOAPServices",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.EXTENSIONS_CONFIGURATION;
    }
}

/*
 * Holds the extensions configuration as a JAXB element and mirrors its WSDL and SOAP service
 * entries as child objects whose parent is this config. loadConfig replaces the element and
 * rebuilds both lists from it, so the lists match the element only after a load. generateConfig
 * wraps the current element and passes it to the inherited generateConfig. The finders search the
 * lists by name one entry at a time, while external calls are read straight from the element.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.google.common.base.Optional;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.ExtensionsConfigurationElement;
import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.ExternalCallElement;
import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.ObjectFactory;
import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.SOAPServiceElement;
import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.WSDLElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;

/**
 * The extensions configuration of the ORS (config type EXTENSIONS): the WSDL documents of the
 * external web services, the SOAP services that the transformations and steps call, and the
 * external calls of the request phases.
 */
public class ExtensionsConfig extends XmlConfig<ExtensionsConfigurationElement> {

    private static final long serialVersionUID = 1L;

    private static final String[] GLOBAL_UID = { "CO CS Configs", "ExtensionsConfiguration" };

    /**
     * One JAXB context is built when the class loads and shared by every instance.
     */
    private static final transient JAXBContext JAXB_CONTEXT;
    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            // A failure to build the context fails class initialisation, so no instance can be
            // created.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new config starts from an empty element with version 1, which the constructor sets;
     * loadConfig replaces it.
     */
    private ExtensionsConfigurationElement element = new ExtensionsConfigurationElement();

    private final List<WSDL> wsdls = new ArrayList<>();

    private final List<SOAPService> soapServices = new ArrayList<>();

    public ExtensionsConfig() {
        super("EXTENSIONS", JAXB_CONTEXT);
        element.setVersion(1);
    }

    @Override
    public void loadConfig(ExtensionsConfigurationElement rootElement) {
        // A null root is treated as an empty configuration, so both lists end up empty.
        element = rootElement != null ? rootElement : new ExtensionsConfigurationElement();
        // Clearing first keeps a repeated load from adding each entry twice.
        wsdls.clear();
        soapServices.clear();
        for (WSDLElement wsdlElement : element.getWsdl()) {
            WSDL wsdl = new WSDL(wsdlElement);
            wsdl.setParent(this);
            wsdls.add(wsdl);
        }
        for (SOAPServiceElement serviceElement : element.getSoapService()) {
            SOAPService soapService = new SOAPService(serviceElement);
            soapService.setParent(this);
            soapServices.add(soapService);
        }
    }

    @Override
    public void generateConfig() throws DataAccessException {
        generateConfig(new ObjectFactory().createExtensionsConfiguration(element));
    }

    @Override
    protected String getSchemaPath() {
        return "/xsd/extensions-configuration.xsd";
    }

    public List<WSDL> getWsdls() {
        return wsdls;
    }

    public List<SOAPService> getSoapServices() {
        return soapServices;
    }

    /**
     * @return the SOAP service of the name, or absent
     */
    public Optional<SOAPService> findSOAPService(String name) {
        for (SOAPService soapService : soapServices) {
            // StringUtils.equals also accepts nulls, so a null name matches a service whose name
            // is null; with duplicate names the first in list order wins.
            if (StringUtils.equals(name, soapService.getName())) {
                return Optional.of(soapService);
            }
        }
        return Optional.absent();
    }

    /**
     * @return the external calls of the phase of the CO or view, in their order
     */
    public List<ExternalCallElement> findExternalCalls(String phase, String entity) {
        List<ExternalCallElement> calls = new ArrayList<>();
        for (ExternalCallElement call : element.getExternalCall()) {
            // Phase and entity must both match, and a null argument matches only a null value; the
            // result is a new list in the element's order and is empty when nothing matches.
            if (StringUtils.equals(phase, call.getPhase()) && StringUtils.equals(entity, call.getEntity())) {
                calls.add(call);
            }
        }
        return calls;
    }

    /**
     * @return the WSDL of the name, or absent
     */
    public Optional<WSDL> findWSDL(String name) {
        for (WSDL wsdl : wsdls) {
            if (StringUtils.equals(name, wsdl.getName())) {
                return Optional.of(wsdl);
            }
        }
        return Optional.absent();
    }

    @Override
    public Collection<Object> getChildObjects() {
        // WSDLs come first, then SOAP services, each in load order.
        List<Object> objects = new ArrayList<>(wsdls);
        objects.addAll(soapServices);
        return objects;
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // The uid is the same whatever the repository, and the shared static array itself is
        // returned.
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.EXTENSIONS_CONFIGURATION;
    }
}

/*
 * Registry that JAXB scans for the extensions configuration binding. Its create methods return new
 * empty instances of the root, WSDL and SOAP service types. createExtensionsConfiguration wraps a
 * root in the extensionsConfiguration element.
 */
package com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The registry JAXB reads for the element types of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Must match the namespace and local name in the XmlElementDecl below, or marshalled roots
     * would carry a name that unmarshalling does not accept.
     */
    private static final QName EXTENSIONS_CONFIGURATION_QNAME =
            new QName("http://www.valmeto.com/mdm/ExtensionsConfiguration", "extensionsConfiguration");

    public ExtensionsConfigurationElement createExtensionsConfigurationElement() {
        return new ExtensionsConfigurationElement();
    }

    public WSDLElement createWSDLElement() {
        return new WSDLElement();
    }

    public SOAPServiceElement createSOAPServiceElement() {
        return new SOAPServiceElement();
    }

    /**
     * Declares the global root element, since ExtensionsConfigurationElement has no XmlRootElement
     * annotation; the null scope makes it global.
     */
    @XmlElementDecl(namespace = "http://www.valmeto.com/mdm/ExtensionsConfiguration", name = "extensionsConfiguration")
    public JAXBElement<ExtensionsConfigurationElement> createExtensionsConfiguration(ExtensionsConfigurationElement value) {
        return new JAXBElement<>(EXTENSIONS_CONFIGURATION_QNAME, ExtensionsConfigurationElement.class, null, value);
    }
}

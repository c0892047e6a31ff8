/*
 * Binds the content of the extensions configuration root as three repeated child lists plus a
 * version attribute. On marshalling the lists are written in propOrder order: wsdl, then
 * soapService, then externalCall. The lists refer to each other by name: a SOAPServiceElement
 * names a WSDLElement, and an ExternalCallElement names a SOAPServiceElement. Nothing in this
 * class checks those links.
 */
package com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The extensions configuration: the WSDL documents of the external web services, the SOAP
 * services that call them and the external calls of the request phases. ObjectFactory wraps it as
 * the extensionsConfiguration root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionsConfigurationType", propOrder = { "wsdl", "soapService", "externalCall" })
public class ExtensionsConfigurationElement implements Serializable {

    private static final long serialVersionUID = 1L;

    // Each entry is one wsdl child element; duplicates by name are kept as they appear.
    @XmlElement(name = "wsdl")
    protected List<WSDLElement> wsdl;

    @XmlElement(name = "soapService")
    protected List<SOAPServiceElement> soapService;

    @XmlElement(name = "externalCall")
    protected List<ExternalCallElement> externalCall;

    // A primitive int, so an absent attribute reads as 0 and 0 is written back on marshalling.
    @XmlAttribute(name = "version")
    protected int version;

    // Creates the list on first use and returns the live list. The other two list getters work the
    // same way, and there are no setters, so all changes go through these lists.
    public List<WSDLElement> getWsdl() {
        if (wsdl == null) {
            wsdl = new ArrayList<>();
        }
        return wsdl;
    }

    public List<SOAPServiceElement> getSoapService() {
        if (soapService == null) {
            soapService = new ArrayList<>();
        }
        return soapService;
    }

    public List<ExternalCallElement> getExternalCall() {
        if (externalCall == null) {
            externalCall = new ArrayList<>();
        }
        return externalCall;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int value) {
        this.version = value;
    }
}

/*
 * Binds one soapService element. Six attributes give its own name, the name of the WSDL entry it
 * uses, the namespace, the service and port names, and the address to call. The soapHeader is its
 * only child element. With field access JAXB fills the fields directly; the getters and setters
 * are for Java callers.
 */
package com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A SOAP service: the service and port of a WSDL it calls, the address it calls them at, and the
 * SOAP header, as XML text, put into each request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "soapServiceType", propOrder = { "soapHeader" })
public class SOAPServiceElement implements Serializable {

    private static final long serialVersionUID = 1L;

    // The only child element; it holds the header as a string and is null when the element is
    // absent.
    @XmlElement(name = "soapHeader")
    protected String soapHeader;

    // The name that an ExternalCallElement's soapService attribute refers to.
    @XmlAttribute(name = "name")
    protected String name;

    // The name of the WSDL of the extensions configuration.
    @XmlAttribute(name = "wsdl")
    protected String wsdl;

    // Null when absent; stored as given, with no check against the WSDL.
    @XmlAttribute(name = "namespace")
    protected String namespace;

    // Must name a service that exists in the referenced WSDL, but this class does not check it.
    @XmlAttribute(name = "serviceName")
    protected String serviceName;

    // Like serviceName, it is kept as a plain string and only matched against the WSDL by other
    // code.
    @XmlAttribute(name = "portName")
    protected String portName;

    // Stored as given; nothing here checks that it is a well-formed address.
    @XmlAttribute(name = "endpointAddress")
    protected String endpointAddress;

    public String getSoapHeader() {
        return soapHeader;
    }

    public void setSoapHeader(String value) {
        this.soapHeader = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getWsdl() {
        return wsdl;
    }

    public void setWsdl(String value) {
        this.wsdl = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String value) {
        this.namespace = value;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String value) {
        this.serviceName = value;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String value) {
        this.portName = value;
    }

    public String getEndpointAddress() {
        return endpointAddress;
    }

    public void setEndpointAddress(String value) {
        this.endpointAddress = value;
    }
}

/*
 * Binds a named WSDL entry. The name attribute identifies it, and its child element, whatever its
 * name or namespace, is kept as a DOM Element instead of being bound to Java classes.
 */
package com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * A named WSDL document: its definitions element is held as it is written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsdlType", propOrder = { "definitions" })
public class WSDLElement implements Serializable {

    private static final long serialVersionUID = 1L;

    // With XmlAnyElement and no lax flag, JAXB does not map the child to a known class, so the
    // WSDL stays a DOM tree read through DOM APIs.
    @XmlAnyElement
    protected Element definitions;

    // The name that SOAPServiceElement's wsdl attribute refers to.
    @XmlAttribute(name = "name")
    protected String name;

    public Element getDefinitions() {
        return definitions;
    }

    public void setDefinitions(Element value) {
        this.definitions = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}

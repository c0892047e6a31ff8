package com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An external call: the operation of a SOAP service that a phase (a ServicePhase name) of a
 * request on a CO or view calls.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "externalCallType")
public class ExternalCallElement implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "phase")
    protected String phase;

    @XmlAttribute(name = "entity")
    protected String entity;

    @XmlAttribute(name = "soapService")
    protected String soapService;

    @XmlAttribute(name = "operation")
    protected String operation;

    public String getPhase() {
        return phase;
    }

    public String getEntity() {
        return entity;
    }

    public String getSoapService() {
        return soapService;
    }

    public String getOperation() {
        return operation;
    }
}

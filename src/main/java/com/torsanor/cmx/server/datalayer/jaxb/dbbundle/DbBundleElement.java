package com.torsanor.cmx.server.datalayer.jaxb.dbbundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A DB resource bundle: the path of the CO lookup it localizes, the base object that holds the
 * localized values, and how that object's columns map.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbBundleType", propOrder = { "mapping" })
public class DbBundleElement implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "hubObject")
    protected String hubObject;

    protected List<DbBundleMappingElement> mapping;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getHubObject() {
        return hubObject;
    }

    public void setHubObject(String value) {
        this.hubObject = value;
    }

    public List<DbBundleMappingElement> getMapping() {
        if (mapping == null) {
            mapping = new ArrayList<>();
        }
        return mapping;
    }
}

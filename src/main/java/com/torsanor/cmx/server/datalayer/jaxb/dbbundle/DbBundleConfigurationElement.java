/*
 * Binds the content of the DB bundle configuration root as a list of bundle child elements, each a
 * DbBundleElement.
 */
package com.torsanor.cmx.server.datalayer.jaxb.dbbundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The dbBundleConfiguration root element: the DB resource bundles of the ORS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbBundleConfigurationType", propOrder = { "bundle" })
public class DbBundleConfigurationElement implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<DbBundleElement> bundle;

    // Creates the list on first call and returns the live list, with no setter, so callers add
    // bundles through it. An XML without bundles gives an empty list, never null.
    public List<DbBundleElement> getBundle() {
        if (bundle == null) {
            bundle = new ArrayList<>();
        }
        return bundle;
    }
}

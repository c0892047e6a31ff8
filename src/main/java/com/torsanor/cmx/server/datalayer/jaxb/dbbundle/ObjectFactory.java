/*
 * Registry that JAXB scans to build the DB bundle binding. Three create methods return new empty
 * instances, and createDbBundleConfiguration wraps a configuration as the dbBundleConfiguration
 * root element.
 */
package com.torsanor.cmx.server.datalayer.jaxb.dbbundle;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Makes the elements of the DB resource bundle configuration.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Must match the namespace and local name in the XmlElementDecl below, or marshalled roots
     * would differ from what unmarshalling expects.
     */
    private static final QName DB_BUNDLE_CONFIGURATION_QNAME =
            new QName("http://www.valmeto.com/mdm/DbBundleConfiguration", "dbBundleConfiguration");

    public DbBundleConfigurationElement createDbBundleConfigurationElement() {
        return new DbBundleConfigurationElement();
    }

    public DbBundleElement createDbBundleElement() {
        return new DbBundleElement();
    }

    public DbBundleMappingElement createDbBundleMappingElement() {
        return new DbBundleMappingElement();
    }

    /**
     * Needed because DbBundleConfigurationElement carries no XmlRootElement annotation. The null
     * scope makes this a global element.
     */
    @XmlElementDecl(namespace = "http://www.valmeto.com/mdm/DbBundleConfiguration", name = "dbBundleConfiguration")
    public JAXBElement<DbBundleConfigurationElement> createDbBundleConfiguration(DbBundleConfigurationElement value) {
        return new JAXBElement<>(DB_BUNDLE_CONFIGURATION_QNAME, DbBundleConfigurationElement.class, null, value);
    }
}

/**
 * Binds this package's elements, nested ones included, to the ExtensionsConfiguration namespace;
 * attributes stay unqualified.
 */
@XmlSchema(namespace = "http://www.valmeto.com/mdm/ExtensionsConfiguration", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

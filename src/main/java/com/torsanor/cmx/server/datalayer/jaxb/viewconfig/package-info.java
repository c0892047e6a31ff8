/**
 * Binds this package's elements, nested ones included, to the ViewConfiguration namespace;
 * attributes stay unqualified.
 */
@XmlSchema(namespace = "http://www.valmeto.com/mdm/ViewConfiguration", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

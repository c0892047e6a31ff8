/**
 * JAXB bindings of the DB resource bundle configuration; qualified form.
 */
@XmlSchema(namespace = "http://www.valmeto.com/mdm/DbBundleConfiguration", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torsanor.cmx.server.datalayer.jaxb.dbbundle;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

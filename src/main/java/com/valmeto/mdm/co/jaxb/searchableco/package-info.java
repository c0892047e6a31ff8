/**
 * Gives the package's JAXB types one XML namespace and namespace-qualified local elements.
 */
@XmlSchema(namespace = "http://www.valmeto.com/mdm/SearchableCO", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valmeto.mdm.co.jaxb.searchableco;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

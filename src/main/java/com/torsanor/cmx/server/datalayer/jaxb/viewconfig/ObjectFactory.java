/*
 * Registry that JAXB reads to bind the view configuration. It has factory methods for the
 * configuration, its view roots, child nodes and fields. It also declares viewConfiguration as the
 * root element in the package's namespace, and each create method returns a new instance.
 */
package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	private static final QName _ViewConfiguration_QNAME = new QName("http://www.valmeto.com/mdm/ViewConfiguration", "viewConfiguration");

	public ViewConfigurationElement createViewConfigurationElement()
	{
		return new ViewConfigurationElement();
	}

	public ViewRootElement createViewRootElement()
	{
		return new ViewRootElement();
	}

	public ViewChildElement createViewChildElement()
	{
		return new ViewChildElement();
	}

	public ViewFieldElement createViewFieldElement()
	{
		return new ViewFieldElement();
	}

	/**
	 * Declares viewConfiguration as a global root element, since the wrapped type carries no root annotation.
	 */
	@XmlElementDecl(namespace = "http://www.valmeto.com/mdm/ViewConfiguration", name = "viewConfiguration")
	public JAXBElement<ViewConfigurationElement> createViewConfiguration(ViewConfigurationElement value)
	{
		// The null scope stands for the global scope, as befits a top-level declaration.
		return new JAXBElement(_ViewConfiguration_QNAME, ViewConfigurationElement.class, null, value);
	}
}

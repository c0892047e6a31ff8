/*
 * Registry that JAXB reads to bind the transformation configuration. It has factory methods for
 * the configuration and for each of the five mapping kinds its mixed list may hold. It also covers
 * groups, transformations, inputs and outputs, and declares transformationConfiguration as the
 * root element in the package's namespace. Each create method returns a new instance and keeps no
 * state.
 */
package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	private static final QName _TransformationConfiguration_QNAME = new QName("http://www.valmeto.com/mdm/TransformationConfiguration", "transformationConfiguration");

	public TransformationConfigurationElement createTransformationConfigurationElement()
	{
		return new TransformationConfigurationElement();
	}

	public CO2ViewElement createCO2ViewElement()
	{
		return new CO2ViewElement();
	}

	public View2COElement createView2COElement()
	{
		return new View2COElement();
	}

	public CO2COElement createCO2COElement()
	{
		return new CO2COElement();
	}

	public BE2XMLElement createBE2XMLElement()
	{
		return new BE2XMLElement();
	}

	public XML2BEElement createXML2BEElement()
	{
		return new XML2BEElement();
	}

	public CVGroupElement createCVGroupElement()
	{
		return new CVGroupElement();
	}

	public CVTransformationElement createCVTransformationElement()
	{
		return new CVTransformationElement();
	}

	/**
	 * CVInOutElement is abstract, so it has no create method here; only these two kinds are made.
	 */
	public CVInputElement createCVInputElement()
	{
		return new CVInputElement();
	}

	public CVOutputElement createCVOutputElement()
	{
		return new CVOutputElement();
	}

	/**
	 * Declares transformationConfiguration as a global root element, since the wrapped type carries no root annotation.
	 */
	@XmlElementDecl(namespace = "http://www.valmeto.com/mdm/TransformationConfiguration", name = "transformationConfiguration")
	public JAXBElement<TransformationConfigurationElement> createTransformationConfiguration(TransformationConfigurationElement value)
	{
		// A null scope is taken as the global scope of this top-level declaration.
		return new JAXBElement(_TransformationConfiguration_QNAME, TransformationConfigurationElement.class, null, value);
	}
}

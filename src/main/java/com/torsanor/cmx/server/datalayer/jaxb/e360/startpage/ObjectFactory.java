/*
 * Registers the start page types with JAXB. A context built from this package finds this factory,
 * uses its create methods to build element objects, and reads its single element declaration to
 * learn the root element. Each create method simply calls the type's no-argument constructor.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360.startpage;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	/**
	 * Qualified name of the root element, pairing the package namespace with the local name
	 * componentContainer.
	 */
	private static final QName _ComponentContainer_QNAME = new QName("http://www.valmeto.com/mdm/StartPage", "componentContainer");

	public ComponentContainerTypeElement createComponentContainerTypeElement()
	{
		return new ComponentContainerTypeElement();
	}

	public BusinessEntityTypeElement createBusinessEntityTypeElement()
	{
		return new BusinessEntityTypeElement();
	}

	public CapabilityTypeElement createCapabilityTypeElement()
	{
		return new CapabilityTypeElement();
	}

	public ComponentTypeElement createComponentTypeElement()
	{
		return new ComponentTypeElement();
	}

	public ContainerTypeElement createContainerTypeElement()
	{
		return new ContainerTypeElement();
	}

	public LayoutTypeElement createLayoutTypeElement()
	{
		return new LayoutTypeElement();
	}

	public SecurityRoleTypeElement createSecurityRoleTypeElement()
	{
		return new SecurityRoleTypeElement();
	}

	public LabelTypeElement createLabelTypeElement()
	{
		return new LabelTypeElement();
	}

	public ColumnTypeElement createColumnTypeElement()
	{
		return new ColumnTypeElement();
	}

	/**
	 * Wraps a container in a JAXBElement with that name and a null scope, which marks a global
	 * element. This lets the container be marshalled as a document root even though its class has
	 * no root element annotation.
	 */
	@XmlElementDecl(namespace = "http://www.valmeto.com/mdm/StartPage", name = "componentContainer")
	public JAXBElement<ComponentContainerTypeElement> createComponentContainer(ComponentContainerTypeElement value)
	{
		return new JAXBElement(_ComponentContainer_QNAME, ComponentContainerTypeElement.class, null, value);
	}
}

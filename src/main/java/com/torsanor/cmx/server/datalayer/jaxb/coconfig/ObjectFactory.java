/*
 * Creates an empty instance of each element class of the CO configuration schema, one method per
 * type, for JAXB to call while unmarshalling, and declares coConfiguration as the root element. A
 * JAXBContext built on this package finds these methods through the XmlRegistry annotation.
 * Marshalling a COConfigurationElement as a whole document goes through createCoConfiguration,
 * which wraps it under the root's qualified name.
 */
package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	/**
	 * Root element name; its namespace must match the XmlElementDecl below and package-info, or
	 * the root would not resolve to COConfigurationElement.
	 */
	private static final QName _CoConfiguration_QNAME = new QName("http://www.valmeto.com/mdm/COConfiguration", "coConfiguration");

	public COConfigurationElement createCOConfigurationElement()
	{
		return new COConfigurationElement();
	}

	public CoRootElement createCoRootElement()
	{
		return new CoRootElement();
	}

	public LookupElement createLookupElement()
	{
		return new LookupElement();
	}

	public ChildElement createChildElement()
	{
		return new ChildElement();
	}

	public RelationshipElement createRelationshipElement()
	{
		return new RelationshipElement();
	}

	public HierarchyElement createHierarchyElement()
	{
		return new HierarchyElement();
	}

	public FieldElement createFieldElement()
	{
		return new FieldElement();
	}

	public ReferenceOneElement createReferenceOneElement()
	{
		return new ReferenceOneElement();
	}

	public FilterElement createFilterElement()
	{
		return new FilterElement();
	}

	public DefaultValueElement createDefaultValueElement()
	{
		return new DefaultValueElement();
	}

	public IconElement createIconElement()
	{
		return new IconElement();
	}

	public LabelFormatElement createLabelFormatElement()
	{
		return new LabelFormatElement();
	}

	/**
	 * Declares coConfiguration as a global root element, since the wrapped type carries no root annotation.
	 */
	@XmlElementDecl(namespace = "http://www.valmeto.com/mdm/COConfiguration", name = "coConfiguration")
	public JAXBElement<COConfigurationElement> createCoConfiguration(COConfigurationElement value)
	{
		// A null scope makes the element global, not local to an enclosing type.
		return new JAXBElement(_CoConfiguration_QNAME, COConfigurationElement.class, null, value);
	}
}

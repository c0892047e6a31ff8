/*
 * JAXB registry for the searchable configuration schema: JAXB calls its factory methods to create
 * each element type while unmarshalling, and createSearchableCoConfiguration wraps a configuration
 * under the namespaced root name searchableCoConfiguration so a whole document can be read or
 * written.
 */
package com.valmeto.mdm.co.jaxb.searchableco;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	private static final QName _SearchableCoConfiguration_QNAME = new QName("http://www.valmeto.com/mdm/SearchableCO", "searchableCoConfiguration");

	public SearchableCOConfigurationElement createSearchableCOConfigurationElement()
	{
		return new SearchableCOConfigurationElement();
	}

	public SearchableRootElement createSearchableRootElement()
	{
		return new SearchableRootElement();
	}

	public SearchableChildElement createSearchableChildElement()
	{
		return new SearchableChildElement();
	}

	public SearchableFieldElement createSearchableFieldElement()
	{
		return new SearchableFieldElement();
	}

	/**
	 * Declares searchableCoConfiguration as a global root element, since the wrapped type carries no root annotation.
	 */
	@XmlElementDecl(namespace = "http://www.valmeto.com/mdm/SearchableCO", name = "searchableCoConfiguration")
	public JAXBElement<SearchableCOConfigurationElement> createSearchableCoConfiguration(SearchableCOConfigurationElement value)
	{
		// A null scope makes the element global, so it can stand as the document root.
		return new JAXBElement(_SearchableCoConfiguration_QNAME, SearchableCOConfigurationElement.class, null, value);
	}
}

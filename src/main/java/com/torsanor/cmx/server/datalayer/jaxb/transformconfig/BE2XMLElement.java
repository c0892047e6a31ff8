package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps a business entity to an XML document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "be2XmlType", propOrder = {})
public class BE2XMLElement extends CVMappingElement
{
	private static final long serialVersionUID = 1L;

	// Name of the business entity the mapping reads.
	@XmlAttribute(name = "beName")
	protected String beName;

	public String getBeName()
	{
		return this.beName;
	}

	public void setBeName(String value)
	{
		this.beName = value;
	}
}

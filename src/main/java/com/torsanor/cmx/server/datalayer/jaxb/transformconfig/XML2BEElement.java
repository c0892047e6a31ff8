package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps an XML document to a business entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xml2BeType", propOrder = {})
public class XML2BEElement extends CVMappingElement
{
	private static final long serialVersionUID = 1L;

	// Name of the business entity the mapping writes.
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

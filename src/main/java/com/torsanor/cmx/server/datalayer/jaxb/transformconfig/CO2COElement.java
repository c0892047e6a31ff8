package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps a composite object onto itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "co2CoType", propOrder = {})
public class CO2COElement extends CVMappingElement
{
	private static final long serialVersionUID = 1L;

	// Name of the CO root the mapping applies to.
	@XmlAttribute(name = "co")
	protected String co;

	public String getCo()
	{
		return this.co;
	}

	public void setCo(String value)
	{
		this.co = value;
	}
}

package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps a composite object to the view it names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "co2ViewType", propOrder = {})
public class CO2ViewElement extends CVMappingElement
{
	private static final long serialVersionUID = 1L;

	// Name of the view the mapping writes.
	@XmlAttribute(name = "view")
	protected String view;

	public String getView()
	{
		return this.view;
	}

	public void setView(String value)
	{
		this.view = value;
	}
}

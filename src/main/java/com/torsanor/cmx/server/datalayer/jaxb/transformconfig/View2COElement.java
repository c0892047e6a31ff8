package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the view it names back to its composite object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "view2CoType", propOrder = {})
public class View2COElement extends CVMappingElement
{
	private static final long serialVersionUID = 1L;

	// Name of the view the mapping reads.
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

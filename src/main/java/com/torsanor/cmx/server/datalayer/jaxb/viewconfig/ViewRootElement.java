package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A view root, built on the CO root named by coName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewRootType", propOrder = {})
public class ViewRootElement extends ViewNodeElement
{
	private static final long serialVersionUID = 1L;

	// Name of the CO root the view is built on.
	@XmlAttribute(name = "coName")
	protected String coName;

	public String getCoName()
	{
		return this.coName;
	}

	public void setCoName(String value)
	{
		this.coName = value;
	}
}

package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A child node of a view, with its position among its siblings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewChildType", propOrder = {})
public class ViewChildElement extends ViewNodeElement
{
	private static final long serialVersionUID = 1L;

	// Boxed so that a missing index is null and not 0.
	@XmlAttribute(name = "index")
	protected Integer index;

	// False for a child that holds at most one record.
	@XmlAttribute(name = "many")
	protected boolean many;

	public Integer getIndex()
	{
		return this.index;
	}

	public void setIndex(Integer value)
	{
		this.index = value;
	}

	public boolean isMany()
	{
		return this.many;
	}

	public void setMany(boolean value)
	{
		this.many = value;
	}
}

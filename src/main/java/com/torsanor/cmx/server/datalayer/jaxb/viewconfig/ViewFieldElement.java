package com.torsanor.cmx.server.datalayer.jaxb.viewconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A field of a view node, with its position among the node's fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewFieldType", propOrder = {})
public class ViewFieldElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "label")
	protected String label;

	// Boxed so that a missing index is null and not 0.
	@XmlAttribute(name = "index")
	protected Integer index;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public Integer getIndex()
	{
		return this.index;
	}

	public void setIndex(Integer value)
	{
		this.index = value;
	}
}

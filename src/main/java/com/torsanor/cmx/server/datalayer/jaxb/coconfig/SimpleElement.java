package com.torsanor.cmx.server.datalayer.jaxb.coconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of every CO node that maps a base object: its name, label, hub object, label
 * formats and fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "simpleObjectType", propOrder = { "labelFormat", "field" })
public abstract class SimpleElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "label")
	protected String label;

	// Name of the base object the node reads and writes.
	@XmlAttribute(name = "hubObject")
	protected String hubObject;

	// Optional; stays null when the node has no label formats.
	protected LabelFormatElement labelFormat;

	protected List<FieldElement> field;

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

	public String getHubObject()
	{
		return this.hubObject;
	}

	public void setHubObject(String value)
	{
		this.hubObject = value;
	}

	public LabelFormatElement getLabelFormat()
	{
		return this.labelFormat;
	}

	public void setLabelFormat(LabelFormatElement value)
	{
		this.labelFormat = value;
	}

	public List<FieldElement> getField()
	{
		if (this.field == null)
		{
			this.field = new ArrayList();
		}
		return this.field;
	}
}

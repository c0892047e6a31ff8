package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of transformation inputs and outputs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cvInOutType", propOrder = {})
public abstract class CVInOutElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	// Path relative to the group; null for a constant.
	@XmlAttribute(name = "field")
	protected String field;

	// Constant value.
	@XmlAttribute(name = "value")
	protected String value;

	// True when null is passed on as a value.
	@XmlAttribute(name = "nullValue")
	protected boolean nullValue;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getField()
	{
		return this.field;
	}

	public void setField(String value)
	{
		this.field = value;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public boolean isNullValue()
	{
		return this.nullValue;
	}

	public void setNullValue(boolean value)
	{
		this.nullValue = value;
	}
}
